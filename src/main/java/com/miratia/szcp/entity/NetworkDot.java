package com.miratia.szcp.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * Charging site (t_network_dot). adminId is the owning admin/agent ("dealer").
 */
@Data
@TableName("t_network_dot")
public class NetworkDot {
    @TableId(type = IdType.AUTO)
    private Integer id;
    private Integer adminId;
    private String networkName;
    private String networkProvince;
    private String networkAddress;
    private String networkLongitude;
    private String networkLatitude;
    private Integer hasMonthCard;
    /** comma-separated TMonthlyContent ids */
    private String monthlyContentIds;
    private Integer annualPlanId;
    /** every Nth order at the dot is a lottery draw */
    private Integer drawNumber;
    private Double minimumPrice;
    private Integer discountRechargeId;
    private Double electricPrice;
    private Integer electricFeeType;
    /** null or 1 = service fee billed by time */
    private Integer serviceFeeType;
    /** 0 = live, 1 = deleted */
    private Integer isDelete;
}
