package com.miratia.szcp.service;

import com.miratia.szcp.entity.Device;
import com.miratia.szcp.entity.DeviceType;
import com.miratia.szcp.entityVo.DeviceManage;
import com.miratia.szcp.utils.ResultUtil;

import java.util.List;
import java.util.Map;

/**
 * Mixes map-based and typed calls. updateDeviceStatus has two overloads, one taking an order list
 * and one taking no arguments, so choose the overload deliberately.
 */
public interface TDeviceService {
	/**
	 * 查询设备信息
	 * @param map
	 * @return
	 */
    List<DeviceManage> findDeviceInfo(Map map);
	/**
	 * 查询设备信息总数
	 * @param map
	 * @return
	 */
	int findDeviceCount(Map map);
	/**
	 * 根据id查询设备信息
	 * @param id
	 * @return
	 */
	Map findDeviceInfoById(Integer id);
	/**
	 * 根据id查询设备信息
	 * @param id
	 * @return
	 */
	Map findDeviceAllById(Integer id);

	/**
	 * 根据deviceCode查询设备信息
	 * @param deviceCode
	 * @return
	 */
	Map findDeviceInfoByDeviceCode(String deviceCode);
	/**
	 * 播放设备语音
	 * @param map
	 * @return
	 */
	int showDeviceVoice(Map map);

	/**
	 * 根据设备编码查询设备状态
	 * @param deviceCode
	 * @return
	 */
	Device findDeviceByDeviceCode(String deviceCode);
	/**
	 * 删除设备
	 * @param map
	 * @return
	 */
	int deleteDevice(Map map);
	/**
	 * 添加设备
	 * @param map
	 * @return
	 */
	int addDevice(Map map);
	/**
	 * 查询所有的设备类型
	 * @return
	 */
	List<DeviceType> findDeviceType();
	/**
	 * 根据id查询设备类型
	 * @param id
	 * @return
	 */
	DeviceType findDeviceTypeById(String id);
	/**
	 * 更新设备
	 * @param map
	 * @return
	 */
	int updateDevice(Map map);

	/**
	 * Pass the same filter map to batchFindDeviceCount so the total matches this page.
	 */
	List<DeviceManage> batchFindDeviceInfo(Map map);
	int batchFindDeviceCount(Map map);
	/**
	 * Changes the network dot of the devices selected through the map.
	 */
	int batchUpdateNetworkDot(Map map);
	List<Map> findNetworkDotInfoAndDealer();
	List<Map> findDealerList(Map map);
	/**
	 * Returns the network dots for a single admin, selected by admin id.
	 */
	List<Map> findNetworkDotInfoByAdminId(Integer adminId);

	/**
	 * 查询网点信息
	 * @param ids
	 * @return
	 */
	List<Map> findNetworkDotInfoByListId(List<Integer> ids);

	int deviceAllocation(Map map);
	/**
	 * Pass the same filter map to findDeviceOrderInfoCount so the total matches this page.
	 */
	List<Map> findDeviceOrderInfo(Map map);
	int findDeviceOrderInfoCount(Map map);

	/**批量插入数据*/
	int insertBatch(List<Map<String, Object>> list);

	/**根据设备编码更新设备信息*/
	int updateDeviceByDeviceCode(Map map);

	/**
	 * 批量添加电费
	 * @param map
	 * @return
	 */
	int batchAddDevicePrice(Map map);

	/**
	 * 修改机械臂参数
	 */
	int batchAddDeviceParam(List<String> list);

	/**
	 * 发送机械臂指令后，增加下发参数
	 * @param map
	 */
	int addDeviceCommandDetails(Map map);
	/**
	 * Reads back command details of the kind stored by addDeviceCommandDetails, filtered by the
	 * map.
	 */
	List<Map> findDeviceCommandDetails(Map map);

	/**
	 * 根据订单更新设备
	 * @param list
	 * @return
	 */
	int updateDeviceStatus(List list);

	/**
	 * 设备定时任务，不需要传入参数
	 */
	int updateAllDeviceStatus();

	/**
	 * 增加设备类型
	 * @param deviceType
	 */
	int insertDeviceType(DeviceType deviceType);

	/**
	 * 更改设备类型
	 * @param deviceType
	 */
	int updateDeviceType(DeviceType deviceType);

	/**
	 * Filtered device type list, with findDeviceTypeListCount giving the total. findDeviceType
	 * returns types without any filter.
	 */
	List<DeviceType> findDeviceTypeList(Map map);
	int findDeviceTypeListCount(Map map);

	/**
	 * 设备状态更新以及上线状态更新
	 */
	void updateDeviceStatus();


	/**
	 * Sets the month-card flag on the devices chosen by the map.
	 */
	int updateDeviceHasMonthCard(Map map);

	/**
	 * Sets the refund flag on the devices chosen by the map.
	 */
	int updateDeviceIsRefund(Map map);

	// 获取需要下线的设备编码
	List<String> findNeedOfflineDevice();

	/**
	 * 向设备发送下载更新bin
	 * @param deviceCode
	 * @param upgradeVersion
	 * @return
	 */
	ResultUtil sendUpgradeBin(String deviceCode, String upgradeVersion);

	/**
	 * 根据设备获取网络信息
	 * @param deviceCode   需要查询的设备编码
	 * @return
	 */
	Map getNetSetting(String deviceCode);

	/**
	 * 修改SIM参数
	 * @param map
	 * @return
	 */
	int updateNetSetting(Map map);

	/**
	 * 根据 指令编号 更新 确认配置成功时间
	 * @param params
	 * @return
	 */
	int confirmNetSetting(Map params);

	/**
	 *  更新设备每分钟耗电量
	 * @param params
	 * @return
	 */
	int updateDeviceMinimumPrice(Map params);

	/**
	 *  更新Sim卡信息
	 * @param params
	 * @return
	 */
	int updateSimCard(Map params);

	/**
	 *  查询Sim卡信息
	 * @param params
	 * @return
	 */
	List<Map> findSimCard(Map params);

	/**
	 *  查询Sim卡总数
	 * @param params
	 * @return
	 */
	int findSimCardCount(Map params);

	/**
	 *  查询充电口信息
	 * @param params
	 * @return
	 */
	List<Map> findDeviceWithPort(Map params);

	/**
	 *  查询充电口总数
	 * @param params
	 * @return
	 */
	int findDeviceWithPortCount(Map params);

	/**
	 *  批量打开充电口电力
	 * @param codes
	 * @return
	 */
	int batchOpenElectricity(String[] codes);

}
