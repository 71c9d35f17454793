/*
 * Role service with no logic of its own: each method forwards its arguments to DbRoleMapper and
 * returns the result, so handling of null, empty or duplicate input is whatever the mapper does.
 */
package com.miratia.szcp.service.impl;

import com.miratia.szcp.entity.DbRole;
import com.miratia.szcp.mapper.DbRoleMapper;
import com.miratia.szcp.service.DbRoleService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DbRoleServiceImpl implements DbRoleService {

    @Autowired
    private DbRoleMapper roleMapper;

    @Override
    public int addRole(DbRole role) {
        return roleMapper.addRole(role);
    }

    @Override
    public List<Map> findRoleList(Map map) {
        return roleMapper.findRoleList(map);
    }

    @Override
    public int findRoleListCount(Map map) {
        return roleMapper.findRoleListCount(map);
    }

    /**
     * Takes the same kind of filter map as findRoleList, but has no count partner, unlike
     * findRoleList with findRoleListCount.
     */
    @Override
    public List<Map> findRoleAllList(Map map) {
        return roleMapper.findRoleAllList(map);
    }

    @Override
    public DbRole findRoleById(Integer id) {
        return roleMapper.findRoleById(id);
    }

    @Override
    public int updateRole(DbRole role) {
        return roleMapper.updateRole(role);
    }

    @Override
    public int deleteRole(DbRole role) {
        return roleMapper.deleteRole(role);
    }

    /**
     * The id is passed along with the name, in the same shape as
     * DbAdminUserMapper.findAdminUserByAdminName.
     */
    @Override
    public List<DbRole> findRoleByName(Integer id, String name) {
        return roleMapper.findRoleByName(id, name);
    }
}
