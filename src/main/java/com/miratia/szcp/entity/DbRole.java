package com.miratia.szcp.entity;

import lombok.Data;

/**
 * Role (db_role): 1, 2 platform; 3, 4, 5 first, second, third level agent.
 */
@Data
public class DbRole {
    private Integer id;
    private String roleName;
}
