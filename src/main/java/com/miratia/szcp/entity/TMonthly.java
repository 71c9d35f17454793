/*
 * Holds a user's current monthly pass, with durations in minutes and a power band. isAvailable
 * checks the expiry and the remaining time, and isPowerExceeded compares a display-only charging
 * power against powerUpper.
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
 * 用户当前包月（每个用户一行），时长单位均为分钟
 */
@Data
@TableName("t_monthly")
public class TMonthly {
    @TableId(type = IdType.AUTO)
    private Integer id;
    private Integer userId;
    private Integer contentId;      // 包月方案id
    private Integer networkDotId;   // 购买网点
    private Date startTime;
    private Date endTime;
    private Long time;              // 包月总时长（分钟）
    private Long usedTime;          // 已使用时长（分钟）
    private Long dailyTime;         // 每日限免时长（分钟），为空不限
    private Integer powerLower;
    private Integer powerUpper;
    private BigDecimal price;
    private Date createTime;
    private Date updateTime;

    /** 用户充电功率，仅用于展示 */
    @TableField(exist = false)
    private Integer userChargingPower;

    /** 未过期且仍有剩余时长 */
    public boolean isAvailable() {
        // A null endTime or time makes the pass unavailable, and a null usedTime counts as 0. With
        // time 600, usedTime 599 is available and 600 is not. dailyTime is not checked here.
        return endTime != null && new Date().before(endTime) && time != null
                && (usedTime == null ? 0L : usedTime) < time;
    }

    /** 用户充电功率超出包月功率上限（任一为空视为未超出） */
    public boolean isPowerExceeded() {
        // Power 600 against powerUpper 500 is exceeded; equal values are not, because the
        // comparison is strict.
        return userChargingPower != null && powerUpper != null && userChargingPower > powerUpper;
    }
}
