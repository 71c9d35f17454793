package com.miratia.szcp.entity;

import lombok.Data;

import java.math.BigDecimal;

/**
 * Money an admin gave to an app user (t_give_money_record).
 */
@Data
public class GiveMoneyRecord {
    private Integer adminId;
    private Integer userId;
    private BigDecimal money;

    public GiveMoneyRecord(Integer adminId, Integer userId, BigDecimal money) {
        this.adminId = adminId;
        this.userId = userId;
        this.money = money;
    }
}
