package com.miratia.szcp.mapper;

import com.miratia.szcp.entity.OrderInfo;
import com.miratia.szcp.entityVo.TOrderInfoVo;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 订单表 Mapper 接口
 * </p>
 *
 */
@Mapper
public interface TOrderInfoMapper {

    /**
     * 查询后台订单信息
     * @param params
     * @return
     */
    List<Map> findOrderInfo(Map params);

    /**
     * 根据订单id获取订单详情
     * @param id
     * @return
     */
    Map findOrderInfoById(Integer id);

    /**
     * 根据订单编号获取订单详情
     * @param orderCode
     * @return
     */
    Map findOrderInfoByOrderCode(String orderCode);

    /**
     * 查询后台订单数量
     * @param params
     * @return
     */
    int findOrderInfoCount(Map params);

    /**
     * 批量删除订单
     *
     * @param params
     * @return
     */
    int deleteOrder(Map params);

    /**
     * 更新订单
     *
     * @param params
     * @return
     */
    int updateOrder(Map params);

    /**
     * 批量修改订单扣款状态
     *
     * @param params
     * @return
     */
    public int updateOrderCard(Map params);

    /**
     * 添加订单
     *
     * @param tOrderInfo
     * @return
     */
    public int addOrderInfo(OrderInfo tOrderInfo);

    /**
     * 根据订单id修改订单状态
     *
     * @param orderId
     * @param orderStatus
     * @return
     */
    public int updateOrderStatus(Integer orderId, Integer orderStatus);

    /**
     * 修改订单金额
     * @param actualPrice
     * @param electricFee
     * @param serviceFee
     * @param electricPrice
     * @return
     */
    public int updateOrderMoney(Integer orderId,
                                double actualPrice, double realityPayMoney,
                                double giveMoney, double insuranceFee,
                                double electricFee, double serviceFee,
                                Double electricPrice, Double serviceRate,
                                String serviceFeeRule);

    /**
     * 修改订单分润
     * @param orderId
     * @param secondAgentProfit
     * @return
     */
    public int updateOrderProfit(BigDecimal adminProfit, BigDecimal firstAgentProfit, BigDecimal secondAgentProfit, BigDecimal thirdAgentProfit,
                                 Integer profitStatus, Integer orderId,
                                 Integer firstAgentId, Integer secondAgentId,
                                 Integer thirdAgentId);

    /**
     * 根据设备编号,枪口号查询最后一条订单详情
     * @param map
     * @return
     */
    List<TOrderInfoVo> findLastOrderByDeviceAndProt(Map map);

    /**
     * 根据订单编号查询订单详情
     * @param map
     * @return
     */
    public TOrderInfoVo findAppOrderByOrderCode(Map map);

    /**
     * 用户中心查询订单列表
     * @param map
     * @return
     */
    List<TOrderInfoVo> findAppOrderListTable(Map map);

    /**
     * 根据用户id查询订单总额
     * @return
     */
    double findAppOrderSumPrice(@Param("userId") Integer userId);

    /**
     * 修改订单充电电量
     * @param id
     * @param chargingPower
     * @return
     */
    public int updateOrderTotalPower(Integer id, double chargingPower);

    /**
     * 修改订单结束时间及状态
     * @param orderId
     * @param hour
     * @param endTime
     * @param orderStatus
     * @param power
     * @return
     */
    public int updateOrderEndTime(Integer orderId, String hour,
                                  Date endTime, Integer orderStatus,
                                  String power);

    /**
     * 修改订单尖峰平谷电量
     * @param orderId
     * @param chargingPower
     * @return
     */
    public int updateOrderPower(Integer orderId, String chargingPower);

    /**
     * 获取未结算的订单
     * @return
     */
    List<Map> findNotRealpyOrder();

    /**
     * 查询超时未支付的订单
     * @return
     */
    List<OrderInfo> selectOrderByTimeout();

    /**
     * 查询超过最大冲电时长的订单
     * @return
     */
    List<OrderInfo> selectOrderOverMaxTime();

    /**
     * Returns a primitive long: if the query yields null, such as an aggregate over no rows,
     * MyBatis throws instead of returning zero.
     */
    long getOrderSumHourByUserId(Integer userId);

    /**
     * The same null rule applies here. The total is filtered by user, order source and the given
     * begin and end times, all passed as unannotated parameters.
     */
    long getOrderSumHourByTime(Integer userId, Integer orderSource, Date beginTime, Date endTime);

    /**
     * A primitive double return has the same rule: a null aggregate throws rather than giving 0.0,
     * so an empty time range or a user with no orders surfaces as an exception.
     */
    double getOrderTotalPowerByTime(Integer userId, Integer orderSource, Date beginTime, Date endTime);

    /**
     * Returns the affected row count; 0 means no order has this orderCode, so
     * callers can tell a miss from an update.
     */
    int updateIsContinued(String orderCode, Integer isContinued);

    /**
     * 订单充电中充电电量
     * @param orderId
     * @param orderPower
     * @return
     */
    int updateChargingPower(Integer orderId, String orderPower);

    /**
     * 修改订单停止类型
     * @param id
     * @param stopType
     * @param stopRemark
     * @return
     */
    int updateStopType(Integer id, Integer stopType, String stopRemark);

    /**
     * 查询充电中订单,计算充电金额
     * @return
     */
    List<TOrderInfoVo> findOngoingOrderChargeByElectric();

    /**
     * 根据订单编号查询是否有充电中的订单
     * @param orderCode
     * @return
     */
    int findOngoingOrderCount(String orderCode);

    /**
     * 根据用户id查询是否有充电中的订单
     * @param userId
     * @return
     */
    int findOngoingOrderCountByUserId(Integer userId);

    /**
     * 查询订单id的最大值
     * @return
     */
    int getMaxId();

    /**
     * 查询设备的总订单数量
     * @param deviceCode
     * @return
     */
    int getOrderCountByDeviceCode(String deviceCode);
}
