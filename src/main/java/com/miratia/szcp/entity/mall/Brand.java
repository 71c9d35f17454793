package com.miratia.szcp.entity.mall;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 品牌商. desc is a reserved word, so its column is quoted.
 */
@Data
@TableName("brand")
public class Brand {
    @TableId(type = IdType.AUTO)
    private Integer id;
    private String name;
    @TableField("`desc`")
    private String desc;
    private String picUrl;
    private BigDecimal floorPrice;
    private Date addTime;
    private Date updateTime;
    private Boolean deleted;

    /** Columns that the selective mapper statements may name. */
    public enum Column {
        id, name, desc, picUrl, floorPrice
    }
}
