/*
 * Exposes BaseMapper's generic CRUD for coupon-user rows; declares no methods of its own.
 */
package com.miratia.szcp.mapper.mall;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.miratia.szcp.entity.mall.CouponUser;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface CouponUserMapper extends BaseMapper<CouponUser> {
}
