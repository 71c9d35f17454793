/*
 * Records one monthly pass purchase by a user at a network dot, with its period, the minutes
 * bought and the price.
 */
package com.miratia.szcp.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 包月购买记录
 */
@Data
@NoArgsConstructor
@TableName("t_monthly_order")
public class TMonthlyOrder {
    @TableId(type = IdType.AUTO)
    private Integer id;
    private Integer contentId;
    private Integer userId;
    private Integer networkDotId;
    private Date startTime;
    private Date endTime;
    /**
     * This is in minutes, the same unit as TMonthly.time and usedTime.
     */
    private Long time;              // 购买时长（分钟）
    private BigDecimal price;
    private Date createTime;

    /**
     * Takes every field except id and price, so price stays null unless set later. createTime
     * comes from the caller, not the clock. The argument order differs from the field order:
     * networkDotId comes after time.
     */
    public TMonthlyOrder(Integer contentId, Integer userId, Date startTime, Date endTime, Long time,
                         Integer networkDotId, Date createTime) {
        this.contentId = contentId;
        this.userId = userId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.time = time;
        this.networkDotId = networkDotId;
        this.createTime = createTime;
    }
}
