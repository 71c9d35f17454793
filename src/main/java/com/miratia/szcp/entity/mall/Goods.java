/*
 * Holds one mall goods listing: its links to a category and a brand, its display images, its sale
 * flags, the retail price and the owning business.
 */
package com.miratia.szcp.entity.mall;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 商品
 */
@Data
@TableName("goods")
public class Goods {
    @TableId(type = IdType.AUTO)
    private Integer id;
    private String goodsSn;
    private String name;
    /**
     * Coupon.goodsValue can name either this categoryId or the goods id, depending on
     * Coupon.goodsType.
     */
    private Integer categoryId;
    private Integer brandId;
    private String keywords;
    private String picUrl;
    private String shareUrl;        //分享图
    private Boolean isNew;
    private Boolean isHot;
    private Boolean isOnSale;
    private BigDecimal retailPrice; //零售价: 货品最低价
    private Integer busId;          //商家(管理员)id
    private Date addTime;
    private Boolean deleted;
}
