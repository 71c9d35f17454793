/*
 * Flat row with no logic for the device management list: one object carries the device's own
 * columns, its network dot and the agents at three levels, so the list needs no nested objects;
 * Lombok @Data supplies the accessors.
 */
package com.miratia.szcp.entityVo;

import lombok.Data;

import java.util.Date;

/**
 * 设备管理列表行：设备字段 + 网点名称/地址 + 各级代理商名称（只做序列化输出）
 */
@Data
public class DeviceManage {
    private Integer id;
    private String deviceCode;
    private String deviceImei;
    /**
     * deviceTypeId is a String while the other ids here are Integer, so code comparing it with a
     * numeric id must convert it first.
     */
    private String deviceTypeId;
    private String deviceTypeName;
    private String deviceVersion;
    private String deviceSignal;
    private String deviceTemperature;
    private String deviceTotalPower;
    private Double deviceElectricity;
    private Integer deviceStatus;         //1：在线，0：离线，2：故障
    private Integer activateStatus;
    private Integer allocationStatus;     //0 新录入，1 已分配，2 入库，3 未分配网点
    private Integer operationState;
    private Integer deviceChargePattern;
    private Integer devicePriceId;
    private Integer priceType;
    private Integer portCount;
    private Integer networkDotId;
    private String networkName;
    private String networkAddress;
    private String region;
    /**
     * The agents come as three id and name pairs, first to third level, under the same names as
     * the firstAgentId, secondAgentId and thirdAgentId keys read by canActForAgentsOf.
     */
    private Integer firstAgentId;
    private String firstAgentName;
    private Integer secondAgentId;
    private String secondAgentName;
    private Integer thirdAgentId;
    private String thirdAgentName;
    /**
     * These flags are Integer, not Boolean, so they carry whatever number the query returns, and
     * any of them may be null.
     */
    private Integer hasMonthCard;
    private Integer hasAnnualCard;
    private Integer isRefund;
    private Double minimumPrice;
    private Integer isElectricityCharge;
    private Integer isFullStop;
    private Integer voiceEnable;
    private String simNu;
    private Date simActivateTime;
    private Date createTime;
    private Date activateTime;
}
