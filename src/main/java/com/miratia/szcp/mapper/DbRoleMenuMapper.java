package com.miratia.szcp.mapper;

import com.miratia.szcp.entity.DbRoleMenu;

import org.apache.ibatis.annotations.Mapper;

/**
 * Each int return is the affected row count, and zero means no role-menu relation matched.
 */
@Mapper
public interface DbRoleMenuMapper {
	/**
	 * 根据 DbRoleMenu 删除角色菜单关系
	 * 
	 * @param tRoleMenu
	 * @return
	 */
	int deleteRoleMenuByTRoleMenu(DbRoleMenu tRoleMenu);

	/**
	 * 新增角色菜单关系
	 * 
	 * @param tRoleMenu
	 * @return
	 */
	int addTRoleMenu(DbRoleMenu tRoleMenu);

	/**
	 * 删除指定角色下的所有菜单关系
	 * 
	 * @param roleId
	 *            角色 ID
	 * @return 受影响行数
	 */
	int deleteRoleMenuByTRoleId(Integer roleId);
}
