/*
 * Declares MyBatis data access for AppInsuranceDetails records, looked up by id or pay code and
 * listed as entities or as pages of maps with a count.
 */
package com.miratia.szcp.mapper;

import com.miratia.szcp.entity.AppInsuranceDetails;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface AppInsDetailsMapper {

    public int insert(AppInsuranceDetails record);

    public int update(AppInsuranceDetails record);

    public AppInsuranceDetails findById(Integer id);

    public AppInsuranceDetails findByPayCode(@Param("payCode")String payCode);

    public List<AppInsuranceDetails> findList(Map map);

    public List<Map> findPage(Map map);

    public Integer findCount(Map map);
}
