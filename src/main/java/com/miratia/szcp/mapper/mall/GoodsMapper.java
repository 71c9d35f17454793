/*
 * Goods mapper on BaseMapper CRUD with a selective primary-key update and a paged search.
 */
package com.miratia.szcp.mapper.mall;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.miratia.szcp.entity.mall.Goods;
import com.miratia.szcp.entityVo.dto.GoodsDto;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface GoodsMapper extends BaseMapper<Goods> {
    int updateByPrimaryKeySelective(Goods record);

    /**
     * The MyBatis-Plus Page goes first and an IPage comes back, the form its pagination needs; the
     * DTO filter is bound as good.
     */
    IPage<Goods> searchgoods(Page page,@Param("good") GoodsDto goodsDto);
}
