/*
 * Row of goods_attribute tied to one goods by goodsId, with an auto-increment key, add and update
 * times and a deleted flag; Lombok @Data supplies the accessors.
 */
package com.miratia.szcp.entity.mall;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.util.Date;

/**
 * 商品参数
 */
@Data
@TableName("goods_attribute")
public class GoodsAttribute {
    @TableId(type = IdType.AUTO)
    private Integer id;
    private Integer goodsId;
    private Date addTime;
    private Date updateTime;
    private Boolean deleted;
}
