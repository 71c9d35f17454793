package com.miratia.szcp.entity.mall;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * 订单商品: one line of a mall order, holding the product and how many were taken from stock.
 */
@Data
@TableName("order_goods")
public class OrderGoods {
    @TableId(type = IdType.AUTO)
    private Integer id;
    private Integer orderId;
    private Integer productId;
    private Short number;
    private Boolean deleted;
}
