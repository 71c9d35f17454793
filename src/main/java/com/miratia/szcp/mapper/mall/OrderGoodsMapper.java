/*
 * Exposes BaseMapper's generic CRUD for order goods rows; declares no methods of its own.
 */
package com.miratia.szcp.mapper.mall;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.miratia.szcp.entity.mall.OrderGoods;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface OrderGoodsMapper extends BaseMapper<OrderGoods> {
}
