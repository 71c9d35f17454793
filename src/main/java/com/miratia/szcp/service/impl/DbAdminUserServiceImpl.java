/*
 * Spring implementation of DbAdminUserService; nearly every method forwards its arguments to
 * DbAdminUserMapper unchanged. login adds a password check on the row found by phone. canActFor
 * decides agent permissions by walking parent ids through findAdminUserById, one query per step,
 * and stops at the first match. canActForAgentsOf passes the three agent ids of a map row into
 * canActFor, and the class keeps no state beyond the injected mapper.
 */
package com.miratia.szcp.service.impl;

import com.miratia.szcp.entity.DbAdminUser;
import com.miratia.szcp.mapper.DbAdminUserMapper;
import com.miratia.szcp.service.DbAdminUserService;
import com.miratia.szcp.utils.MD5;
import com.miratia.szcp.utils.StringISNULLUtil;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DbAdminUserServiceImpl implements DbAdminUserService {

    @Autowired
    private DbAdminUserMapper adminUserMapper;

    @Override
    public DbAdminUser findAdminUserById(Integer id) {
        return adminUserMapper.findAdminUserById(id);
    }

    @Override
    public DbAdminUser findAdminUserByOpenId(String openId) {
        return adminUserMapper.findAdminUserByOpenId(openId);
    }

    @Override
    public DbAdminUser findAdminUserByPhoneNumber(String phoneNumber) {
        return adminUserMapper.findAdminUserByPhoneNumber(phoneNumber);
    }

    @Override
    public DbAdminUser login(String phoneNumber, String passWord) {
        // The password is salted with the admin name, so the row is found by phone first.
        DbAdminUser adminUser = adminUserMapper.findAdminUserByPhoneNumber(phoneNumber);
        // Returns null when no row has that phone or the hash differs; a stored null password
        // never equals the computed hash, so that case fails too.
        return adminUser != null && MD5.MD5Pwd(adminUser.getAdminName(), passWord).equals(adminUser.getAdminPassword()) ? adminUser : null;
    }

    @Override
    public List<Map> findAdminUserListByParentId(Map map) {
        return adminUserMapper.findAdminUserListByParentId(map);
    }

    @Override
    public int findAdminUserListByParentIdCount(Map map) {
        return adminUserMapper.findAdminUserListByParentIdCount(map);
    }

    @Override
    public List<Map> findAdminUserList(Map map) {
        return adminUserMapper.findAdminUserList(map);
    }

    @Override
    public int findAdminUserListCount(Map map) {
        return adminUserMapper.findAdminUserListCount(map);
    }

    @Override
    public List<DbAdminUser> findAdminUserByAdminName(Integer id, String adminName) {
        return adminUserMapper.findAdminUserByAdminName(id, adminName);
    }

    @Override
    public int addAdminUser(DbAdminUser adminUser) {
        return adminUserMapper.addAdminUser(adminUser);
    }

    @Override
    public int updateAdminUser(DbAdminUser adminUser) {
        return adminUserMapper.updateAdminUser(adminUser);
    }

    /**
     * Both the balance and the lifetime total are raised in the mapper's single statement rather
     * than in two separate updates.
     */
    @Override
    public int addIncome(Integer id, BigDecimal amount) {
        return adminUserMapper.addAdminIncome(id, amount);
    }

    @Override
    public int unbindAdminUser(DbAdminUser adminUser) {
        return adminUserMapper.unbindAdminUser(adminUser);
    }

    @Override
    public int editPasswordAdminUserInit(DbAdminUser adminUser) {
        return adminUserMapper.editPasswordAdminUserInit(adminUser);
    }

    @Override
    public List<DbAdminUser> findByDistributeMode(Integer distributeMode) {
        return adminUserMapper.findByDistributeMode(distributeMode);
    }

    @Override
    public List<DbAdminUser> findAll() {
        return adminUserMapper.findAll();
    }

    @Override
    public boolean canActFor(DbAdminUser adminUser, Integer... adminIds) {
        // The platform role returns before any query; Integer.valueOf(1).equals also treats a null
        // roleId as not the platform.
        if (Integer.valueOf(1).equals(adminUser.getRoleId())) {
            return true;
        }
        // Each id is walked on its own and the first hit returns true; an empty array, or ids that
        // are all null or never reach this admin, give false.
        for (Integer adminId : adminIds) {
            // up the parent chain: agent levels are three deep
            for (int level = 0; adminId != null && level < 4; level++) {
                // Checked before the lookup, so an agent's own id matches at level 0 without any
                // query.
                if (adminId.equals(adminUser.getId())) {
                    return true;
                }
                // Example: agent 5 and id 20, whose parent is 11, whose parent is 5: rows 20 and
                // 11 are loaded, and 5 matches at level 2. At most four ids are compared per
                // starting id, which also bounds a cycle in parent ids.
                DbAdminUser admin = findAdminUserById(adminId);
                // A missing row or a null parentId ends this chain.
                adminId = admin == null ? null : admin.getParentId();
            }
        }
        return false;
    }

    @Override
    public boolean canActForAgentsOf(DbAdminUser adminUser, Map row) {
        // A null row calls canActFor with no ids, so only the platform passes; a row whose three
        // agent ids are all null behaves the same.
        return row == null ? canActFor(adminUser) : canActFor(adminUser, StringISNULLUtil.mapToInteger(row.get("firstAgentId")),
                StringISNULLUtil.mapToInteger(row.get("secondAgentId")), StringISNULLUtil.mapToInteger(row.get("thirdAgentId")));
    }
}
