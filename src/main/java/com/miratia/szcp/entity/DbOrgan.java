package com.miratia.szcp.entity;

import lombok.Data;

/**
 * Organisation (db_organ); DbAdminUser.organId points here.
 */
@Data
public class DbOrgan {
    private Integer id;
    private Integer parentId;
    private String organName;
    private Integer level;
}
