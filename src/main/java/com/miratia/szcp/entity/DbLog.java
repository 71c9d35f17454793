package com.miratia.szcp.entity;

import lombok.Data;

import java.util.Date;

/**
 * System operation log (db_log).
 */
@Data
public class DbLog {
    private Integer id;
    private String adminName;
    private String operation;
    private String method;
    private String params;
    private String ip;
    private Date createTime;
}
