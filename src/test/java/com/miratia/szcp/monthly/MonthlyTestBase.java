package com.miratia.szcp.monthly;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.miratia.szcp.config.jwt.JwtUtil;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import java.sql.Statement;

/** Shared fixture of the monthly area: rows made with unique values, requests sent as an admin or as the app. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
abstract class MonthlyTestBase {

    @Autowired
    MockMvc mvc;
    @Autowired
    JdbcTemplate db;
    @Autowired
    JwtUtil jwtUtil;
    @Autowired
    ObjectMapper json;
    @Value("${jwt.header}")
    String tokenHeader;

    static String unique() {
        return Long.toString(System.nanoTime() % 100_000_000_000L);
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

    int admin(int roleId, Integer parentId, float rate) {
        String u = unique();
        return insert("INSERT INTO db_admin_user (admin_name, admin_fullname, role_id, parent_id, interest_rate)"
                + " VALUES (?, ?, ?, ?, ?)", "m" + u, "agent" + u, roleId, parentId, rate);
    }

    int dot(int adminId) {
        return insert("INSERT INTO t_network_dot (admin_id, network_name) VALUES (?, ?)", adminId, "dot" + unique());
    }

    String device(int dotId) {
        String code = "M" + unique();
        insert("INSERT INTO t_device (device_code, network_dot_id) VALUES (?, ?)", code, dotId);
        return code;
    }

    int appUser(String phone, Integer chargingPower) {
        return insert("INSERT INTO t_app_user (user_name, phone_number, charging_power) VALUES (?, ?, ?)",
                "u" + phone, phone, chargingPower);
    }

    /** Sends a request with the given form fields (name, value pairs); adminId null means the app (no token). */
    JsonNode call(MockHttpServletRequestBuilder req, Integer adminId, Object... params) throws Exception {
        if (adminId != null) {
            req.header(tokenHeader, jwtUtil.createToken(adminId));
        }
        for (int i = 0; i < params.length; i += 2) {
            req.param((String) params[i], String.valueOf(params[i + 1]));
        }
        return json.readTree(mvc.perform(req).andReturn().getResponse().getContentAsByteArray());
    }

    JsonNode post(String url, Integer adminId, Object... params) throws Exception {
        return call(MockMvcRequestBuilders.post(url), adminId, params);
    }

    JsonNode get(String url, Integer adminId, Object... params) throws Exception {
        return call(MockMvcRequestBuilders.get(url), adminId, params);
    }
}
