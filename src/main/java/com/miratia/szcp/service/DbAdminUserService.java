package com.miratia.szcp.service;

import com.miratia.szcp.entity.DbAdminUser;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * Admin users and agents.
 */
public interface DbAdminUserService {

    DbAdminUser findAdminUserById(Integer id);

    DbAdminUser findAdminUserByOpenId(String openId);

    DbAdminUser findAdminUserByPhoneNumber(String phoneNumber);

    /**
     * Loads the admin by phone and checks MD5.MD5Pwd(adminName, passWord); null when either fails.
     */
    DbAdminUser login(String phoneNumber, String passWord);

    List<Map> findAdminUserListByParentId(Map map);

    int findAdminUserListByParentIdCount(Map map);

    List<Map> findAdminUserList(Map map);

    int findAdminUserListCount(Map map);

    /**
     * Admins with this name other than the one with id (id may be null).
     */
    List<DbAdminUser> findAdminUserByAdminName(Integer id, String adminName);

    int addAdminUser(DbAdminUser adminUser);

    /** Writes only the fields that are not null. */
    int updateAdminUser(DbAdminUser adminUser);

    /** Adds income to the balance and the lifetime total in one statement. */
    int addIncome(Integer id, BigDecimal amount);

    int unbindAdminUser(DbAdminUser adminUser);

    int editPasswordAdminUserInit(DbAdminUser adminUser);

    List<DbAdminUser> findByDistributeMode(Integer distributeMode);

    List<DbAdminUser> findAll();

    /**
     * Whether the logged-in admin may act for one of these admins: the platform (role 1) for any, an agent for
     * itself and its sub-agents at any level.
     */
    boolean canActFor(DbAdminUser adminUser, Integer... adminIds);

    /**
     * canActFor on the firstAgentId, secondAgentId and thirdAgentId of a device or order row; a null row or one without
     * agents: the platform only.
     */
    boolean canActForAgentsOf(DbAdminUser adminUser, Map row);
}
