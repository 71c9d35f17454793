/*
 * Acts as the agent app, mostly with a token from login and an adminId field naming the agent
 * acted for, and checks both the replies and the rows left behind. Agents are built with
 * admin(roleId, parentId) into chains of role 3, 4 and 5 agents, often with an unrelated role-3
 * agent beside them. Each test builds its own chain. The tests cover binding a WeChat open id, the
 * password reset to 888888, sub-agents three levels deep, sites, stocking then allocating devices,
 * statistics and withdrawals. The last tests check calls refused with the no-right message.
 */
package com.miratia.szcp.users;

import com.fasterxml.jackson.databind.JsonNode;
import com.miratia.szcp.utils.MD5;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Agent app (a sys/login token; adminId names the agent acted for): binding, sub-agents, sites and devices, statistics, rights. */
class AgentAppTest extends UsersTestBase {

    @Test
    void agentBindsWeChatAndResetsItsPassword() throws Exception {
        int agent = admin(3, null);
        String token = login(agent);
        String openId = "o" + unique();
        // The wrong password leaves the open id unbound.
        assertEquals("账号密码错误", call("app/adminUser/bindAdminUser", null, "openId", openId, "phoneNumber", phone(agent),
                "passWord", "1").path("msg").asText());
        // With the default password 888888 the open id is bound, and the reply carries the agent's
        // row.
        assertEquals(agent, call("app/adminUser/bindAdminUser", null, "openId", openId, "phoneNumber", phone(agent),
                "passWord", "888888").path("data").path("id").asInt());
        // A second open id for an agent already bound is refused.
        assertEquals("拒绝访问", call("app/adminUser/bindAdminUser", null, "openId", "x" + openId, "phoneNumber", phone(agent),
                "passWord", "888888").path("msg").asText());
        // getAdminUser finds the agent by open id alone, with no token.
        assertEquals(agent, call("app/adminUser/getAdminUser", null, "openId", openId).path("data").path("id").asInt());
        assertEquals(agent, call("app/adminUser/findAdminUserById", token, "adminId", agent).path("data").path("id").asInt());
        assertEquals("解绑成功", call("app/adminUser/unbindAdminUser", token, "adminId", agent).path("msg").asText());
        // After unbinding, the same open id no longer leads to an agent.
        assertEquals("该用户不是代理商", call("app/adminUser/getAdminUser", null, "openId", openId).path("msg").asText());

        // Spoils the stored password so the reset below has something to undo.
        db.update("UPDATE db_admin_user SET admin_password = 'x' WHERE id = ?", agent);
        assertEquals("初始化密码成功!", call("app/adminUser/initialPassword", token, "adminId", agent).path("msg").asText());
        // sys/login accepting 888888 shows that the reset wrote the default password.
        assertEquals(200, call("sys/login", null, "phoneNumber", phone(agent), "passWord", "888888").path("code").asInt());
    }

