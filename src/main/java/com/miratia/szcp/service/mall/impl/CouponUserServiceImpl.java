/*
 * Exposes the generic MyBatis-Plus CRUD and query methods for CouponUser rows; CouponServiceImpl
 * uses it to look up and page user-held coupons.
 */
package com.miratia.szcp.service.mall.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.miratia.szcp.entity.mall.CouponUser;
import com.miratia.szcp.mapper.mall.CouponUserMapper;
import com.miratia.szcp.service.mall.CouponUserService;

import org.springframework.stereotype.Service;

@Service
public class CouponUserServiceImpl extends ServiceImpl<CouponUserMapper, CouponUser> implements CouponUserService {

}
