/*
 * Records one withdrawal request: the agent withdrawing, the admin who pays it, the amount, the
 * payment type and when it was made.
 */
package com.miratia.szcp.entity;

import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Agent withdrawal (t_withdraw_cash_record). status: 0 pending, 1 paid, 4 failed.
 */
@Data
public class WithdrawCashRecord {
    private Integer id;
    private String withdrawCode;
    private Integer withdrawAdminId;
    private Integer payAdminId;
    private BigDecimal money;
    private Integer status;
    private Integer payType;
    private Date createTime;
}
