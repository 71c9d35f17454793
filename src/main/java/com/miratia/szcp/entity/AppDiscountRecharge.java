/*
 * Holds one discount recharge plan row: its recharge and gift amounts, its validity dates and a
 * soft-delete flag.
 */
package com.miratia.szcp.entity;

import lombok.Data;

import java.util.Date;

/**
 * 优惠充值方案 (t_app_discount_recharge).
 */
@Data
public class AppDiscountRecharge {
    private Integer id;
    private Integer adminId;
    private Double rechargeAmount;  //充值金额
    private Double giftAmount;      //赠送金额
    private Date startDate;
    private Date endDate;
    private Integer isDelete;
    private Date createTime;
}
