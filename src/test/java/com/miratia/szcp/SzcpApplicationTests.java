/*
 * Smoke tests in the shared test context: the schema is applied with role 1 seeded, and the static
 * domain-verification files are served with their exact text.
 */
package com.miratia.szcp;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

class SzcpApplicationTests extends ApiTestBase {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    void contextStartsWithSchemaApplied() {
        // The seed data must give role id 1 the name "平台".
        assertEquals("平台", jdbcTemplate.queryForObject("SELECT role_name FROM db_role WHERE id = 1", String.class));
    }

    @Test
    void domainVerificationFilesAnswerTheirText() throws Exception {
        // Each pair is a request path and the exact body expected for it.
        String[][] files = {{"/B75798zBLT.txt", "WX_VERIFY_TOKEN_PLACEHOLDER"}, {"/weixin/B75798zBLT.txt", "WX_VERIFY_TOKEN_PLACEHOLDER"},
                {"/52b5ac65f184d9b3255499175c561e30.html", "ALI_VERIFY_TOKEN_PLACEHOLDER"}};
        for (String[] f : files) {
            // The path is the assertion message, so a failure names the file that differed.
            assertEquals(f[1], mvc.perform(get(f[0])).andReturn().getResponse().getContentAsString(), f[0]);
        }
    }
}
