package com.miratia.szcp.entity.mall;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.extension.handlers.JacksonTypeHandler;
import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 优惠券. goodsValue is stored as a JSON array of goods or category ids, e.g. [1,2].
 */
@Data
@TableName(value = "coupon", autoResultMap = true)
public class Coupon {
    @TableId(type = IdType.AUTO)
    private Integer id;
    private String name;
    private Short type;
    private Short status;           //0 正常
    private Short goodsType;        //0 全部商品, 1 指定分类, 2 指定商品
    @TableField(typeHandler = JacksonTypeHandler.class)
    private Integer[] goodsValue;
    private BigDecimal min;         //满减门槛
    private Short timeType;         //0 领券后 days 天内有效, 1 固定起止时间
    private Short days;
    private Date startTime;
    private Date endTime;
    private Integer busId;
    private Boolean deleted;
}
