/*
 * MyBatis mapper for device status records; each method is bound by name to an SQL statement
 * defined outside this interface.
 */
package com.miratia.szcp.mapper;

import com.miratia.szcp.entity.DeviceStatusRecord;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface TDeviceStatusRecordMapper {

    List<DeviceStatusRecord> findByDeviceCode(String deviceCode);

    List<DeviceStatusRecord> findLatestOffline(Map map);

    int addRecord(DeviceStatusRecord deviceStatusRecord);
}
