package com.miratia.szcp.users;

import com.fasterxml.jackson.databind.JsonNode;
import com.miratia.szcp.ApiTestBase;
import com.miratia.szcp.utils.MD5;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import java.util.List;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/** Users-area fixture: rows with unique values, form posts with or without a login token. */
abstract class UsersTestBase extends ApiTestBase {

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
            req.header(header, token);
        }
        return send(form(req, params));
    }

    /** The sorted ids of the rows of a page. */
    List<Integer> ids(JsonNode page) {
        return page.path("data").findValues("id").stream().map(JsonNode::asInt).sorted().toList();
    }
}
