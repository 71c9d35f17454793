/*
 * Tests monthly cards: the admin plan catalogue under /sys/monthlyPlan, gifts of a plan spread
 * over its months, holder and order listings per plan owner, and the app's buy, use, upgrade and
 * can-buy checks. plan merges caller fields with fixed hours, months and price, adds the plan
 * through the API and reads its id back as this admin's newest. Tests mix API calls with direct
 * database edits, such as moving end_time or a gift's start_time into the past, to reach states
 * that would otherwise take real time, and run GiveMonthCardTask by hand. Each refusal is checked
 * by its exact msg text.
 */
package com.miratia.szcp.monthly;

import com.fasterxml.jackson.databind.JsonNode;
import com.miratia.szcp.scheduler.GiveMonthCardTask;
import com.miratia.szcp.service.TMonthlyService;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;

class MonthlyCardTest extends MonthlyTestBase {

    @Autowired
    GiveMonthCardTask giveMonthCardTask;
    @Autowired
    TMonthlyService monthlyService;

    /** Adds a plan through the admin API and reads its id back (newest of this admin). */
    int plan(int adminId, int chargeHour, int month, Object... fields) throws Exception {
        // Caller fields come first, then chargeHour, month and preferentialPrice 9.9, all as a
        // flat list of name, value pairs for post.
        Object[] params = Stream.concat(Arrays.stream(fields), Stream.of("chargeHour", chargeHour, "month", month,
                "preferentialPrice", 9.9)).toArray();
        assertEquals("添加成功", post("/sys/monthlyPlan/add", adminId, params).get("msg").asText());
        return db.queryForObject("SELECT MAX(id) FROM t_monthly_content WHERE admin_id = ?", Integer.class, adminId);
    }

    @Test
    void planCatalogue() throws Exception {
        int admin = admin(3, null, 0.5f);
        // dated carries a date range and powerUpper 400; open has neither.
        int dated = plan(admin, 90, 3, "startDateStr", "2030-01-01", "endDateStr", "2030-12-31", "powerUpper", 400);
        int open = plan(admin, 90, 3);

        JsonNode list = get("/sys/monthlyPlan/getList", admin).get("data");
        assertEquals(2, list.size());
        // The list is newest first: index 0 is open, labelled 永久有效, and index 1 shows dated's
        // start and end joined by 到.
        assertEquals("2030-01-01到2030-12-31", list.get(1).get("dateRange").asText());
        assertEquals("永久有效", list.get(0).get("dateRange").asText());
        // Filtering by power 500 leaves only open, since dated's powerUpper is 400.
        assertEquals(open, get("/sys/monthlyPlan/getList", admin, "power", 500).get("data").get(0).get("id").asInt());
        assertEquals(1, get("/sys/monthlyPlan/getList", admin, "power", 500).get("data").size());

        // The update sends no date fields, and getById below shows 永久有效, so the stored range is
        // cleared by it.
        assertEquals("更新成功", msg(post("/sys/monthlyPlan/update", admin, "id", dated, "preferentialPrice", 5,
                "chargeHour", 60, "month", 2)));
        int other = admin(4, null, 0.5f);
        // A different admin gets 无权操作 for both update and delete.
        assertEquals("无权操作", msg(post("/sys/monthlyPlan/update", other, "id", dated, "preferentialPrice", 1, "chargeHour", 1, "month", 1)));
        assertEquals("无权操作", msg(post("/sys/monthlyPlan/delete", other, "id", dated)));
        JsonNode one = get("/sys/monthlyPlan/getById", admin, "id", dated).get("data");
        assertEquals("永久有效", one.get("dateRange").asText());
        assertEquals(60, one.get("chargeHour").asInt());

        assertEquals("删除成功", msg(post("/sys/monthlyPlan/delete", admin, "id", open)));
        // After open is deleted, dated is the only plan left.
        assertEquals(dated, get("/sys/monthlyPlan/getList", admin).get("data").get(0).get("id").asInt());
        assertEquals(1, get("/sys/monthlyPlan/getList", admin).get("data").size());
    }

