package com.miratia.szcp.entity;

import lombok.Data;

/**
 * 设备消息指令 (t_command). Nothing reads or writes its fields yet; only the key is kept.
 */
@Data
public class TCommand {
    private Integer id;
}
