package com.miratia.szcp.service;

import com.miratia.szcp.entity.TCommand;

import java.util.List;
import java.util.Map;

/**
 * Commands are written as TCommand entities but read back as maps. findDeviceCommand takes no
 * filter.
 */
public interface TCommandService {
	/**
	 * 添加指令信息
	 * @param command
	 * @return
	 */
	int addCommand(TCommand command);
	/**
	 * 删除指令信息
	 * @param command
	 * @return
	 */
	int deleteCommand(TCommand command);
	/**
	 * 更新指令信息
	 * @param command
	 * @return
	 */
	int updateCommand(TCommand command);
	/**
	 * 查询指令列表
	 * @param map
	 * @return
	 */
	List<Map> findCommandList(Map map);
	/**
	 * 查询指令列表总数
	 * @param map
	 * @return
	 */
	int findCommandListCount(Map map);

	/**
	 * 查询默认下发指令
	 * @return
	 */
	List<Map> findDeviceCommand();
}
