package com.miratia.szcp.entity.mall;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * 商城系统配置. Only the key and the deleted flag are mapped.
 */
@Data
@TableName("mall_system")
public class MallSystem {
    @TableId(type = IdType.AUTO)
    private Integer id;
    private Boolean deleted;
}
