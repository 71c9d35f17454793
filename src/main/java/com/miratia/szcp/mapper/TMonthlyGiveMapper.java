package com.miratia.szcp.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.miratia.szcp.entity.TMonthlyGive;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

/**
 * <p>
 * 包月赠送表 Mapper 接口
 * </p>
 *
 */
@Mapper
@Repository
public interface TMonthlyGiveMapper extends BaseMapper<TMonthlyGive> {

    /**
     * 根据用户Id获取包月赠送
     * @param userId
     * @return
     */
    TMonthlyGive getByUserId(Integer userId);

    /**
     * 根据是否生效状态获取包月赠送
     * @param isEffective
     * @return
     */
    List<TMonthlyGive> findByIsEffective(Integer isEffective);

    /**
     * 查询包月赠送列表分页
     * @param map
     * @return
     */
    List<Map> findList(Map map);

    /**
     * 查询包月赠送列表条数
     * @param map
     * @return
     */
    int findCount(Map map);

    /**
     * 添加包月赠送
     * @param tMonthlyGive
     * @return
     */
    int add(TMonthlyGive tMonthlyGive);

    /**
     * 修改是否生效状态
     * @param id
     * @return
     */
    int updateIsEffective(Integer id);
}
