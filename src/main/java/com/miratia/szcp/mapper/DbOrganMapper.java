package com.miratia.szcp.mapper;

import com.miratia.szcp.entity.DbOrgan;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface DbOrganMapper {
	/**
	 * 新增组织机构
	 *
	 * @param tOrgan 要保存的组织机构信息
	 * @return 受影响行数
	 */
	int addOrgan(DbOrgan tOrgan);

	/**
	 * 根据组织机构 ID 获取组织机构信息
	 *
	 * @param id 组织机构 ID
	 * @return 组织机构信息
	 */
	DbOrgan findOrganById(Integer id);

	/**
	 * 根据父机构 ID获取该机构下的组织机构列表
	 *
	 * @param parent 机构父机构 ID
	 * @return 组织机构列表
	 */
	List<DbOrgan> findOrganByParentId(Integer parent);

	/**
	 * 更新组织机构
	 *
	 * @param tOrgan 要保存的组织机构信息
	 * @return 受影响行数
	 */
	int updateOrgan(DbOrgan tOrgan);

	/**
	 * 删除指定组织机构
	 *
	 * @param tOrgan 包含组织机构 ID 的组织机构信息
	 * @return 受影响行数
	 */
	int deleteOrgan(DbOrgan tOrgan);

	/**
	 * 根据机构标题、父级机构ID判断是否已存在该机构，修改时排除 ID
	 *
	 * @param id         被排除的 ID
	 * @param parentId     父级机构 ID
	 * @param organName 机构标题
	 * @return 同名机构列表
	 */
	List<DbOrgan> findOrganByName(Integer id, Integer parentId, String organName);

	/**
	 * 根据用户userId 获取其组织机构
	 *
	 * @param adminUserId 用户id
	 * @return 机构信息
	 */
	DbOrgan findOrganByAdminUserId(Integer adminUserId);
}
