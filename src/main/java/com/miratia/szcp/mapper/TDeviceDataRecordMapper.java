/*
 * Declares MyBatis access to DeviceDataRecord rows: an insert that returns nothing and a
 * map-filtered query that returns entities.
 */
package com.miratia.szcp.mapper;

import com.miratia.szcp.entity.DeviceDataRecord;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface TDeviceDataRecordMapper {
    void insert(DeviceDataRecord record);
    List<DeviceDataRecord> find(Map map);
}
