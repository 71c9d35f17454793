/*
 * Exposes BaseMapper's generic CRUD for member address rows; declares no methods of its own.
 */
package com.miratia.szcp.mapper.mall;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.miratia.szcp.entity.mall.MemberAddress;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface MemberAddressMapper extends BaseMapper<MemberAddress> {
}
