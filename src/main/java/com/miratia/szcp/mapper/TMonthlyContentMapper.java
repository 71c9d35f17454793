package com.miratia.szcp.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.miratia.szcp.entity.TMonthlyContent;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * <p>
 * 月卡充值表 Mapper 接口
 * </p>
 *
 */
@Mapper
@Repository
public interface TMonthlyContentMapper extends BaseMapper<TMonthlyContent> {

    /**
     * 根据ID获取月卡充值
     * @param id
     * @return
     */
    TMonthlyContent getMonthlyContentById(Integer id);

    /**
     * 获取月卡充值列表
     * @param adminIds
     * @param power
     * @return
     */
    List<TMonthlyContent> getMonthlyContentList(@Param(value = "adminIds")List<Integer> adminIds, Integer power);

    /**
     * 获取月卡充值列表(APP)
     * @param ids
     * @param power
     * @return
     */
    List<TMonthlyContent> getMonthlyContentByIds(@Param(value = "ids")List<Integer> ids, Integer power);

    /**
     * 根据ID删除月卡充值
     * @param id
     */
    void deleteMonthlyContentById(Integer id);

    /**
     * 根据ID修改月卡充值
     * @param map
     */
    void updateMonthlyContentById(Map map);

    /**
     * 添加月卡充值
     * @param monthlyContent
     */
    void addMonthlyContent(TMonthlyContent monthlyContent);
}
