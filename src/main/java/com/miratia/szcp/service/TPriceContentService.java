package com.miratia.szcp.service;

import com.miratia.szcp.entity.DevicePrice;

import java.util.List;
import java.util.Map;

/**
 * 功能描述：设备价格服务
 * 
 */
public interface TPriceContentService {
	/**
	 * 根据类型查询相应的资费
	 * @param map
	 * @return
	 */
	List<DevicePrice> findPriceContentByType(Map map);
	
	/**
	 * 查询设备资费总数
	 * @param map
	 * @return
	 */
	int findDevicePriceCount(Map map);
	
	/**
	 * 批量添加详细资费
	 * @param list
	 * @return
	 */
	int batchAddPriceContent(List list);
	
	
	/**
	 * 添加电费
	 * @param map
	 * @return
	 */
	int addDevicePrice(Map map);
	
	/**
	 * 更新电费信息
	 * @param taskPriceList
	 * @return
	 */
	int updateDevicePrice(List<Map> taskPriceList);
	
	/**
	 * 删除资费设置
	 * @param id
	 * @return
	 */
	int deletePriceContent(Integer id);
	
	/**
	 * 更新最近添加时间
	 * @param map
	 * @return
	 */
	int updatePriceContent(Map map);
	/**
	 * 删除电费信息
	 * @param map
	 * @return
	 */
	int deleteDevicePrice(Map map);
	/**
	 * 根据收费名称查询
	 * @param feeName
	 * @return
	 */
	Map findDevicePriceByFeeName(String feeName);
	/**
	 * 根据Id查询收费信息
	 * @param id
	 * @return
	 */
	Map findDevicePriceById(int id);

	/**
	 * 根据价格类型查询收费
	 * @param map
	 * @return
	 */
	List<Map> findDevicePriceByPriceType(Map map);
}
