/*
 * Records one online or offline event for a device, identified by its code. The three-argument
 * constructor stamps createTime with the current time, while the Lombok no-arg constructor leaves
 * every field null.
 */
package com.miratia.szcp.entity;

import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Date;

/**
 * 设备上下线记录 (t_device_status_record)
 */
@Data
@NoArgsConstructor
public class DeviceStatusRecord {
    /** type values, the same numbers as Device.deviceStatus (1 online, 0 offline) */
    public static final int TYPE_ONLINE = 1;
    public static final int TYPE_OFFLINE = 0;

    private Integer id;
    private String deviceCode;
    private Integer type;
    private String remark;
    private Date createTime;

    public DeviceStatusRecord(String deviceCode, Integer type, String remark) {
        this.deviceCode = deviceCode;
        this.type = type;
        this.remark = remark;
        this.createTime = new Date();
    }
}
