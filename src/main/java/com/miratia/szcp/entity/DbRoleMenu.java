package com.miratia.szcp.entity;

/**
 * Role to menu link (db_role_menu). Only named in DbRoleMenuMapper's signatures; no job reads its fields.
 */
public class DbRoleMenu {
}
