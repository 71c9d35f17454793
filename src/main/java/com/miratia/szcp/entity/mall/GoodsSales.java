/*
 * One row of goods_sales per goods, holding its sales total in salesSum, with an auto-increment
 * key and a deleted flag; Lombok @Data supplies the accessors.
 */
package com.miratia.szcp.entity.mall;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * 商品销量. The goods column is good_id (not goods_id).
 */
@Data
@TableName("goods_sales")
public class GoodsSales {
    @TableId(type = IdType.AUTO)
    private Integer id;
    private Integer goodId;
    private Integer salesSum;
    private Boolean deleted;
}
