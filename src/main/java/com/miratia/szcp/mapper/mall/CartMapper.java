/*
 * Cart mapper on BaseMapper CRUD plus updateByExampleSelective, which, unlike BrandMapper's
 * method, receives only a record and no example.
 */
package com.miratia.szcp.mapper.mall;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.miratia.szcp.entity.mall.Cart;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface CartMapper extends BaseMapper<Cart> {
    int updateByExampleSelective(@Param("record") Cart record);
}
