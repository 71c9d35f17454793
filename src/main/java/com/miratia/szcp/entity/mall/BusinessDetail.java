package com.miratia.szcp.entity.mall;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * 商家详情
 * Only the key and the deleted flag are mapped.
 */
@Data
@TableName("business_detail")
public class BusinessDetail {
    @TableId(type = IdType.AUTO)
    private Integer id;
    private Boolean deleted;
}
