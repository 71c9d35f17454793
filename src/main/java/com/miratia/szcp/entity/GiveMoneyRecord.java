package com.miratia.szcp.entity;

import lombok.Data;
import lombok.NoArgsConstructor;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Money an admin gave to an app user (t_give_money_record).
 */
@Data
@NoArgsConstructor
public class GiveMoneyRecord {
    private Integer id;
    private Integer adminId;
    private Integer userId;
    private BigDecimal money;
    private Date createTime;

    public GiveMoneyRecord(Integer adminId, Integer userId, BigDecimal money) {
        this.adminId = adminId;
        this.userId = userId;
        this.money = money;
        this.createTime = new Date();
    }
}
