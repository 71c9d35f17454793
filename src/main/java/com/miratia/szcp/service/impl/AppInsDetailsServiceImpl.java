/*
 * Insurance-details service that delegates every call to its mapper without change. Records can be
 * read back by numeric id or by pay code, listed as entities with findList, or listed as generic
 * row maps with findPage, whose total comes from findCount over the same filter map. Insert and
 * update both take the entity.
 */
package com.miratia.szcp.service.impl;

import com.miratia.szcp.entity.AppInsuranceDetails;
import com.miratia.szcp.mapper.AppInsDetailsMapper;
import com.miratia.szcp.service.AppInsDetailsService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
*@Description 用户保险详情
*/
@Service
public class AppInsDetailsServiceImpl implements AppInsDetailsService {
    @Autowired
    private AppInsDetailsMapper mapper;

    @Override
    public int insert(AppInsuranceDetails entity) {
        return this.mapper.insert(entity);
    }

    @Override
    public int update(AppInsuranceDetails entity) {
        return this.mapper.update(entity);
    }

    @Override
    public AppInsuranceDetails findById(Integer id) {
        return this.mapper.findById(id);
    }

    @Override
    public AppInsuranceDetails findByPayCode(String payCode) {
        return this.mapper.findByPayCode(payCode);
    }

    @Override
    public List<AppInsuranceDetails> findList(Map map) {
        return this.mapper.findList(map);
    }

    @Override
    public List<Map> findPage(Map map) {
        return this.mapper.findPage(map);
    }

    /**
     * The count is returned as a boxed Integer, passed through as the mapper gives it.
     */
    @Override
    public Integer findCount(Map map) {
        return this.mapper.findCount(map);
    }
}
