/*
 * Carries one operation log entry: the admin, the action, the method with its parameters, and the
 * client IP.
 */
package com.miratia.szcp.entity;

import lombok.Data;

/**
 * System operation log (db_log).
 */
@Data
public class DbLog {
    private String adminName;
    private String operation;
    private String method;
    private String params;
    private String ip;
}
