/*
 * Exposes BaseMapper's generic CRUD for mall system rows; declares no methods of its own.
 */
package com.miratia.szcp.mapper.mall;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.miratia.szcp.entity.mall.MallSystem;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface MallSystemMapper extends BaseMapper<MallSystem> {
}
