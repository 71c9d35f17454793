/*
 * Records one annual plan purchase by a user at a network dot, with the period bought and the
 * hours it grants.
 */
package com.miratia.szcp.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Date;

/**
 * 包年购买记录
 */
@Data
@NoArgsConstructor
@TableName("t_annual_order")
public class TAnnualOrder {
    @TableId(type = IdType.AUTO)
    private Integer id;
    private Integer planId;
    private Integer userId;
    private Date startTime;
    private Date endTime;
    /**
     * This is in hours, while TAnnualUser counts minutes, so it must be multiplied by 60 to
     * compare: 100 hours is 6000 minutes.
     */
    private Integer chargeHour;     // 购买时长（小时）
    private Integer networkDotId;

    public TAnnualOrder(Integer planId, Integer userId, Date startTime, Date endTime, Integer chargeHour, Integer networkDotId) {
        this.planId = planId;
        this.userId = userId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.chargeHour = chargeHour;
        this.networkDotId = networkDotId;
    }
}
