/*
 * Defines a warranty product an admin sells: the fee buys a number of months of cover plus
 * giveMonths free, with a soft-delete flag.
 */
package com.miratia.szcp.entity;

import lombok.Data;

import java.util.Date;

/**
 * 质保服务设置 (t_insurance_charge).
 */
@Data
public class InsuranceCharge {
    private Integer id;
    private String name;
    private Integer type;
    private Integer months;         //质保月数
    private Integer giveMonths;     //赠送月数
    private Double fee;             //价格
    private Integer adminId;
    private Integer isDelete;
    private Date createTime;
}
