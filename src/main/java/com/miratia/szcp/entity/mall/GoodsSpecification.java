/*
 * Row of goods_specification that pairs one specification name with one value for the goods given
 * by goodsId, so a goods with several options holds several rows.
 */
package com.miratia.szcp.entity.mall;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.util.Date;

/**
 * 商品规格
 */
@Data
@TableName("goods_specification")
public class GoodsSpecification {
    @TableId(type = IdType.AUTO)
    private Integer id;
    private Integer goodsId;
    private String specification;
    private String value;
    private Date addTime;
    private Date updateTime;
    private Boolean deleted;
}
