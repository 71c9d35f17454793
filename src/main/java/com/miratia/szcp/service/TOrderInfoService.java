package com.miratia.szcp.service;

import com.miratia.szcp.entity.OrderInfo;
import com.miratia.szcp.entity.PowerRecord;
import com.miratia.szcp.entityVo.TOrderInfoVo;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 微信订单服务
 */
public interface TOrderInfoService {
	/**
	 * 根据需求查询订单信息
	 * @param map
	 * @return
	 */
	List<Map> findOrderInfo(Map map);
	
	/**
	 * 根据id查询订单信息
	 * @param id
	 * @return
	 */
	Map findOrderInfoById(Integer id);
	
	/**
	 * 根据订单编号查询订单信息
	 * @param orderCode
	 * @return
	 */
	Map findOrderInfoByOrderCode(String orderCode);
	
	/**
	 * 查询订单激励
	 * @param map
	 * @return
	 */
	int findOrderInfoCount(Map map);
	
	/**
	 * 删除订单
	 * @param map
	 * @return
	 */
	int deleteOrder(Map map);
	
	/**
	 * 添加订单
	 * @param orderInfo
	 * @return
	 */
	int addOrderInfo(OrderInfo orderInfo);
	
	/**
	 * 修改订单状态
	 * @param id
	 * @param orderStatus
	 * @return
	 */
	int updateOrderStatus(Integer id,Integer orderStatus);
	
	
	/*************************微信app接口***************************************************/
	
	
	/**
	 * 查询用户相应状态对应订单
	 * @param map
	 * @return
	 */
	List<TOrderInfoVo> findAppOrderList(Map map);
	
	/**
	 * 根据订单编号查询订单信息
	 * @param map
	 * @return
	 */
	TOrderInfoVo findAppOrderByOrderCode(Map map);
	
	/**
	 * app程序后台展示查询订单列表
	 * @param map
	 * @return
	 */
	List<TOrderInfoVo> findAppOrderListTable(Map map);
	
	/**
	 * 根据条件查询
	 * @param userId
	 * @return
	 */
	double findAppOrderSumPrice(Integer userId);

	/**
	 * 查询指定设备、用户下，指定时间范围内的充电记录
	 * @param map
	 * @return
	 */
	List<PowerRecord> findPowerRecordByCondition(Map map);
	
	/**
	 * 修改支付结果
	 * @param map
	 * @return
	 */
	int updateOrder(Map map);
	/**
	 * 更新订单扣费支付时间
	 * 
	 * @param map
	 * @return
	 */
	int updateOrderCard(Map map);
	/**
	 * 查询未实际支付的订单
	 * @return
	 */
	List<Map> findNotRealpyOrder();

	/**
	 * 查询超时的订单
	 *
	 * @return
	 */
	List<OrderInfo> selectOrderByTimeout();


	/**
	 * 查询出订单里面超过最大请求命令次数的
	 *
	 * @return
	 */
	List<OrderInfo> selectOrderOverMaxTime();


	/**
	 * 查询指定设备、用户、订单状态下，指定时间范围内的订单总时长
	 * @return
	 */
	long getOrderSumHourByTime(Integer userId,Integer orderType,Date startTime,Date endTime);


	/**
	 * 查询指定设备、用户、订单状态下，指定时间范围内的订单总电量
	 * @return
	 */
	double getOrderTotalPowerByTime(Integer userId, Integer orderType, Date startTime, Date endTime);


	/**
	 * @description 更新订单结束原因
	 */
	int updateStopType(Integer id, Integer stopType, String stopReason);

	/**
	 * @description 获取进行中的充电订单(用于电费扣费)
	 */
	List<TOrderInfoVo> findOngoingOrderChargeByElectric();
	/**
	 * @description 获取进行中的订单的充电记录(包月扣费前查询已充电量)
	 */
	int findOngoingOrderCount(String orderCode);

	/**
	 * @description 查询某用户进行中的订单数
	 * @param userId
	 * @return
	 */
	int findOngoingOrderCountByUserId(Integer userId);

	/**
	 * @description 查订单表获取自动增长id
	 * @return
	 */
	int getMaxId();
	
	/**
	 * 根据二维码查询充电记录数(防止重复扫码)
	 * @param deviceCode
	 * @return
	 */
    int getOrderCountByDeviceCode(String deviceCode);
}
