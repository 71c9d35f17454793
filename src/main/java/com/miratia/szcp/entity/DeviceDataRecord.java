package com.miratia.szcp.entity;

import lombok.Data;

/**
 * 设备数据记录 (t_device_data_record). Nothing reads or writes its fields yet; only the key is kept.
 */
@Data
public class DeviceDataRecord {
    private Integer id;
}