    @Test
    void subAgentsAreAddedListedThreeLevelsDeepAndEdited() throws Exception {
        int first = admin(3, null);
        String token = login(first);
        String name = "s" + unique();
        // first adds a role-4 sub-agent with rate 0.4; the name doubles as its phone.
        assertEquals("添加成功!", call("app/adminUser/addAdminUser", token, "adminId", first, "adminName", name, "adminFullname", "S",
                "adminPhone", name, "roleId", 4, "interestRate", 0.4).path("msg").asText());
        // The same name with another phone is refused.
        assertEquals("添加失败,名称重复!", call("app/adminUser/addAdminUser", token, "adminId", first, "adminName", name,
                "adminFullname", "S", "adminPhone", "p" + name, "roleId", 4, "interestRate", 0.4).path("msg").asText());
        // A rate of 0.9 is over the cap, while 0.4 above was accepted.
        assertEquals("分层利率不能大于设定的利率上限！", call("app/adminUser/addAdminUser", token, "adminId", first, "adminName", "t" + name,
                "adminFullname", "S", "adminPhone", "t" + name, "roleId", 4, "interestRate", 0.9).path("msg").asText());
        // The new agent is a child of first, and its password is stored as MD5.MD5Pwd of its name
        // and 888888.
        int second = db.queryForObject("SELECT id FROM db_admin_user WHERE admin_name = ? AND parent_id = ? AND admin_password = ?",
                Integer.class, name, first, MD5.MD5Pwd(name, "888888"));
        // third sits under second and fourth under third, four levels in all, beside an unrelated
        // role-3 agent.
        int third = admin(5, second);
        int fourth = admin(5, third);
        admin(3, null);

        // The list for first holds first and the two levels below it, but neither fourth, three
        // levels down, nor the unrelated agent.
        assertEquals(List.of(first, second, third), ids(call("app/adminUser/findAdminUserList", token, "adminId", first, "page", 1, "limit", 9)));
        // roleId narrows the same tree to its one role-5 agent.
        assertEquals(List.of(third), ids(call("app/adminUser/findAdminUserList", token, "adminId", first, "page", 1, "limit", 9, "roleId", 5)));
        // findAdminUserSonList without a token gets HTTP 401.
        call("app/adminUser/findAdminUserSonList", null, "parentId", first, "page", 1, "limit", 9);
        assertEquals(401, status);
        // The son list gives only direct children: second, not third.
        assertEquals(List.of(second), ids(call("app/adminUser/findAdminUserSonList", login(first), "parentId", first, "page", 1, "limit", 9)));

        // second is refused when id names itself.
        assertEquals("更新失败,不可编辑自己!", call("app/adminUser/updateAdminUser", token, "adminId", second, "id", second, "adminName", name,
                "adminFullname", "S", "adminPhone", name, "roleId", 4, "interestRate", 0.1).path("msg").asText());
        // second may edit fourth, two levels under it, and the new full name and rate are stored.
        assertEquals("更新成功!", call("app/adminUser/updateAdminUser", token, "adminId", second, "id", fourth, "adminName", "n" + name,
                "adminFullname", "N", "adminPhone", "n" + name, "roleId", 5, "interestRate", 0.1).path("msg").asText());
        assertEquals("N 0.1", db.queryForObject("SELECT CONCAT_WS(' ', admin_fullname, interest_rate) FROM db_admin_user WHERE id = ?",
                String.class, fourth));
        // first is offered roles 4 and 5; page 2 of size 1 is the second of them.
        assertEquals(List.of(4, 5), ids(call("app/adminUser/findRoleList", token, "adminId", first, "page", 1, "limit", 9)));
        assertEquals(List.of(5), ids(call("app/adminUser/findRoleList", token, "adminId", first, "page", 2, "limit", 1)));
    }

    @Test
    void agentAddsSitesStocksAndAllocatesDevices() throws Exception {
        int first = admin(3, null);
        int second = admin(4, first);
        int third = admin(5, second);
        String token = login(first);
        // first's token adds a site for third, two levels down, and the site row gets third as
        // admin_id.
        assertEquals("添加成功!", call("app/adminUser/addNetworkDot", token, "adminId", third, "networkName", "a", "networkProvince", "p",
                "networkAddress", "r", "networkLongitude", "1", "networkLatitude", "2").path("msg").asText());
        int dot = db.queryForObject("SELECT id FROM t_network_dot WHERE admin_id = ?", Integer.class, third);
        String code = "U" + unique();
        // A device at that site, owned by first and not yet stocked.
        int device = insert("INSERT INTO t_device (device_code, network_dot_id, first_agent_id) VALUES (?, ?, ?)", code, dot, first);
        assertEquals("更新成功!", call("app/adminUser/updateNetworkDot", token, "id", dot, "adminId", third, "networkName", "b",
                "networkProvince", "p", "networkAddress", "r", "networkLongitude", "1", "networkLatitude", "2", "hasMonthCard", 1)
                .path("msg").asText());
        // has_month_card set on the site is copied onto its device.
        assertEquals(1, db.queryForObject("SELECT has_month_card FROM t_device WHERE id = ?", Integer.class, device));
        assertEquals(List.of(dot), ids(call("app/adminUser/findNetworkList", token, "adminId", third, "page", 1, "limit", 9)));
        // first's site list also reaches third's site.
        assertEquals(List.of(dot), ids(call("app/adminUser/findNetWordList", token, "adminId", first)));

        // Allocation is refused until the device is stocked.
        assertEquals("该设备未入库,请先进行入库操作", call("app/adminUser/deviceAllocation", token, "deviceId", device, "adminId", third)
                .path("msg").asText());
        assertEquals("设备入库成功", call("app/adminUser/devicePut", token, "deviceCode", code).path("msg").asText());
        // Stocking the same device a second time fails.
        assertEquals("设备操作失败", call("app/adminUser/devicePut", token, "deviceCode", code).path("msg").asText());
        assertEquals("设备分配成功", call("app/adminUser/deviceAllocation", token, "deviceId", device, "networkDotId", dot,
                "adminId", third, "longitude", "113", "latitude", "22").path("msg").asText());
        // Allocation sets status 1 and the site, and it fills first and second from third's
        // parents along with third itself.
        assertEquals("1," + first + "," + second + "," + third + "," + dot, db.queryForObject("SELECT CONCAT_WS(',', allocation_status,"
                + " first_agent_id, second_agent_id, third_agent_id, network_dot_id) FROM t_device WHERE id = ?", String.class, device));
    }

