package com.miratia.szcp.entity.mall;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * 商城系统配置. No field but the key and the deleted flag is read or written by the code yet.
 */
@Data
@TableName("mall_system")
public class MallSystem {
    @TableId(type = IdType.AUTO)
    private Integer id;
    private Boolean deleted;
}
