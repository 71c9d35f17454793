package com.miratia.szcp.users;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.miratia.szcp.utils.MD5;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import java.sql.Statement;
import java.util.concurrent.atomic.AtomicLong;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/** Users-area fixture: rows with unique values, form posts with or without a login token. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
abstract class UsersTestBase {

    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() % 10_000_000_000L * 100);

    @Autowired
    MockMvc mvc;
    @Autowired
    JdbcTemplate db;
    @Autowired
    ObjectMapper json;
    int status;

    static String unique() {
        return Long.toString(SEQ.incrementAndGet());
    }

    int insert(String sql, Object... args) {
        GeneratedKeyHolder keys = new GeneratedKeyHolder();
        db.update(con -> {
            var ps = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            return ps;
        }, keys);
        return keys.getKey().intValue();
    }

    /** An admin named "a"+phone whose password is 888888; its phone is the returned id's row admin_phone. */
    int admin(int roleId, Integer parentId) {
        String u = unique();
        return insert("INSERT INTO db_admin_user (admin_name, admin_fullname, admin_phone, admin_password, role_id, parent_id,"
                + " interest_rate) VALUES (?, ?, ?, ?, ?, ?, 0.5)", "a" + u, "A" + u, u, MD5.MD5Pwd("a" + u, "888888"), roleId, parentId);
    }

    String phone(int adminId) {
        return db.queryForObject("SELECT admin_phone FROM db_admin_user WHERE id = ?", String.class, adminId);
    }

    /** Logs in through sys/login and returns the token. */
    String login(int adminId) throws Exception {
        return call("sys/login", null, "phoneNumber", phone(adminId), "passWord", "888888").path("data").asText();
    }

    /** Posts the form fields (name, value pairs); token null sends none. Sets status; an empty body gives a missing node. */
    JsonNode call(String path, String token, Object... params) throws Exception {
        MockHttpServletRequestBuilder req = post("/" + path);
        if (token != null) {
            req.header("token", token);
        }
        for (int i = 0; i < params.length; i += 2) {
            req.param((String) params[i], String.valueOf(params[i + 1]));
        }
        MockHttpServletResponse res = mvc.perform(req).andReturn().getResponse();
        status = res.getStatus();
        return json.readTree(res.getContentAsByteArray().length == 0 ? "{}".getBytes() : res.getContentAsByteArray());
    }
}
