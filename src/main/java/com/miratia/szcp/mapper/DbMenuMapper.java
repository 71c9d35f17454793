package com.miratia.szcp.mapper;

import com.miratia.szcp.entity.DbMenu;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface DbMenuMapper {
	/**
	 * 新增菜单
	 *
	 * @param tMenu 要保存的菜单信息
	 * @return 受影响行数
	 */
	int addMenu(DbMenu tMenu);

	/**
	 * 根据菜单 ID 获取菜单信息
	 *
	 * @param id
	 * @return 菜单信息
	 */
	DbMenu findMenuById(Integer id);

	/**
	 * 根据父级菜单ID获取该级下的子级菜单列表
	 *
	 * @param parent 父级菜单 ID
	 * @return 子级菜单列表
	 */
	List<DbMenu> findMenuByParentId(Integer parent);

	/**
	 * 根据菜单标题、父级菜单ID判断是否已存在该菜单，修改时排除ID
	 *
	 * @param id 排除菜单ID
	 * @param parentId 菜单父级ID
	 * @param menuName 菜单标题
	 * @return 同名菜单列表
	 */
	List<DbMenu> findMenuByName(Integer id, Integer parentId, String menuName);

	/**
	 * 更新菜单
	 *
	 * @param tMenu 要保存的菜单信息
	 * @return 受影响行数
	 */
	int updateMenu(DbMenu tMenu);

	/**
	 * 删除指定菜单
	 *
	 * @param tMenu 包含菜单ID的菜单信息
	 * @return 受影响行数
	 */
	int deleteMenu(DbMenu tMenu);

	/**
	 * 根据角色ID获取菜单列表
	 *
	 * @param roleId 角色ID
	 * @return 菜单列表
	 */
	List<DbMenu> findMenuByRoleId(Integer roleId);
}
