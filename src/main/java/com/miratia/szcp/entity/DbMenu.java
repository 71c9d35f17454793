package com.miratia.szcp.entity;

import lombok.Data;

/**
 * Admin menu entry (db_menu); icon is an iView icon name.
 */
@Data
public class DbMenu {
    private Integer id;
    private Integer parentId;
    private String menuName;
    private String icon;
}
