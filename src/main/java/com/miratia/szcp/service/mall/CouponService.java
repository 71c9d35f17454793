/*
 * Declares coupon operations beyond IService CRUD. One method validates a coupon, or a coupon a
 * user holds, against an order price, a business id and the cart lines. Two others return
 * Result-wrapped listings: coupons filtered for an admin user, and per-user coupon records.
 */
package com.miratia.szcp.service.mall;

import com.baomidou.mybatisplus.extension.service.IService;
import com.miratia.szcp.entity.DbAdminUser;
import com.miratia.szcp.entity.mall.Cart;
import com.miratia.szcp.entity.mall.Coupon;
import com.miratia.szcp.entityVo.QueryRequest;
import com.miratia.szcp.utils.Result;

import java.math.BigDecimal;
import java.util.List;

public interface CouponService extends IService<Coupon> {
    /**
     * 检测优惠券
     */
    Coupon checkCoupon(Integer userId, Integer couponId, Integer userCouponId, BigDecimal price, Integer busId,List<Cart> cartList);

    Result list(DbAdminUser adminUser, String name, Short type, Short status, QueryRequest query);

    Result userCouponlist(Integer couponId, Long userId, Short status, QueryRequest query);
}
