/*
 * MyBatis mapper for give-money records: filtered listing and counting of rows as maps, plus a
 * single-record insert.
 */
package com.miratia.szcp.mapper;

import com.miratia.szcp.entity.GiveMoneyRecord;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface TGiveMoneyRecordMapper {

    List<Map> findRecord(Map map);

    int findCount(Map map);

    int addRecord(GiveMoneyRecord record);
}