    @Test
    void giftStartsOneMonthNowAndTheNextWhenItsTimeComes() throws Exception {
        int admin = admin(3, null, 0.5f);
        int dot = dot(admin);
        int content = plan(admin, 90, 3);
        String phone = "139" + unique();
        int user = appUser(phone, null);

        // A phone number that does not match the user is refused with 用户ID与手机号不匹配.
        assertEquals("用户ID与手机号不匹配", msg(post("/sys/monthlyPlan/giveMonthCard", admin, "id", content,
                "userId", user, "phoneNumber", "100", "networkDotId", dot)));
        assertEquals("赠送包月成功", msg(post("/sys/monthlyPlan/giveMonthCard", admin, "id", content,
                "userId", user, "phoneNumber", phone, "networkDotId", dot)));
        // A gift credits one month's share at once: 90 hours × 60 / 3 months = 1800 minutes.
        assertEquals(1800L, db.queryForObject("SELECT time FROM t_monthly WHERE user_id = ?", Long.class, user));
        JsonNode gifts = get("/sys/monthlyGive/getList", admin, "userId", user, "page", 1, "limit", 10);
        // Three gift rows, one per month, of which only the first is effective.
        assertEquals(3, gifts.get("count").asInt());
        assertEquals(1, get("/sys/monthlyGive/getList", admin, "userId", user, "isEffective", 1, "page", 1, "limit", 10)
                .get("count").asInt());

        // the second month's time comes
        db.update("UPDATE t_monthly_give SET start_time = NOW() - INTERVAL 1 MINUTE WHERE id = ?", gifts.get("data").get(1).get("id").asInt());
        // The task activates the row whose start time has passed, leaving the third at 0 and
        // adding another 1800 for 3600.
        giveMonthCardTask.giveMonthCard();
        assertEquals(List.of(1, 1, 0), db.queryForList("SELECT is_effective FROM t_monthly_give WHERE user_id = ? ORDER BY id", Integer.class, user));
        assertEquals(3600L, db.queryForObject("SELECT time FROM t_monthly WHERE user_id = ?", Long.class, user));
    }

    @Test
    void aGiftThatFailsPartWayLeavesNoPlan() throws Exception {
        int admin = admin(3, null, 0.5f);
        // a site name longer than a gift row holds: the plan is activated, then the gift row fails
        int dot = insert("INSERT INTO t_network_dot (admin_id, network_name) VALUES (?, ?)", admin, "d".repeat(120));
        int content = plan(admin, 90, 3);
        String phone = "135" + unique();
        int user = appUser(phone, null);
        // The reply is not checked; with no t_monthly row left, the activation must have been
        // undone along with the failed gift row.
        post("/sys/monthlyPlan/giveMonthCard", admin, "id", content, "userId", user, "phoneNumber", phone, "networkDotId", dot);
        assertEquals(0, db.queryForObject("SELECT COUNT(*) FROM t_monthly WHERE user_id = ?", Integer.class, user));
    }

    @Test
    void holdersAndPurchasesListedForTheirPlanOwner() throws Exception {
        int admin = admin(3, null, 0.5f);
        int other = admin(3, null, 0.5f);
        String code = device(dot(admin));
        int content = plan(admin, 90, 3);
        int user = appUser("138" + unique(), null);
        // The purchase reply is not checked; the listings below show its effect.
        post("/app/monthly/saveMonthly", null, "userId", user, "contentId", content, "deviceCode", code);

        JsonNode holders = get("/sys/monthly/getList", admin, "userId", user, "page", 1, "limit", 10);
        assertEquals(1, holders.get("count").asInt());
        // A bought card credits the whole plan at once, 90 × 60 = 5400, unlike a gift.
        assertEquals(5400, holders.get("data").get(0).get("time").asInt());
        JsonNode orders = get("/sys/monthlyOrder/getList", admin, "contentId", content, "page", 1, "limit", 10);
        assertEquals(1, orders.get("count").asInt());
        assertEquals(user, orders.get("data").get(0).get("userId").asInt());
        // The other admin sees neither the holder nor the order.
        assertEquals(0, get("/sys/monthly/getList", other, "userId", user, "page", 1, "limit", 10).get("count").asInt());
        assertEquals(0, get("/sys/monthlyOrder/getList", other, "userId", user, "page", 1, "limit", 10).get("count").asInt());
    }

