/*
 * Declares MyBatis data access for InsuranceCharge records: fetch by id or by type, paged map
 * lists with a count, insert, and an update driven by a parameter map.
 */
package com.miratia.szcp.mapper;

import com.miratia.szcp.entity.InsuranceCharge;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface InsuranceChargeMapper {

    public InsuranceCharge getById(Integer id);

    public List<InsuranceCharge> findByType(Integer type);

    public List<Map> findList(Map map);
    
    public int findCount(Map map);
    
    public int insert(InsuranceCharge insuranceCharge);

    public int update(Map map);
}
