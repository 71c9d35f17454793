/*
 * Holds one device type as a serializable bean: its Integer key, display name, port count,
 * category code and delete flag, each with a plain getter and setter.
 */
package com.miratia.szcp.entity;

import java.io.Serializable;

public class DeviceType implements Serializable {
    private static final long serialVersionUID = -6612481192876812714L;
    /**
     * An Integer key, whereas Device holds deviceTypeId as a String.
     */
    private Integer deviceTypeId;  //主键id
    private String deviceTypeName; //设备类型名称
    private Integer portCount;     //端口数量
    private Integer deviceCat;     //设备类型
    /**
     * Unlike Device.isDelete, no value codes are given here, so check the stored values before
     * assuming 1 means a kept row.
     */
    private Integer isDelete;      //是否删除

    public Integer getDeviceTypeId() {
        return deviceTypeId;
    }

    public void setDeviceTypeId(Integer deviceTypeId) {
        this.deviceTypeId = deviceTypeId;
    }

    public String getDeviceTypeName() {
        return deviceTypeName;
    }

    public void setDeviceTypeName(String deviceTypeName) {
        this.deviceTypeName = deviceTypeName;
    }

    public Integer getPortCount() {
        return portCount;
    }

    public void setPortCount(Integer portCount) {
        this.portCount = portCount;
    }

    public Integer getDeviceCat() {
        return deviceCat;
    }

    public void setDeviceCat(Integer deviceCat) {
        this.deviceCat = deviceCat;
    }

    public Integer getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(Integer isDelete) {
        this.isDelete = isDelete;
    }
}
