package com.miratia.szcp.service;

import com.miratia.szcp.entity.DbRole;

import java.util.List;
import java.util.Map;

/**
 * findRoleListCount takes a filter map like findRoleList. findRoleAllList returns every role that
 * matches its map.
 */
public interface DbRoleService {
	
	/**
	 * 添加一个角色
	 * @param role
	 */
	int addRole(DbRole role);
	
	/**
	 * 查询角色list
	 * @return
	 */
	List<Map> findRoleList(Map map);
	
	/**
	 * 查询角色总数
	 * @return
	 */
	int findRoleListCount(Map map);
	
	/**
	 * 查询所有角色List
	 * @return
	 */
	List<Map> findRoleAllList(Map map);
	
	/**
	 * 根据id查询指定角色
	 * @param id
	 * @return
	 */
	DbRole findRoleById(Integer id);
	
	/**
	 * 编辑指定角色
	 * @param role
	 */
	int updateRole(DbRole role);
	
	/**
	 * 删除角色
	 * @param role
	 */
	int deleteRole(DbRole role);
	
	/**
	 * 根据角色名查询角色
	 * @param name
	 */
	List<DbRole> findRoleByName(Integer id,String name);

}
