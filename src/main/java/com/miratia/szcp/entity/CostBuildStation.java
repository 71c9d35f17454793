/*
 * Tracks a network dot's station build cost and how much of it has been deducted so far;
 * getSurplusCost gives the remainder.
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
 * 建站成本
 */
@Data
@TableName("t_cost_build_station")
public class CostBuildStation {
    @TableId(type = IdType.AUTO)
    private Integer id;
    private Integer adminId;
    private Integer networkDotId;
    private BigDecimal cost;            // 建站总成本
    private BigDecimal deductedAmount;  // 已抵扣金额
    private Integer isDelete;
    private Date createTime;
    private Date updateTime;

    /**
     * Filled in for display only; exist = false keeps MyBatis-Plus from reading or writing a
     * column for it.
     */
    @TableField(exist = false)
    private String networkDotName;

    /** 剩余未抵扣建站成本 = 总成本 - 已抵扣金额 */
    public BigDecimal getSurplusCost() {
        // Null amounts count as zero. Cost 1000 with deductedAmount null gives 1000, and cost 1000
        // with 1200 deducted gives -200, because nothing clamps the result at zero.
        return (cost == null ? BigDecimal.ZERO : cost).subtract(deductedAmount == null ? BigDecimal.ZERO : deductedAmount);
    }
}
