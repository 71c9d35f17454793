/*
 * CouponUser service exposing only generic MyBatis-Plus IService operations.
 */
package com.miratia.szcp.service.mall;

import com.baomidou.mybatisplus.extension.service.IService;
import com.miratia.szcp.entity.mall.CouponUser;

public interface CouponUserService extends IService<CouponUser> {
}
