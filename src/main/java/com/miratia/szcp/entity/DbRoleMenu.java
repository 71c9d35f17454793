package com.miratia.szcp.entity;

import lombok.Data;

/**
 * Role to menu link (db_role_menu).
 */
@Data
public class DbRoleMenu {
    private Integer roleId;
    private Integer menuId;
}
