/*
 * Drives the admin web endpoints through call(url, token, fields...), which returns the JSON body,
 * and reads status for the HTTP status of that request. Each test then checks the database rows
 * the calls leave. Each test logs in a new role-1 admin and builds its rows with unique phones,
 * names or operations, so counts and filters see only that test's data. The tests cover the token
 * check, app users, gift-money top-ups and their records, the operation log and site notices.
 */
package com.miratia.szcp.users;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.Test;

import java.time.LocalDateTime;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.time.format.DateTimeFormatter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Admin web: login, app users, gift money, operation log, notices. */
class AdminWebTest extends UsersTestBase {

    @Test
    void loginIssuesTheTokenThatSysCallsNeed() throws Exception {
        int admin = admin(1, null);
        // The wrong password is refused with the wrong account or password message, and no token
        // is issued.
        assertEquals("账号或密码错误", call("sys/login", null, "phoneNumber", phone(admin), "passWord", "88888").path("msg").asText());
        // With no token the HTTP status is 401, though the body carries code 500.
        assertEquals(500, call("sys/log/getLogList", null, "page", 1, "limit", 1).path("code").asInt());
        assertEquals(401, status);
        // A token that login did not issue is refused the same way.
        call("sys/log/getLogList", "x.y.z", "page", 1, "limit", 1);
        assertEquals(401, status);
        // Only the token from login lets the same log query through with code 200.
        assertEquals(200, call("sys/log/getLogList", login(admin), "page", 1, "limit", 1).path("code").asInt());
        // This sys call answers 200 with no token at all.
        assertEquals(200, call("sys/networkDot/findAll", null).path("code").asInt());
    }

    @Test
    void appUsersAreAddedListedDisabledAndDeleted() throws Exception {
        String token = login(admin(1, null));
        // The three users get this prefix plus 0, 1 or 2 as phone and share one open id, so the
        // phone filter matches exactly them.
        String phone = unique();
        for (int i = 0; i < 3; i++) {
            assertEquals("添加成功!", call("sys/appUser/addAppUser", token, "appUser",
                    "{\"userName\":\"u" + i + "\",\"phoneNumber\":\"" + phone + i + "\",\"wxOpenId\":\"w" + phone + "\"}").path("msg").asText());
        }
        // count is every match (3), while data holds one page of limit 2 rows.
        JsonNode list = call("sys/appUser/findAppUserList", token, "page", 1, "limit", 2, "userPlatform", 1, "phoneNumber", phone);
        assertEquals(3, list.path("count").asInt());
        assertEquals(2, list.path("data").size());
        // Leaving out userPlatform makes the list fail with HTTP 400.
        call("sys/appUser/findAppUserList", token, "page", 1, "limit", 2, "phoneNumber", phone);
        assertEquals(400, status);

        // Ordered by id, so ids.get(0) is the first user added.
        var ids = db.queryForList("SELECT id FROM t_app_user WHERE phone_number LIKE ? ORDER BY id", Integer.class, phone + "%");
        // status 1 marks the first user; the status filter below then counts only that one.
        call("sys/appUser/updateAppUser", token, "id", ids.get(0), "status", 1);
        assertEquals(1, call("sys/appUser/findAppUserList", token, "page", 1, "limit", 9, "userPlatform", 1, "phoneNumber", phone,
                "status", "1").path("count").asInt());
        call("sys/appUser/deleteAppUser", token, "appUserId", ids.get(0));
        // The ids field is sent twice, and data reports 2 users deleted.
        assertEquals(2, call("sys/appUser/batchDeleteAppUser", token, "ids", ids.get(1), "ids", ids.get(2)).path("data").asInt());
        assertEquals(0, call("sys/appUser/findAppUserList", token, "page", 1, "limit", 9, "userPlatform", 1, "phoneNumber", phone)
                .path("count").asInt());
    }

