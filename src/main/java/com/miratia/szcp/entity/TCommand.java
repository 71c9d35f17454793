package com.miratia.szcp.entity;

import lombok.Data;

/**
 * 设备消息指令 (t_command). Only the key is mapped.
 */
@Data
public class TCommand {
    private Integer id;
}
