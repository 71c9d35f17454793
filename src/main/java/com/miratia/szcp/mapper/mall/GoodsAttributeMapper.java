/*
 * Exposes BaseMapper's generic CRUD for goods attribute rows; declares no methods of its own.
 */
package com.miratia.szcp.mapper.mall;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.miratia.szcp.entity.mall.GoodsAttribute;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface GoodsAttributeMapper extends BaseMapper<GoodsAttribute> {
}
