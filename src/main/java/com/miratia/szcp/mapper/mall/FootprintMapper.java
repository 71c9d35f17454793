/*
 * Exposes BaseMapper's generic CRUD for footprint rows; declares no methods of its own.
 */
package com.miratia.szcp.mapper.mall;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.miratia.szcp.entity.mall.Footprint;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface FootprintMapper extends BaseMapper<Footprint> {
}