    @Test
    void giftMoneyRaisesBothBalancesAndIsRecordedForTheLoggedInAdmin() throws Exception {
        int admin = admin(1, null);
        String token = login(admin);
        // The user starts with cash 10 and gift money 4.
        int user = insert("INSERT INTO t_app_user (user_name, cash, give_money) VALUES ('g', 10, 4)");
        // The 2.5 goes into both balances: 10 + 2.5 = 12.5 and 4 + 2.5 = 6.5, checked after the
        // two refused calls.
        assertEquals("充值成功", call("sys/appUser/updateCash", token, "userId", user, "money", 2.5).path("msg").asText());
        // A negative amount is refused with the parameter error message and changes nothing.
        assertEquals("参数异常", call("sys/appUser/updateCash", token, "userId", user, "money", -1).path("msg").asText());
        // more than the record's column holds: the record fails, so the balances stay
        assertEquals("充值出错", call("sys/appUser/updateCash", token, "userId", user, "money", 1e10).path("msg").asText());
        assertEquals(12.5, db.queryForObject("SELECT cash FROM t_app_user WHERE id = ?", Double.class, user));
        assertEquals(6.5, db.queryForObject("SELECT give_money FROM t_app_user WHERE id = ?", Double.class, user));
        // Only the 2.5 top-up has a record. Its adminId is the admin behind the token, not a
        // request field.
        JsonNode records = call("sys/giveMoneyRecord/findRecord", token, "page", 1, "limit", 9, "userId", user);
        assertEquals(1, records.path("count").asInt());
        assertEquals(admin, records.path("data").get(0).path("adminId").asInt());
        assertEquals(2.5, records.path("data").get(0).path("money").asDouble());
        // Twenty top-ups of 1, run on ten threads at once.
        Callable<String> topUp = () -> call("sys/appUser/updateCash", token, "userId", user, "money", 1).path("msg").asText();
        for (Future<String> f : Executors.newFixedThreadPool(10).invokeAll(Collections.nCopies(20, topUp))) {
            assertEquals("充值成功", f.get());
        }
        // 12.5 + 20 × 1 = 32.5, so no concurrent increment was lost.
        assertEquals(32.5, db.queryForObject("SELECT cash FROM t_app_user WHERE id = ?", Double.class, user));
    }

    @Test
    void operationLogIsWrittenListedAndPrunedByDate() throws Exception {
        String token = login(admin(1, null));
        String op = "op" + unique();
        assertEquals(200, call("sys/log/addLog", token, "adminName", "a", "operation", op, "method", "m", "params", "p", "ip", "1.2.3.4")
                .path("code").asInt());
        assertTrue(call("sys/log/getLogList", token, "page", 1, "limit", 50).path("data").findValuesAsText("operation").contains(op));
        // A date with no time part is refused with the delete-failed message.
        assertEquals("删除日志失败", call("sys/log/deleteLog", token, "date", "2020-01-01").path("msg").asText());
        // A cutoff of 2000-01-01 leaves the entry just written in place.
        call("sys/log/deleteLog", token, "date", "2000-01-01 00:00:00");
        assertEquals(1, db.queryForObject("SELECT COUNT(*) FROM db_log WHERE operation = ?", Integer.class, op));
        // A cutoff one day ahead, in the full date-time format, falls after the new entry.
        String later = LocalDateTime.now().plusDays(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        assertEquals("删除日志成功", call("sys/log/deleteLog", token, "date", later).path("msg").asText());
        assertEquals(0, db.queryForObject("SELECT COUNT(*) FROM db_log WHERE operation = ?", Integer.class, op));
    }

    @Test
    void noticesAreAddedListedUpdatedAndDeleted() throws Exception {
        String token = login(admin(1, null));
        int dot = insert("INSERT INTO t_network_dot (network_name) VALUES ('n')");
        // Notices of types 1 and 2 go to a new site, so the site filter sees only these two.
        call("sys/notice/add", token, "type", 1, "networkDotId", dot, "title", "t1", "content", "c1");
        call("sys/notice/add", token, "type", 2, "networkDotId", dot, "title", "t2", "content", "c2");
        JsonNode list = call("sys/notice/findList", token, "limit", 9, "networkDotId", dot);
        assertEquals(2, list.path("count").asInt());
        // The type filter narrows the two notices to one.
        assertEquals(1, call("sys/notice/findList", token, "limit", 9, "networkDotId", dot, "type", 2).path("count").asInt());
        int id = list.path("data").get(0).path("id").asInt();
        // Only title is sent, and the stored title changes to it.
        assertEquals("更新成功", call("sys/notice/update", token, "id", id, "title", "t3").path("msg").asText());
        assertEquals("t3", db.queryForObject("SELECT title FROM t_notice WHERE id = ?", String.class, id));
        assertEquals("删除成功", call("sys/notice/delete", token, "id", id).path("msg").asText());
        // After the delete, one notice is left at the site.
        assertEquals(1, call("sys/notice/findList", token, "limit", 9, "networkDotId", dot).path("count").asInt());
    }
}
