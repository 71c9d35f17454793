package com.miratia.szcp.entity;

import lombok.Data;

import java.math.BigDecimal;

/**
 * Admin user (db_admin_user): the platform admin (roles 1, 2) or an agent (3, 4, 5 = first, second,
 * third level). parentId points to the agent one level up; interestRate is the cumulative share.
 */
@Data
public class DbAdminUser {
    private Integer id;
    private String adminName;
    private String adminFullname;
    private String adminPhone;
    /** MD5.MD5Pwd(adminName, raw password) */
    private String adminPassword;
    private Integer roleId;
    private Integer organId;
    private Integer parentId;
    private Float interestRate;
    private String openId;
    private BigDecimal balanceAmount;
    private BigDecimal totalAmount;
    /** 1 = frozen (no withdrawal) */
    private Integer freezeStatus;
    private String wxAppId;
    /** 2 = profit settled monthly instead of per order */
    private Integer distributeMode;
}
