package com.miratia.szcp.entity;

/**
 * Admin menu entry (db_menu). Only named in DbMenuMapper's signatures, so it maps no column.
 */
public class DbMenu {
}
