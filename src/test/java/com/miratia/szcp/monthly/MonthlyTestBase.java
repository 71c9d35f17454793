package com.miratia.szcp.monthly;

import com.fasterxml.jackson.databind.JsonNode;
import com.miratia.szcp.ApiTestBase;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/** Shared fixture of the monthly area: rows made with unique values, requests sent as an admin or as the app. */
abstract class MonthlyTestBase extends ApiTestBase {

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

    /** Posts the form fields (name, value pairs); adminId null means the app (no token). */
    JsonNode post(String url, Integer adminId, Object... params) throws Exception {
        return call(MockMvcRequestBuilders.post(url), adminId, params);
    }

    JsonNode get(String url, Integer adminId, Object... params) throws Exception {
        return call(MockMvcRequestBuilders.get(url), adminId, params);
    }

    String msg(JsonNode r) {
        return r.get("msg").asText();
    }
}
