package com.miratia.szcp.service;

import java.util.List;
import java.util.Map;

/**
 * Every method here takes a raw parameter map rather than a typed entity.
 */
public interface TDeviceFeeBackService {
	/**
	 * 查询反馈信息
	 * @param parMap
	 * @return
	 */
	List<Map> findDeviceFeeBack(Map parMap);
	/**
	 * 查询反馈信息总数
	 * @param parMap
	 * @return
	 */
	int findDeviceFeeBackCount(Map parMap);
	/**
	 * 修改反馈信息
	 * @param parMap
	 * @return
	 */
	int updateFeeback(Map parMap);
	/**
	 * 添加反馈信息
	 * @param parMap
	 * @return
	 */
	int addFeeback(Map parMap);

}
