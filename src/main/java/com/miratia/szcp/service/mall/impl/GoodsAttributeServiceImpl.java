/*
 * Reads and soft-deletes the attribute rows of one goods item through GoodsAttributeMapper,
 * matching on the raw column names goods_id and deleted.
 */
package com.miratia.szcp.service.mall.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.miratia.szcp.entity.mall.GoodsAttribute;
import com.miratia.szcp.mapper.mall.GoodsAttributeMapper;
import com.miratia.szcp.service.mall.GoodsAttributeService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class GoodsAttributeServiceImpl extends ServiceImpl<GoodsAttributeMapper,GoodsAttribute> implements GoodsAttributeService {
    @Autowired
    private GoodsAttributeMapper goodsAttributeMapper ;

    /**
     * Returns only rows whose deleted flag is false; an unknown goods id gives an empty list.
     */
    @Override
    public List<GoodsAttribute> queryByGid(Integer goodsId) {
        QueryWrapper<GoodsAttribute> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("goods_id",goodsId).eq("deleted",false);
        return goodsAttributeMapper.selectList(queryWrapper);
    }

    /**
     * Sets deleted to true on every row with this goods_id, already deleted ones included, and
     * removes nothing, so a later queryByGid for it returns an empty list.
     */
    @Override
    public void deleteByGid(Integer gid) {
        GoodsAttribute goodsAttribute =  new GoodsAttribute();
        goodsAttribute.setDeleted(true);
        // soft-delete every attribute of the given goods
        goodsAttributeMapper.update(goodsAttribute, new QueryWrapper<GoodsAttribute>().eq("goods_id", gid));
    }
}
