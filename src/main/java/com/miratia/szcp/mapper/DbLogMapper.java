package com.miratia.szcp.mapper;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;

/**
 * addLog reports no row count, while delLogsByDate returns how many rows it removed.
 */
@Mapper
public interface DbLogMapper {
	/**
	 * 获得日志分页列表
	 * 
	 * @return
	 */
	List<Map> findLogList(Map map);

	/**
	 * 获得日志总数
	 * 
	 * @return
	 */
	int findLogListCount(Map map);

	/**
	 * 添加日志
	 * 
	 * @param map
	 */
	void addLog(Map map);

	/**
	 * 删除日志表
	 * 
	 * @param saveDate
	 * @return
	 */
	int delLogsByDate(Date saveDate);
}
