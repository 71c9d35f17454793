package com.miratia.szcp.entity.mall;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * 用户浏览足迹
 * Only the key and the deleted flag are mapped.
 */
@Data
@TableName("footprint")
public class Footprint {
    @TableId(type = IdType.AUTO)
    private Integer id;
    private Boolean deleted;
}
