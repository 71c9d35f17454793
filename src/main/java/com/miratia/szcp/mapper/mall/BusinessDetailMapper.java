/*
 * Gives business detail rows the generic CRUD of MyBatis-Plus BaseMapper, adding no methods of its
 * own.
 */
package com.miratia.szcp.mapper.mall;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.miratia.szcp.entity.mall.BusinessDetail;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface BusinessDetailMapper extends BaseMapper<BusinessDetail> {
}
