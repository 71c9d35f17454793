package com.miratia.szcp.entity.mall;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 商品货品: a sellable variant of a goods, with its price, picture and stock (column number).
 */
@Data
@TableName("goods_product")
public class GoodsProduct {
    @TableId(type = IdType.AUTO)
    private Integer id;
    private Integer goodsId;
    private BigDecimal price;
    private Integer number;         //库存
    private String url;             //货品图片
    private Date addTime;
    private Date updateTime;
    private Boolean deleted;
}
