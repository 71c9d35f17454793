/*
 * Describes a monthly package offer: its durations, price, discount, validity window and flags.
 * MyBatis-Plus maps it with an auto-increment id. Extending Model gives each instance
 * active-record methods to save and query itself. getDateRange turns the validity window into
 * display text.
 */
package com.miratia.szcp.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.extension.activerecord.Model;
import lombok.Data;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

@Data
public class TMonthlyContent extends Model<TMonthlyContent> {

    private static final long serialVersionUID = 1L;

    @TableId(value = "id", type = IdType.AUTO)
    private Integer id;
    private Integer adminId; // 创建者ID
    private Long chargeHour; // 包月时长
    private Long dailyHour; // 每日时长
    private Integer month; // 包月时间
    private BigDecimal price; // 金额
    private BigDecimal preferentialPrice; // 优惠金额
    private Date createTime; // 创建时间
    private Date startDate; // 开始时间
    private Date endDate; // 结束时间
    private Integer isOnlyOnce; // 是否只可以领取一次
    private Integer isDelete; // 是否删除
    private Integer powerLower;
    private Integer powerUpper;
    private Integer monthlyBuyCount; // 购买次数

    /**
     * Returns the fixed permanent-validity text when either bound is null, even if the other is
     * set. Otherwise it formats both dates as yyyy-MM-dd around a separator.
     */
    public String getDateRange() {
        // A new formatter is created on each call because SimpleDateFormat instances are not
        // thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return (startDate == null || endDate == null) ? "永久有效" :
                sdf.format(startDate) + "到" + sdf.format(endDate) ;
    }

}
