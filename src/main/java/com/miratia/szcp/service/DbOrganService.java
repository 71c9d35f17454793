package com.miratia.szcp.service;

import com.miratia.szcp.entity.DbOrgan;

import java.util.List;

/**
 * Organs are found by id, by parent id, by name within a level, or by admin user.
 */
public interface DbOrganService {
	/**
	 * 添加一个机构
	 * @param dbOrgan
	 */
	int addOrgan(DbOrgan dbOrgan);
	/**
	 * 获取某个机构信息
	 * @param id
	 * @return
	 */
	DbOrgan findOrganById(Integer id);
	/**
	 * 根据上级id获取机构信息
	 * @param parentId
	 * @return
	 */
	List<DbOrgan> findOrganByParentId(Integer parentId);
	/**
	 * 更新机构
	 * @return
	 */
	int updateOrgan(DbOrgan dbOrgan);
	/**
	 * 删除机构
	 * @param organ
	 * @return
	 */
	int deleteOrgan(DbOrgan organ);
	/**
	 * 查询所有机构
	 * @param organId 用户所在机构
	 * @param level 当前选择的机构等级
	 * @param parentName 当前选择的机构名称
	 * @return
	 */
	List<DbOrgan> findOrganByName(Integer organId,Integer level,String parentName);

	/**
	 * Returns one organ, not a list, for an admin user id.
	 */
	DbOrgan findOrganByAdminUserId(Integer adminId);
}
