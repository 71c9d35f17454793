/*
 * Exposes BaseMapper's generic CRUD for search history rows; declares no methods of its own.
 */
package com.miratia.szcp.mapper.mall;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.miratia.szcp.entity.mall.SearchHistory;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface SearchHistoryMapper extends BaseMapper<SearchHistory> {
}
