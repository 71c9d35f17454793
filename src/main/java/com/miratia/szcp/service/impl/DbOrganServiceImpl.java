package com.miratia.szcp.service.impl;

import com.miratia.szcp.entity.DbOrgan;
import com.miratia.szcp.mapper.DbOrganMapper;
import com.miratia.szcp.service.DbOrganService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DbOrganServiceImpl implements DbOrganService {

    @Autowired
    private DbOrganMapper organMapper;

    @Override
    public int addOrgan(DbOrgan dbOrgan) {
        return organMapper.addOrgan(dbOrgan);
    }

    @Override
    public DbOrgan findOrganById(Integer id) {
        return organMapper.findOrganById(id);
    }

    @Override
    public List<DbOrgan> findOrganByParentId(Integer parentId) {
        return organMapper.findOrganByParentId(parentId);
    }

    @Override
    public int updateOrgan(DbOrgan dbOrgan) {
        return organMapper.updateOrgan(dbOrgan);
    }

    @Override
    public int deleteOrgan(DbOrgan organ) {
        return organMapper.deleteOrgan(organ);
    }

    /**
     * Passed on in order: the mapper names its arguments (id, parentId, organName).
     */
    @Override
    public List<DbOrgan> findOrganByName(Integer organId, Integer level, String parentName) {
        return organMapper.findOrganByName(organId, level, parentName);
    }

    @Override
    public DbOrgan findOrganByAdminUserId(Integer adminId) {
        return organMapper.findOrganByAdminUserId(adminId);
    }
}
