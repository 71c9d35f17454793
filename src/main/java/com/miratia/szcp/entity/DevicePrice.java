package com.miratia.szcp.entity;

import lombok.Data;

import java.util.Date;
import java.util.List;

/**
 * 收费方案 (t_device_price) with its tiers.
 */
@Data
public class DevicePrice {
    private Integer id;
    private String feeName;
    private Integer priceType;          //0时间 1电量 2功率 3计量
    private Integer adminUserId;
    private Integer realTimeCharging;   //0按分钟 1按半小时
    private Integer isServiceFee;
    private Integer status;
    private Date createTime;
    private List<PriceContent> priceContentList;
}
