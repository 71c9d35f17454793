package com.miratia.szcp.service;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Logs are written from raw maps, and delLogsByDate returns an int result.
 */
public interface DbLogService {
	/**
	 * 查询日志列表
	 * @param map
	 * @return
	 */
	List<Map> findLogList(Map map);
	/**
	 * 查询日志列表总数
	 * @param map
	 * @return
	 */
	int findLogListCount(Map map);

	/**
	 * 添加日志
	 * @param map
	 */
	void addLog(Map map);

	/**
	 * 删除指定日期之前的日志
	 * @param date
	 */
	int delLogsByDate(Date date);
}
