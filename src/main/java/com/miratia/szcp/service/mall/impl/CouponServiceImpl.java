/*
 * Validates a coupon against a user's held copy and cart, and serves paged admin listings of
 * coupons and of the users holding one. checkCoupon loads the coupon, resolves the user's
 * CouponUser row through couponUserService, then checks the validity window, goods scope, status
 * and minimum spend in that order, returning null at the first failed step. Category-scoped
 * coupons call goodsService once per cart line to find each goods' category. The list methods add
 * optional filters to a QueryWrapper and page through MyBatis-Plus, wrapping the page in
 * Result.ok.
 */
package com.miratia.szcp.service.mall.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.miratia.szcp.entity.DbAdminUser;
import com.miratia.szcp.entity.mall.Cart;
import com.miratia.szcp.entity.mall.Coupon;
import com.miratia.szcp.entity.mall.CouponUser;
import com.miratia.szcp.entityVo.QueryRequest;
import com.miratia.szcp.mapper.mall.CouponMapper;
import com.miratia.szcp.service.mall.CouponService;
import com.miratia.szcp.service.mall.CouponUserService;
import com.miratia.szcp.service.mall.GoodsService;
import com.miratia.szcp.utils.DateUtil;
import com.miratia.szcp.utils.Result;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CouponServiceImpl extends ServiceImpl<CouponMapper, Coupon> implements CouponService {

    @Autowired
    private CouponUserService couponUserService;
    @Autowired
    private GoodsService goodsService;

    /**
     * Returns the coupon only when every check passes and null otherwise, so callers cannot tell
     * which check failed. The coupon must be undeleted and belong to busId, so a coupon id from
     * another business yields null.
     */
    @Override
    public Coupon checkCoupon(Integer userId, Integer couponId, Integer userCouponId, BigDecimal checkedGoodsPrice,Integer busId, List<Cart> cartList) {
        QueryWrapper<Coupon> couponQueryWrapper = new QueryWrapper<>();
        couponQueryWrapper.lambda().eq(Coupon::getDeleted, false).eq(Coupon::getId, couponId).eq(Coupon::getBusId,busId);
        Coupon coupon = baseMapper.selectOne(couponQueryWrapper);
        if (coupon == null) {
            return null;
        }

        CouponUser couponUser = couponUserService.getOne(new QueryWrapper<CouponUser>()
                .lambda().eq(CouponUser::getId, userCouponId)
                        .eq(CouponUser::getUserId, userId)
                        .eq(CouponUser::getDeleted, false));
        // If no row matches this user-coupon id for this user, the check falls back to the user's
        // most recently added undeleted row for the coupon. LIMIT 1 keeps getOne to a single row.
        if (couponUser == null) {
            couponUser = couponUserService.getOne(new QueryWrapper<CouponUser>()
                    .lambda().eq(CouponUser::getUserId, userId)
                            .eq(CouponUser::getCouponId, couponId)
                            .eq(CouponUser::getDeleted, false)
                            .orderByDesc(CouponUser::getAddTime)
                            .last("LIMIT 1"));
        } else {
            // A row found by its own id must point at the requested coupon; if it names a
            // different coupon the check fails instead of falling back.
            if (!couponId.equals(couponUser.getCouponId())) {
                return null;
            }
        }
        // Null here means neither the id lookup nor the fallback found an undeleted row, so the
        // user holds no copy of this coupon.
        if (couponUser == null) {
            return null;
        }

        Short timeType = coupon.getTimeType();
        Short days = coupon.getDays();
        LocalDateTime now = LocalDateTime.now();
        // Time type 1 is a fixed window that admits both ends, since only isBefore and isAfter
        // reject. Time type 0 counts days from when the user received it: added at noon on day 1
        // with days 7, it stays valid until noon on day 8. Any other value fails.
        if (timeType == 1) {
            if (now.isBefore(DateUtil.dateToLocalDateTime(coupon.getStartTime())) || now.isAfter(DateUtil.dateToLocalDateTime(coupon.getEndTime()))) {
                return null;
            }
        } else if (timeType == 0) {
            LocalDateTime expired = couponUser.getAddTime().plusDays(days);
            if (now.isAfter(expired)) {
                return null;
            }
        } else {
            return null;
        }

        // 检查订单是否符合优惠券满减等其他条件
        Map<Integer, List<Cart>> cartMap = new HashMap<>();
        // Copied into an ArrayList because retainAll below removes elements, which the fixed-size
        // list from Arrays.asList would reject.
        List<Integer> goodsValueList = new ArrayList<>(Arrays.asList(coupon.getGoodsValue()));
        Short goodsType = coupon.getGoodsType();
        // Type 2 keys cart lines by goods id, type 1 by category id, and lines sharing a key share
        // one list. Other goods types skip this scope check entirely.
        if (goodsType == 1 || goodsType == 2) {
            // 找出指定种类或商品的商品
            for (Cart cart : cartList) {
                Integer key = goodsType == 2 ? cart.getGoodsId() : goodsService.findById(cart.getGoodsId()).getCategoryId();
                List<Cart> carts = cartMap.get(key);
                if (carts == null) {
                    carts = new LinkedList<>();
                }
                carts.add(cart);
                cartMap.put(key, carts);
            }
            // 比较优惠券指定的和用户购物车里的参加优惠的商品(种类或商品)是否重合
            goodsValueList.retainAll(cartMap.keySet());
            // Sums price times number over lines whose key the coupon lists: lines of 2×30 and
            // 1×50 in scope give 110, which passes a min of 100 but fails 120.
            BigDecimal total = new BigDecimal(0);
            // 计算这些商品的总价
            for (Integer goodsId : goodsValueList) {
                List<Cart> carts = cartMap.get(goodsId);
                for (Cart cart : carts) {
                    total = total.add(cart.getPrice().multiply(new BigDecimal(cart.getNumber())));
                }
            }
            // 是否达到优惠券满减金额
            if (total.compareTo(coupon.getMin()) == -1) {
                return null;
            }
        }
        // 检查优惠券是否正常
        Short status = coupon.getStatus();
        if (status != 0) {
            return null;
        }
        // 检查商品是否符合优惠券满减金额
        if (checkedGoodsPrice.compareTo(coupon.getMin()) == -1) {
            return null;
        }
        // 是否满足
        return coupon;
    }

    /**
     * Pages coupons with optional filters: name as a substring match, skipped when null or empty,
     * and type and status by equality. Role 2 also limits rows to one fixed business id; other
     * roles add no business filter.
     */
    @Override
    public Result list(DbAdminUser user, String name, Short type, Short status, QueryRequest queryRequest) {
        QueryWrapper<Coupon> queryWrapper = new QueryWrapper<>();
        if (user.getRoleId()==1){

        }else if (user.getRoleId()==2){
            queryWrapper.lambda().eq(Coupon::getBusId,34);
        }
        if (!StringUtils.isEmpty(name)) {
            queryWrapper.lambda().like(Coupon::getName, name);
        }
        if (type != null) {
            queryWrapper.lambda().eq(Coupon::getType, type);
        }
        if (status != null) {
            queryWrapper.lambda().eq(Coupon::getStatus, status);
        }
        Page<Coupon> page = new Page<>(queryRequest.getPageNum(), queryRequest.getPageSize());
        IPage<Coupon> iPage = baseMapper.selectPage(page, queryWrapper);

        return Result.ok(iPage);
    }

    /**
     * Pages the CouponUser rows of one coupon, optionally narrowed to a user and a status, with no
     * role or business filter.
     */
    @Override
    public Result userCouponlist(Integer couponId, Long userId, Short status, QueryRequest queryRequest) {
        QueryWrapper<CouponUser> queryWrapper = new QueryWrapper<>();
        queryWrapper.lambda().eq(CouponUser::getCouponId, couponId);
        if (userId != null) {
            queryWrapper.lambda().eq(CouponUser::getUserId, userId);
        }
        if (status != null) {
            queryWrapper.lambda().eq(CouponUser::getStatus, status);
        }
        Page<CouponUser> page = new Page<>(queryRequest.getPageNum(), queryRequest.getPageSize());
        IPage<CouponUser> iPage = couponUserService.page(page,queryWrapper);
        return Result.ok(iPage);
    }

}
