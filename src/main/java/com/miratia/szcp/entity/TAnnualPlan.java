/*
 * Defines an annual plan created by an admin: total hours, optional daily caps on hours and
 * energy, and the discounted price.
 */
package com.miratia.szcp.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.math.BigDecimal;

/**
 * 包年方案（优惠套餐）
 */
@Data
@TableName("t_annual_plan")
public class TAnnualPlan {
    @TableId(type = IdType.AUTO)
    private Integer id;
    private Integer adminId;                // 创建者ID
    private Integer chargeHour;             // 总时长（小时）
    /**
     * Null means no daily limit; TAnnualUser keeps the same rule in minutes as dailyMinute.
     */
    private Integer dailyHour;              // 每日时长（小时），为空不限
    private Integer dailyDegree;            // 每日度数，为空不限
    private BigDecimal preferentialPrice;   // 优惠金额
}
