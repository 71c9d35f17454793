package com.miratia.szcp.entity;

/**
 * Role (db_role). Only named in DbRoleService/DbRoleMapper signatures; the role list the app reads is a Map.
 */
public class DbRole {
}
