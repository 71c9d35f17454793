/*
 * Holds a user's current annual plan balance, with every duration in minutes. isAvailable decides
 * from the end time and the remaining minutes whether the plan can still be used.
 */
package com.miratia.szcp.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.util.Date;

/**
 * 用户包年（每个用户一行），时长单位均为分钟
 */
@Data
@TableName("t_annual_user")
public class TAnnualUser {
    @TableId(type = IdType.AUTO)
    private Integer id;
    private Integer userId;
    private Integer planId;
    private Integer networkDotId;
    private Date startTime;
    private Date endTime;
    private Long totalMinute;       // 总时长（分钟）
    private Long usedMinute;        // 已使用时长（分钟）
    private Long dailyMinute;       // 每日限免时长（分钟），为空不限
    private Integer dailyDegree;     // 每日度数，为空不限
    private Date createTime;
    private Date updateTime;

    /** 未过期且仍有剩余时长 */
    public boolean isAvailable() {
        // A null endTime or totalMinute makes the plan unavailable, and a null usedMinute counts
        // as 0. With totalMinute 6000, usedMinute 6000 is unavailable and 5999 is available.
        // dailyMinute is not checked here.
        return endTime != null && new Date().before(endTime) && totalMinute != null
                && (usedMinute == null ? 0L : usedMinute) < totalMinute;
    }
}
