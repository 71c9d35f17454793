/*
 * Declares MyBatis data access for AppRecharge records: entity lists, paged map lists with a
 * count, inserts, and updates driven by a parameter map.
 */
package com.miratia.szcp.mapper;

import com.miratia.szcp.entity.AppRecharge;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface AppRechargeMapper {

    public List<AppRecharge> findAppRechargeToApp(Map map);

    public List<Map> findRechargeList(Map map);

    public int findRechargeCount(Map map);

    public int insertAppRecharge(AppRecharge record);

    public int updateAppRecharge(Map map);
}