    @Test
    void agentStatisticsCountTheAgentsOrdersDevicesAndProfit() throws Exception {
        int first = admin(3, null);
        int second = admin(4, first);
        String token = login(first);
        String code = "U" + unique();
        // The four orders below all use this device of first and second.
        insert("INSERT INTO t_device (device_code, first_agent_id, second_agent_id) VALUES (?, ?, ?)", code, first, second);
        String order = "INSERT INTO t_order_info (order_code, device_code, order_status, actual_price, first_agent_profit,"
                + " second_agent_profit, first_agent_id, second_agent_id, create_time) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
        // The rows are status 8 paying 3 with second's profit 0.5, then status 7 paying 2, status
        // 1 paying 0, and status 8 paying 4 two months ago.
        insert(order, "O" + unique(), code, 8, 3, 1, 0.5, first, second, java.time.LocalDateTime.now());
        insert(order, "O" + unique(), code, 7, 2, 0, 0, first, second, java.time.LocalDateTime.now());
        insert(order, "O" + unique(), code, 1, 0, 0, 0, first, second, java.time.LocalDateTime.now());
        insert(order, "O" + unique(), code, 8, 4, 2, 1, first, second, java.time.LocalDateTime.now().minusMonths(2));

        // For second the old order is left out, leaving 3 orders: status 7, 8 and 1 count as
        // refund, finish and charging. orderMoney 3.0 leaves out the refunded 2.
        JsonNode report = call("app/adminUser/businessStat", token, "adminId", second).path("data");
        assertEquals("3 1 1 1 3.0", report.path("orderCount") + " " + report.path("refundCount") + " " + report.path("finishCount")
                + " " + report.path("chargingCount") + " " + report.path("orderMoney").asDouble());
        JsonNode admins = call("app/adminUser/adminUserStat", token, "adminId", first, "page", 1, "limit", 9);
        assertEquals(2, admins.path("count").asInt());
        // This row counts all four orders with no date limit: 3 + 2 + 0 + 4 = 9.0, refund
        // included.
        assertEquals("1 4 9.0", admins.path("data").get(1).path("deviceCount") + " " + admins.path("data").get(1).path("orderCount")
                + " " + admins.path("data").get(1).path("orderMoney").asDouble());
        JsonNode devices = call("app/adminUser/deviceStat", token, "adminId", second, "page", 1, "limit", 9);
        assertEquals(1, devices.path("count").asInt());
        // Per device, all four orders are counted again.
        assertEquals(code + " 4", devices.path("data").get(0).path("deviceCode").asText() + " " + devices.path("data").get(0).path("orderCount"));
        JsonNode finance = call("app/adminUserFinance/getAdminUserHomeFinance", token, "adminId", second).path("data");
        // Income is second's profit on today's orders, 0.5 + 0 + 0. The old order's 1 lies in an
        // earlier month.
        assertEquals(0.5, finance.path("todayIncome").asDouble());
        assertEquals(0.5, finance.path("thisMonthIncome").asDouble());

        insert("INSERT INTO t_withdraw_cash_record (withdraw_code, withdraw_admin_id, money, status) VALUES (?, ?, 5, 1)", "W" + unique(), second);
        insert("INSERT INTO t_withdraw_cash_record (withdraw_code, withdraw_admin_id, money, status) VALUES (?, ?, 5, 4)", "W" + unique(), first);
        // first sees its own record and second's (2); second sees only its own (1).
        assertEquals(2, call("app/adminUserFinance/findWithdrawCashRecordInfo", token, "adminId", first, "page", 1, "limit", 9)
                .path("count").asInt());
        assertEquals(1, call("app/adminUserFinance/findWithdrawCashRecordInfo", token, "adminId", second, "page", 1, "limit", 9)
                .path("count").asInt());
    }

