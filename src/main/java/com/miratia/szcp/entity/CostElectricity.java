/*
 * Holds one month's electricity cost for a network dot, together with the part already deducted
 * and a soft-delete flag.
 */
package com.miratia.szcp.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 电费成本（每网点每月一行）
 */
@Data
@TableName("t_cost_electricity")
public class CostElectricity {
    @TableId(type = IdType.AUTO)
    private Integer id;
    private Integer adminId;
    private Integer networkDotId;
    /**
     * Stored as text in yyyy-MM form, so string order matches time order.
     */
    private String month;               // yyyy-MM
    private BigDecimal cost;            // 电费
    private BigDecimal deductedAmount;  // 已抵扣金额
    private Integer isDelete;
    private Date createTime;
    private Date updateTime;

    /**
     * Filled in for display only; exist = false means no column is read or written.
     */
    @TableField(exist = false)
    private String networkDotName;
}
