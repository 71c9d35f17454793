package com.miratia.szcp.mapper;

import com.miratia.szcp.entity.DbRole;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface DbRoleMapper {
	/**
	 * 新增角色
	 * 
	 * @param tRole
	 *            要新增的对象
	 * @return 受影响行数
	 */
	int addRole(DbRole tRole);

	/**
	 * 获得角色列表(分页)
	 * 
	 * @param map
	 * @return 角色列表
	 */
	List<Map> findRoleList(Map map);

	/**
	 * 获得角色列表总数
	 * 
	 * @param map
	 * @return
	 */
	int findRoleListCount(Map map);

	/**
	 * 获得全部角色列表
	 * 
	 * @return 角色列表
	 */
	List<Map> findRoleAllList(Map map);

	/**
	 * 根据 ID 获取角色信息
	 * 
	 * @param id
	 *            角色 ID
	 * @return 角色信息
	 */
	DbRole findRoleById(Integer id);

	/**
	 * 更新指定角色 ID 的角色信息
	 * 
	 * @param tRole
	 *            要更新角色信息的对象
	 * @return 受影响行数
	 */
	int updateRole(DbRole tRole);

	/**
	 * 删除指定角色 ID 的角色信息
	 * 
	 * @param tRole
	 *            角色对象
	 * @return 受影响行数
	 */
	int deleteRole(DbRole tRole);

	/**
	 * 根据角色名称判断是否已存在该角色，修改时排除角色 ID
	 * 
	 * @param roleId
	 *            被排除的角色 ID
	 * @param roleName
	 *            角色名称
	 * @return 同名角色列表
	 */
	List<DbRole> findRoleByName(Integer roleId, String roleName);
}