    @Test
    void agentCallsNeedATokenAndActOnlyForTheAgentAndItsSubAgents() throws Exception {
        int first = admin(3, null);
        int second = admin(4, first);
        int other = admin(3, null);
        // A device of the unrelated agent, with allocation_status 2.
        int device = insert("INSERT INTO t_device (device_code, first_agent_id, allocation_status) VALUES (?, ?, 2)", "U" + unique(), other);
        // Known balances and passwords let the checks below show nothing changed.
        db.update("UPDATE db_admin_user SET balance_amount = 50, admin_password = 'x' WHERE id IN (?, ?)", first, other);
        // With no token the HTTP status is 401.
        call("app/adminUser/addWithdraw", null, "money", 10, "adminId", second);
        assertEquals(401, status);
        String token = login(second);
        // As second, the calls are: withdraw for the unrelated agent, reset the parent's password,
        // edit the unrelated agent, add a role-3 agent, and allocate the unrelated agent's device.
        for (Object[] c : new Object[][] {{"app/adminUser/addWithdraw", "money", 10, "adminId", other},
                {"app/adminUser/initialPassword", "adminId", first},
                {"app/adminUser/updateAdminUser", "adminId", second, "id", other, "adminName", "n" + other, "adminFullname", "N",
                        "adminPhone", "n" + other, "roleId", 5, "interestRate", 0.1},
                {"app/adminUser/addAdminUser", "adminId", second, "adminName", "n" + second, "adminFullname", "N",
                        "adminPhone", "n" + second, "roleId", 3, "interestRate", 0.1},
                {"app/adminUser/deviceAllocation", "deviceId", device, "adminId", second}}) {
            // Each entry is the URL followed by its field pairs, and each one gets the no-right
            // message.
            assertEquals("无权操作", call((String) c[0], token, Arrays.copyOfRange(c, 1, c.length)).path("msg").asText());
        }
        // nothing changed: balances and passwords, the other agent's name, no new agent, the device not allocated
        assertEquals("x 50.00 x 50.00", db.queryForObject("SELECT GROUP_CONCAT(admin_password, ' ', balance_amount SEPARATOR ' ')"
                + " FROM db_admin_user WHERE id IN (?, ?)", String.class, first, other));
        // Neither the edit nor the add wrote its name.
        assertEquals(0, db.queryForObject("SELECT COUNT(*) FROM db_admin_user WHERE admin_name IN (?, ?)", Integer.class,
                "n" + other, "n" + second));
        assertEquals(2, db.queryForObject("SELECT allocation_status FROM t_device WHERE id = ?", Integer.class, device));
    }

    @Test
    void financeCallsNeedATokenAndActOnlyForTheAgentAndItsSubAgents() throws Exception {
        int first = admin(3, null);
        int other = admin(3, null);
        // With no token the HTTP status is 401.
        call("app/adminUserFinance/getAdminUserHomeFinance", null, "adminId", first);
        assertEquals(401, status);
        String token = login(first);
        // first's token cannot read another role-3 agent's finance or withdrawals.
        assertEquals("无权操作", call("app/adminUserFinance/getAdminUserHomeFinance", token, "adminId", other).path("msg").asText());
        assertEquals("无权操作", call("app/adminUserFinance/findWithdrawCashRecordInfo", token, "adminId", other, "page", 1, "limit", 9)
                .path("msg").asText());
        // findPayDetails is refused too when no adminId is sent.
        assertEquals("无权操作", call("app/adminUserFinance/findPayDetails", token, "page", 1, "limit", 9).path("msg").asText());
    }
}
