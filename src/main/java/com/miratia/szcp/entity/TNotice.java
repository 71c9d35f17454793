package com.miratia.szcp.entity;

import lombok.Data;

/**
 * Notice or agreement (t_notice), optionally bound to one network dot.
 */
@Data
public class TNotice {
    private Integer id;
    private Integer type;
    private Integer networkDotId;
    private String title;
    private String content;
}
