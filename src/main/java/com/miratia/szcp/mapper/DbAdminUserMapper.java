package com.miratia.szcp.mapper;

import com.miratia.szcp.entity.DbAdminUser;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * Admin users and agents (db_admin_user). Map results carry camelCase keys (id, roleId, ...).
 */
@Mapper
public interface DbAdminUserMapper {

    DbAdminUser findAdminUserById(@Param("id") Integer id);

    DbAdminUser findAdminUserByOpenId(@Param("openId") String openId);

    DbAdminUser findAdminUserByPhoneNumber(@Param("adminPhone") String adminPhone);

    /** direct children: keys parentId, curPageStarRow, limit */
    List<Map> findAdminUserListByParentId(Map map);

    int findAdminUserListByParentIdCount(Map map);

    /** keys ids (id IN), adminPhone, adminName, roleId, curPageStarRow, limit; parentId is ignored */
    List<Map> findAdminUserList(Map map);

    int findAdminUserListCount(Map map);

    /** same admin_name, excluding id when it is not null */
    List<DbAdminUser> findAdminUserByAdminName(@Param("id") Integer id, @Param("adminName") String adminName);

    int addAdminUser(DbAdminUser adminUser);

    /** updates by id the columns that are not null */
    int updateAdminUser(DbAdminUser adminUser);

    /** clears open_id by id */
    int unbindAdminUser(DbAdminUser adminUser);

    /** sets admin_password by id */
    int editPasswordAdminUserInit(DbAdminUser adminUser);

    List<DbAdminUser> findByDistributeMode(@Param("distributeMode") Integer distributeMode);

    List<DbAdminUser> findAll();

    /** balance_amount -= money, keys money, id */
    int updateSUBAdminMoney(Map map);

    /** balance_amount += money, keys money, id */
    int updateAddAdminMoney(Map map);

    /** balance_amount and total_amount += money, in one statement */
    int addAdminIncome(@Param("id") Integer id, @Param("money") BigDecimal money);
}
