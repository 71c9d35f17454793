package com.miratia.szcp.entity;

/**
 * Role to menu link (db_role_menu). Only named in DbRoleMenuMapper's signatures, so it maps no column.
 */
public class DbRoleMenu {
}
