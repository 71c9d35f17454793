/*
 * Holds one settlement row of t_monthly_settlement per network dot and month. The row records
 * income, the deducted electricity and building amounts, and the profit split between the admin
 * and two agents. Lombok generates the accessors. The three name fields are not mapped, so they
 * must be set separately.
 */
package com.miratia.szcp.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.math.BigDecimal;
import java.util.Date;

@Data
@NoArgsConstructor
@TableName("t_monthly_settlement")
public class MonthlySettlement {
    /**
     * The database assigns the id on insert, so it stays null before that.
     */
    @TableId(type = IdType.AUTO)
    private Integer id;
    private Integer networkDotId;
    private String month;
    private BigDecimal income;
    private BigDecimal deductedElectricity;
    private BigDecimal deductedBuilding;
    private BigDecimal adminProfit;
    private BigDecimal firstAgentProfit;
    private BigDecimal secondAgentProfit;
    private Integer firstAgentId;
    private Integer secondAgentId;
    private Date createTime;

    /**
     * Excluded from table mapping, so inserts and selects ignore it.
     */
    @TableField(exist = false)
    private String networkDotName;
    @TableField(exist = false)
    private String firstAgentName;
    @TableField(exist = false)
    private String secondAgentName;

    /**
     * Starts every deduction and profit at zero rather than null, so BigDecimal arithmetic on them
     * works. The id and both agent ids stay null.
     */
    public MonthlySettlement(Integer networkDotId, String month, BigDecimal income) {
        this.networkDotId = networkDotId;
        this.month = month;
        this.income = income;
        this.deductedElectricity = BigDecimal.ZERO;
        this.deductedBuilding = BigDecimal.ZERO;
        this.adminProfit = BigDecimal.ZERO;
        this.firstAgentProfit = BigDecimal.ZERO;
        this.secondAgentProfit = BigDecimal.ZERO;
        this.createTime = new Date();
    }
}
