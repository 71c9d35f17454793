/*
 * Exposes BaseMapper's generic CRUD for goods sales rows; declares no methods of its own.
 */
package com.miratia.szcp.mapper.mall;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.miratia.szcp.entity.mall.GoodsSales;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface GoodsSalesMapper extends BaseMapper<GoodsSales> {
}
