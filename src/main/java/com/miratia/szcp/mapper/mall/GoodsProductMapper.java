/*
 * Goods product mapper: BaseMapper CRUD, a selective insert, and stock adjustment by product id.
 */
package com.miratia.szcp.mapper.mall;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.miratia.szcp.entity.mall.GoodsProduct;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface GoodsProductMapper extends BaseMapper<GoodsProduct> {
    int insertSelective(GoodsProduct record);

    /**
     * The change is a Short, so a quantity above 32767 cannot be passed; the SQL reads it as num.
     */
    int addStock(@Param("id") Integer id, @Param("num") Short num);

    int reduceStock(@Param("id") Integer id, @Param("num") Short num);
}
