/*
 * Declares the service operations for device status records: adding a record, listing a device
 * code's records, and finding the latest offline records that match map criteria.
 */
package com.miratia.szcp.service;

import com.miratia.szcp.entity.DeviceStatusRecord;

import java.util.List;
import java.util.Map;

public interface TDeviceStatusRecordService {


    /**
     * 根据设备编码查询设备状态记录
     * @return
     */
    List<DeviceStatusRecord> findByDeviceCode(String deviceCode);


    /**
     * 查询设备最后一次离线记录
     * @return
     */
    List<DeviceStatusRecord> findLatestOffline(Map map);


    int addRecord(DeviceStatusRecord deviceStatusRecord);
}
