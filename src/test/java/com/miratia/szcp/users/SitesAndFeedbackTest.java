/*
 * Drives the admin web's charging-site and device-feedback endpoints through form posts and reads
 * the tables back to check what each logged-in agent may see and change. Each test builds its own
 * admins, sites, devices and feedback rows with unique values, then logs in through the base
 * class. The tests compare sorted id lists from the JSON pages with ids taken straight from the
 * database. Site edits are checked on the site row and on the device rows that point at it.
 * Feedback is scoped by the agent ids stored on each device.
 */
package com.miratia.szcp.users;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/** Admin web, scoped to the logged-in agent: charging sites and device feedback. */
class SitesAndFeedbackTest extends UsersTestBase {

    @Test
    void sitesListTheAgentsOwnAndItsSubAgentsDots() throws Exception {
        // A three-level chain: second's parent is first and third's parent is second, while other
        // has no parent and must stay out of first's results.
        int first = admin(3, null);
        int second = admin(4, first);
        int third = admin(5, second);
        int other = admin(3, null);
        String token = login(first);
        // All four sites are added with first's token, so the adminId field alone sets each owner.
        for (int a : new int[] {first, second, third, other}) {
            assertEquals("添加成功", call("sys/networkDot/addNetworkDot", token, "adminId", a, "networkName", "d" + a,
                    "networkAddress", "road " + a).path("msg").asText());
        }
        // The later asserts rely on ids growing in insert order, so index 1 is second's site and
        // index 2 is third's.
        List<Integer> dots = db.queryForList("SELECT id FROM t_network_dot WHERE admin_id IN (?, ?, ?) ORDER BY id",
                Integer.class, first, second, third);
        JsonNode page = call("sys/networkDot/findNetworkDot", token, "page", 1, "limit", 9);
        assertEquals(3, page.path("count").asInt());
        // ids() sorts its result, which is what lets it equal this ORDER BY id list.
        assertEquals(dots, ids(page));
        // Logged in as second, the dealerId filter narrows the list to the site of its sub-agent
        // third.
        assertEquals(List.of(dots.get(2)), ids(call("sys/networkDot/findNetworkDot", login(second), "page", 1, "limit", 9,
                "dealerId", third)));
        // The address filter "road <second>" matches only second's site here.
        assertEquals(List.of(dots.get(1)), ids(call("sys/networkDot/findNetworkDot", token, "page", 1, "limit", 9,
                "networkAddress", "road " + second)));
    }

    @Test
    void siteEditsReachTheDotAndItsDevices() throws Exception {
        String token = login(admin(1, null));
        int dot = insert("INSERT INTO t_network_dot (network_name) VALUES ('e')");
        int dot2 = insert("INSERT INTO t_network_dot (network_name) VALUES ('e2')");
        String code = "U" + unique();
        insert("INSERT INTO t_device (device_code, network_dot_id) VALUES (?, ?)", code, dot);
        assertEquals("更新网点数据成功", call("sys/networkDot/updateNetworkDot", token, "id", dot, "networkName", "e1",
                "hasMonthCard", 1, "minimumPrice", 1.5, "annualPlanId", 7).path("msg").asText());
        // CONCAT_WS skips NULLs, so a null annual_plan_id would read back as "1" and fail this
        // assert.
        assertEquals("1 7", db.queryForObject("SELECT CONCAT_WS(' ', has_month_card, annual_plan_id) FROM t_network_dot WHERE id = ?",
                String.class, dot));
        // The device on the site takes has_month_card and minimum_price from the site update.
        assertEquals("1 1.5", db.queryForObject("SELECT CONCAT_WS(' ', has_month_card, minimum_price) FROM t_device WHERE device_code = ?",
                String.class, code));
        call("sys/networkDot/updateDrawNumber", token, "id", dot, "drawNumber", 5);
        // ids is a comma-separated list, so both sites change in one call.
        call("sys/networkDot/updateNetworkDotMonthlyInfo", token, "ids", dot + "," + dot2, "hasMonthCard", 0, "monthlyContentIds", "8,9");
        // IFNULL is needed because CONCAT_WS would drop a null draw_number; dot2 got no
        // drawNumber, so it reads "null", while both sites got month card 0 and contents "8,9".
        assertEquals(List.of("5 0 8,9", "null 0 8,9"), db.queryForList("SELECT CONCAT_WS(' ', IFNULL(draw_number, 'null'), "
                + "has_month_card, monthly_content_ids) FROM t_network_dot WHERE id IN (?, ?) ORDER BY id", String.class, dot, dot2));
        // Switching the month card off reaches the site's device as well.
        assertEquals(0, db.queryForObject("SELECT has_month_card FROM t_device WHERE device_code = ?", Integer.class, code));
        assertEquals(1, call("sys/networkDot/deleteNetworkDot", token, "id", dot).path("data").asInt());
        // findAll is called without a token, and the deleted site's id must not be among the
        // listed ids.
        assertFalse(call("sys/networkDot/findAll", null).path("data").findValues("id").stream().anyMatch(n -> n.asInt() == dot));
    }

