/*
 * Links a user to a Coupon they received, by couponId, with its use status, receive time and
 * soft-delete flag.
 */
package com.miratia.szcp.entity.mall;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.time.LocalDateTime;

/**
 * 用户领取的优惠券
 */
@Data
@TableName("coupon_user")
public class CouponUser {
    @TableId(type = IdType.AUTO)
    private Integer id;
    private Integer userId;
    private Integer couponId;
    /**
     * This is the state of this user's copy, separate from Coupon.status, which applies to the
     * coupon itself.
     */
    private Short status;
    private LocalDateTime addTime;
    private Boolean deleted;
}
