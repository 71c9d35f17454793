package com.miratia.szcp.entityVo.dto;

import lombok.Data;

/**
 * 商品搜索条件, bound as "good" in GoodsMapper.searchgoods (good.name, good.categoryId, ...).
 * A null field adds no condition.
 */
@Data
public class GoodsDto {
    private String name;            //商品名, 模糊匹配
    private Integer categoryId;
    private Integer brandId;
    private Integer busId;          //商家id
}
