/*
 * Finds goods products while ignoring soft-deleted rows and passes stock changes straight to
 * GoodsProductMapper.
 */
package com.miratia.szcp.service.mall.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.miratia.szcp.entity.mall.GoodsProduct;
import com.miratia.szcp.mapper.mall.GoodsProductMapper;
import com.miratia.szcp.service.mall.GoodsProductService;

import org.springframework.stereotype.Service;

@Service
public class GoodsProductServiceImpl extends ServiceImpl<GoodsProductMapper, GoodsProduct> implements GoodsProductService {
    /**
     * Returns null when the id is unknown or the row is marked deleted.
     */
    @Override
    public GoodsProduct findById(Integer id) {
        QueryWrapper<GoodsProduct> goodsProductQueryWrapper = new QueryWrapper<>();
        goodsProductQueryWrapper.lambda().eq(GoodsProduct::getId, id).eq(GoodsProduct::getDeleted, false);
        return baseMapper.selectOne(goodsProductQueryWrapper);
    }

    /**
     * Delegates to the mapper's own stock statement and returns its int result unchanged; this
     * method itself checks nothing about num or current stock.
     */
    @Override
    public int reduceStock(Integer id, Short num) {
        return baseMapper.reduceStock(id, num);
    }

    @Override
    public int addStock(Integer id, Short num) {
        return  baseMapper.addStock(id, num);
    }
}