    @Test
    void appBuysUsesAndUpgradesAMonthlyCard() throws Exception {
        int admin = admin(3, null, 0.5f);
        int dot = dot(admin);
        String code = device(dot);
        String elsewhere = device(dot(admin));
        int small = plan(admin, 90, 3);
        int big = plan(admin, 200, 6);
        int user = appUser("137" + unique(), 300);

        // With no plans bound to the dot the device lists both; monthly_content_ids holds ids as a
        // string, here small's alone, which narrows the list.
        assertEquals(2, get("/app/monthly/getPlanList", null, "deviceCode", code, "userId", user).get("data").size());
        db.update("UPDATE t_network_dot SET monthly_content_ids = ? WHERE id = ?", String.valueOf(small), dot);
        JsonNode plans = get("/app/monthly/getPlanList", null, "deviceCode", code).get("data");
        assertEquals(1, plans.size());
        assertEquals(small, plans.get(0).get("id").asInt());

        assertEquals("未购买包月或包月已过期", msg(get("/app/monthly/getMonthly", null, "userId", user)));
        assertEquals("购买包月成功", msg(post("/app/monthly/saveMonthly", null, "userId", user, "contentId", small, "deviceCode", code)));
        assertEquals(small, get("/app/monthly/getMonthly", null, "userId", user, "deviceCode", code).get("data").get("contentId").asInt());
        // A device on another dot of the same admin answers 无可用包月.
        assertEquals("无可用包月", msg(get("/app/monthly/getMonthly", null, "userId", user, "deviceCode", elsewhere)));
        // The 300 given when the user was created comes back as userChargingPower.
        assertEquals(300, get("/app/monthly/getMonthlyUser", null, "userId", user, "deviceCode", code)
                .get("data").get("userChargingPower").asInt());

        monthlyService.updateMonthlyUseTime(user, 30);
        assertEquals(30L, db.queryForObject("SELECT used_time FROM t_monthly WHERE user_id = ?", Long.class, user));

        // Upgrading to big replaces content_id, resets time to 200 × 60 = 12000 and used_time to
        // 0, and adds a second order row.
        assertEquals("升级包月成功", msg(post("/app/monthly/upgradeMonthly", null, "userId", user, "contentId", big, "deviceCode", code)));
        Map<String, Object> m = db.queryForMap("SELECT content_id, time, used_time FROM t_monthly WHERE user_id = ?", user);
        assertEquals(List.of(big, 12000L, 0L), List.of(m.get("content_id"), ((Number) m.get("time")).longValue(), ((Number) m.get("used_time")).longValue()));
        assertEquals(2, db.queryForObject("SELECT COUNT(*) FROM t_monthly_order WHERE user_id = ?", Integer.class, user));
    }

    @Test
    void canBuyMonthlyRefusals() throws Exception {
        int admin = admin(3, null, 0.5f);
        String code = device(dot(admin));
        int once = plan(admin, 90, 3, "isOnlyOnce", 1);
        int twice = plan(admin, 90, 3, "monthlyBuyCount", 2);
        int user = appUser("136" + unique(), null);
        // The threshold is read from config so the expected message matches whatever value is
        // stored.
        int hours = db.queryForObject("SELECT config_value FROM t_sharing_config WHERE config_key = 'BUY_MONTH_HOUR'", Integer.class);

        // A new user is refused with the charging-hours message.
        assertEquals("您充电时长未满" + hours + "小时，暂时不能购买包月", msg(post("/app/monthly/canBuyMonthly", null, "userId", user, "contentId", twice)));

        post("/app/monthly/saveMonthly", null, "userId", user, "contentId", once, "deviceCode", code);
        // An isOnlyOnce plan already bought is refused again, and the other plan is refused while
        // the card is still valid.
        assertEquals("该包月只能购买一次", msg(post("/app/monthly/canBuyMonthly", null, "userId", user, "contentId", once)));
        assertEquals("存在有效包月，请用完后再购买", msg(post("/app/monthly/canBuyMonthly", null, "userId", user, "contentId", twice)));

        // Moving end_time back a day expires the card so twice can be bought.
        db.update("UPDATE t_monthly SET end_time = NOW() - INTERVAL 1 DAY WHERE user_id = ?", user);
        post("/app/monthly/saveMonthly", null, "userId", user, "contentId", twice, "deviceCode", code);
        db.update("UPDATE t_monthly SET end_time = NOW() - INTERVAL 1 DAY WHERE user_id = ?", user);
        // One purchase of twice so far, below its limit of 2.
        assertEquals("可购买包月", msg(post("/app/monthly/canBuyMonthly", null, "userId", user, "contentId", twice)));
        post("/app/monthly/saveMonthly", null, "userId", user, "contentId", twice, "deviceCode", code);
        db.update("UPDATE t_monthly SET end_time = NOW() - INTERVAL 1 DAY WHERE user_id = ?", user);
        // A second purchase reaches monthlyBuyCount 2, so a third is refused even with the card
        // expired.
        assertEquals("包月购买次数已超限，请下月再购买", msg(post("/app/monthly/canBuyMonthly", null, "userId", user, "contentId", twice)));
    }
}
