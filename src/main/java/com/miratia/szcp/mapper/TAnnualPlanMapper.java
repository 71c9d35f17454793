package com.miratia.szcp.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.miratia.szcp.entity.TAnnualPlan;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * deleteById and updateById overload the BaseMapper methods. An Integer argument selects the
 * declared deleteById and a Map the declared updateById, while an entity passed to updateById uses
 * the BaseMapper version.
 */
@Mapper
@Repository
public interface TAnnualPlanMapper extends BaseMapper<TAnnualPlan>{


    /**
     * 通过方案id,查询年度用电方案
     * @param id
     * @return
     */
    public TAnnualPlan getById(Integer id);

    /**
     * 查询年度用电方案列表
     * @param adminIds
     * @return
     */
    public List<TAnnualPlan> getList(@Param(value = "adminIds") List<Integer> adminIds);

    /**
     * 年度充电方案列表
     * @param ids
     * @return
     */
    public List<TAnnualPlan> getByIds(@Param(value = "ids") List<Integer> ids);

    /**
     * 删除年度充电方案
     * @param planId
     */
    public void deleteById(Integer planId);

    /**
     * 编辑年度用电方案
     * @param map
     */
    public void updateById(Map map);

    /**
     * 添加年度用电方案
     * @param tAnnualPlan
     */
    public void add(TAnnualPlan tAnnualPlan);


}
