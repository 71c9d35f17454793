package com.miratia.szcp.entity;

import lombok.Data;

/**
 * 设备数据记录 (t_device_data_record). Only the key is mapped.
 */
@Data
public class DeviceDataRecord {
    private Integer id;
}
