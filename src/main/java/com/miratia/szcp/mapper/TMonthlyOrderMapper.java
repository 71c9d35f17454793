package com.miratia.szcp.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.miratia.szcp.entity.TMonthlyOrder;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

/**
 * <p>
 * 包月订单表 Mapper 接口
 * </p>
 *
 */
@Mapper
@Repository
public interface TMonthlyOrderMapper extends BaseMapper<TMonthlyOrder> {

    /**
     * 根据用户Id获取包月订单
     * @param userId
     * @return
     */
    List<TMonthlyOrder> getMonthlyOrderByUserId(Integer userId);

    /**
     * 根据包月Id获取包月订单记录
     * @param map
     * @return
     */
    List<Map> findMonthlyOrder(Map map);

    /**
     * 获取包月订单记录条数
     * @param map
     * @return
     */
    int findMonthlyOrderCount(Map map);

    /**
     * 添加包月订单
     * @param tMonthlyOrder
     * @return
     */
    int addMonthlyOrder(TMonthlyOrder tMonthlyOrder);
}
