package com.miratia.szcp.entity;

/**
 * Admin menu entry (db_menu). Only named in DbMenuMapper's signatures; no job reads its fields.
 */
public class DbMenu {
}
