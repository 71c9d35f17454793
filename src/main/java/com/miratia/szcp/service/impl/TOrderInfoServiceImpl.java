/*
 * Forwards order-info queries and updates to TOrderInfoMapper, and power-record lookups to
 * TPowerRecordMapper, without changing arguments or results. The class does not extend
 * ServiceImpl, so only these methods exist on it. TMonthlyServiceImpl reads its charging-hour
 * total from TOrderInfoMapper directly, not through this service.
 */
package com.miratia.szcp.service.impl;

import com.miratia.szcp.entity.OrderInfo;
import com.miratia.szcp.entity.PowerRecord;
import com.miratia.szcp.entityVo.TOrderInfoVo;
import com.miratia.szcp.mapper.TOrderInfoMapper;
import com.miratia.szcp.mapper.TPowerRecordMapper;
import com.miratia.szcp.service.TOrderInfoService;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TOrderInfoServiceImpl implements TOrderInfoService {
    @Autowired
    private TOrderInfoMapper tOrderInfoMapper;
    @Autowired
    private TPowerRecordMapper tPowerRecordMapper;

    @Override
    public List<Map> findOrderInfo(Map map) {
        return tOrderInfoMapper.findOrderInfo(map);
    }

    @Override
    public Map findOrderInfoById(Integer id) {
        return tOrderInfoMapper.findOrderInfoById(id);
    }

    /**
     * Returns the order as a raw Map keyed by the mapper's column names.
     */
    @Override
    public Map findOrderInfoByOrderCode(String orderCode) {
        return tOrderInfoMapper.findOrderInfoByOrderCode(orderCode);
    }

    @Override
    public int findOrderInfoCount(Map map) {
        return tOrderInfoMapper.findOrderInfoCount(map);
    }

    @Override
    public int deleteOrder(Map map) {
        return tOrderInfoMapper.deleteOrder(map);
    }

    @Override
    public int addOrderInfo(OrderInfo orderInfo) {
        return tOrderInfoMapper.addOrderInfo(orderInfo);
    }

    @Override
    public int updateOrderStatus(Integer id, Integer orderStatus) {
        return tOrderInfoMapper.updateOrderStatus(id, orderStatus);
    }

    /**
     * The app order list is served by findLastOrderByDeviceAndProt, so it returns whatever rows
     * that query selects for the map's keys.
     */
    @Override
    public List<TOrderInfoVo> findAppOrderList(Map map) {
        return tOrderInfoMapper.findLastOrderByDeviceAndProt(map);
    }

    @Override
    public TOrderInfoVo findAppOrderByOrderCode(Map map) {
        return tOrderInfoMapper.findAppOrderByOrderCode(map);
    }

    @Override
    public List<TOrderInfoVo> findAppOrderListTable(Map map) {
        return tOrderInfoMapper.findAppOrderListTable(map);
    }

    /**
     * The result is returned as a primitive double straight from the mapper.
     */
    @Override
    public double findAppOrderSumPrice(Integer userId) {
        return tOrderInfoMapper.findAppOrderSumPrice(userId);
    }

    @Override
    public int updateOrder(Map map) {
        return tOrderInfoMapper.updateOrder(map);
    }

    @Override
    public int updateOrderCard(Map map) {
        return tOrderInfoMapper.updateOrderCard(map);
    }

    @Override
    public List<Map> findNotRealpyOrder() {
        return tOrderInfoMapper.findNotRealpyOrder();
    }

    @Override
    public List<OrderInfo> selectOrderByTimeout() {
        return tOrderInfoMapper.selectOrderByTimeout();
    }

    @Override
    public List<OrderInfo> selectOrderOverMaxTime() {
        return tOrderInfoMapper.selectOrderOverMaxTime();
    }

    /**
     * This is the time-windowed counterpart of the user-wide hour total: the user, order type and
     * both dates all go to the mapper.
     */
    @Override
    public long getOrderSumHourByTime(Integer userId, Integer orderType, Date startTime, Date endTime) {
        return tOrderInfoMapper.getOrderSumHourByTime(userId, orderType, startTime, endTime);
    }

    @Override
    public double getOrderTotalPowerByTime(Integer userId, Integer orderType, Date startTime, Date endTime) {
        return tOrderInfoMapper.getOrderTotalPowerByTime(userId, orderType, startTime, endTime);
    }

    /**
     * This is the only method that uses the power-record mapper, so condition keys follow that
     * mapper's query.
     */
    @Override
    public List<PowerRecord> findPowerRecordByCondition(Map map) {
        return tPowerRecordMapper.findPowerRecordByCondition(map);
    }

    /**
     * Writes the stop type and reason together in one mapper call for the given order id.
     */
    @Override
    public int updateStopType(Integer id, Integer stopType, String stopReason) {
        return tOrderInfoMapper.updateStopType(id, stopType, stopReason);
    }

    @Override
    public List<TOrderInfoVo> findOngoingOrderChargeByElectric() {
        return tOrderInfoMapper.findOngoingOrderChargeByElectric();
    }

    /**
     * Counts ongoing orders for one order code, where findOngoingOrderCountByUserId counts them
     * for one user.
     */
    @Override
    public int findOngoingOrderCount(String orderCode) {
        return tOrderInfoMapper.findOngoingOrderCount(orderCode);
    }

    @Override
    public int findOngoingOrderCountByUserId(Integer userId) {
        return tOrderInfoMapper.findOngoingOrderCountByUserId(userId);
    }

    /**
     * Returns the mapper's current maximum order id.
     */
    @Override
    public int getMaxId() {
        return tOrderInfoMapper.getMaxId();
    }

    @Override
    public int getOrderCountByDeviceCode(String deviceCode) {
        return tOrderInfoMapper.getOrderCountByDeviceCode(deviceCode);
    }
}
