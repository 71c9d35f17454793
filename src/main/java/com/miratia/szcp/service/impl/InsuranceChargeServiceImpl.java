/*
 * Insurance-charge service that forwards each call to its mapper. It covers one charge by id, the
 * charges of a type, a filtered list of row maps with its count over the same map, an insert from
 * an entity and an update from a map of values.
 */
package com.miratia.szcp.service.impl;

import com.miratia.szcp.entity.InsuranceCharge;
import com.miratia.szcp.mapper.InsuranceChargeMapper;
import com.miratia.szcp.service.InsuranceChargeService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/*
*@Description:保险计费
 */
@Service
public class InsuranceChargeServiceImpl implements InsuranceChargeService {

    @Autowired
    private InsuranceChargeMapper mapper;

    @Override
    public InsuranceCharge getById(Integer id) {
        return this.mapper.getById(id);
    }

    @Override
    public List<InsuranceCharge> findByType(Integer type) {
        return this.mapper.findByType(type);
    }

    @Override
    public List<Map> findList(Map map) {
        return this.mapper.findList(map);
    }

    @Override
    public int findCount(Map map) {
        return this.mapper.findCount(map);
    }

    @Override
    public int insert(InsuranceCharge entity) {
        return this.mapper.insert(entity);
    }

    @Override
    public int update(Map map) {
        return this.mapper.update(map);
    }
}