    @Test
    void feedbackIsScopedToTheAgentsDevicesAndMarkedHandled() throws Exception {
        int first = admin(3, null);
        int second = admin(4, first);
        String mine = "U" + unique();
        String theirs = "U" + unique();
        // mine names first and second as agents, but theirs names only first, so second must not
        // see its feedback.
        insert("INSERT INTO t_device (device_code, first_agent_id, second_agent_id) VALUES (?, ?, ?)", mine, first, second);
        insert("INSERT INTO t_device (device_code, first_agent_id) VALUES (?, ?)", theirs, first);
        int today = insert("INSERT INTO t_device_feeback (device_code, reserved_phone, create_time) VALUES (?, '1', NOW())", mine);
        int old = insert("INSERT INTO t_device_feeback (device_code, reserved_phone, create_time) VALUES (?, '2', '2020-01-05')", mine);
        int other = insert("INSERT INTO t_device_feeback (device_code, create_time) VALUES (?, NOW())", theirs);

        // Second sees both rows of mine, the old one included, and not the row of theirs.
        assertEquals(List.of(today, old), ids(call("sys/feeback/findDeviceFeeBackList", login(second), "page", 1, "limit", 9)));
        // Without a token the app endpoint answers status 401; the body is not checked.
        call("app/feeback/findDeviceFeeBackList", null, "adminId", second, "page", 1, "limit", 9);
        assertEquals(401, status);
        // Second's token asking for first's adminId is refused with this message.
        assertEquals("无权操作", call("app/feeback/findDeviceFeeBackList", login(second), "adminId", first, "page", 1, "limit", 9)
                .path("msg").asText());
        // A createTimeEnd of 2020-01-05 keeps the row stamped 2020-01-05 00:00 and drops today's
        // row.
        assertEquals(List.of(old), ids(call("app/feeback/findDeviceFeeBackList", login(second), "adminId", second, "page", 1, "limit", 9,
                "createTimeEnd", "2020-01-05")));
        assertEquals("修改状态成功", call("sys/feeback/updateDeviceFeeBackList", login(first), "id", today).path("msg").asText());
        // An id that matches no row gives the failure message.
        assertEquals("修改数据失败", call("sys/feeback/updateDeviceFeeBackList", login(first), "id", -1).path("msg").asText());
        // With status 0, the just-updated today row drops out, leaving old and other, and count
        // gives the total of matching rows, 2.
        JsonNode handled = call("app/feeback/findDeviceFeeBackList", login(first), "adminId", first, "page", 1, "limit", 9, "status", 0);
        assertEquals(2, handled.path("count").asInt());
        assertEquals(List.of(old, other), ids(handled));
    }
}
