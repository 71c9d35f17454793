/*
 * Request body that carries a goods together with its specification, attribute and product rows,
 * so GoodsService.create and update can take them as one object.
 */
package com.miratia.szcp.entityVo.dto;

import com.miratia.szcp.entity.mall.Goods;
import com.miratia.szcp.entity.mall.GoodsAttribute;
import com.miratia.szcp.entity.mall.GoodsProduct;
import com.miratia.szcp.entity.mall.GoodsSpecification;
import lombok.Data;

/**
 * 商品及其规格、参数、货品, created or updated together.
 */
@Data
public class GoodsAllinone {
    private Goods goods;
    private GoodsSpecification[] specifications;
    private GoodsAttribute[] attributes;
    private GoodsProduct[] products;
}
