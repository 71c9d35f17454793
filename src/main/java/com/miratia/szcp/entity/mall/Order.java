package com.miratia.szcp.entity.mall;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.util.Date;

/**
 * 商城订单 (not the charging order). The table is mall_order: "order" is a reserved word.
 */
@Data
@TableName("mall_order")
public class Order {
    @TableId(type = IdType.AUTO)
    private Integer id;
    private Short orderStatus;      //见 OrderUtil.STATUS_*
    private Date addTime;
    private Date endTime;           //订单关闭时间
    private Date updateTime;
    private Boolean deleted;
}
