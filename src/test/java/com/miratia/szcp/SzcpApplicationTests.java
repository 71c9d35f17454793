package com.miratia.szcp;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SzcpApplicationTests extends ApiTestBase {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    void contextStartsWithSchemaApplied() {
        assertEquals("平台", jdbcTemplate.queryForObject("SELECT role_name FROM db_role WHERE id = 1", String.class));
    }
}
