/*
 * Tests annual plans across the admin endpoints under /sys/annual and the app endpoints under
 * /app/annual, with helpers from MonthlyTestBase creating admins, network dots, devices and app
 * users and db used for direct reads and writes. plan adds a plan through the API and reads its id
 * back from t_annual_plan; buy makes a purchase and returns the reply's msg. The tests expect each
 * admin to change only their own plans and see only their own buyers, a dot bound to one plan to
 * offer only it, repeated purchases to add up minutes, and canBuy to refuse another plan while one
 * still has unused minutes.
 */
package com.miratia.szcp.monthly;

import com.fasterxml.jackson.databind.JsonNode;
import com.miratia.szcp.service.TAnnualService;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.junit.jupiter.api.Assertions.assertEquals;

class AnnualPlanTest extends MonthlyTestBase {

    @Autowired
    TAnnualService annualService;

    int plan(int adminId, int chargeHour) throws Exception {
        // Adding must answer 添加成功; the new id is then read back as the largest id among this
        // admin's plans, which holds only while nothing else adds plans for the same admin
        // meanwhile.
        assertEquals("添加成功", post("/sys/annual/addPlan", adminId, "chargeHour", chargeHour,
                "preferentialPrice", 99, "dailyDegree", 5).get("msg").asText());
        return db.queryForObject("SELECT MAX(id) FROM t_annual_plan WHERE admin_id = ?", Integer.class, adminId);
    }

    String buy(int user, int plan, String code) throws Exception {
        // App calls pass null where admin calls pass an admin id; only the msg text is returned.
        return post("/app/annual/save", null, "userId", user, "planId", plan, "deviceCode", code).get("msg").asText();
    }

    @Test
    void adminManagesPlansAndSeesTheirBuyers() throws Exception {
        int admin = admin(3, null, 0.5f);
        int other = admin(3, null, 0.5f);
        int kept = plan(admin, 100);
        int dropped = plan(admin, 200);
        assertEquals(2, get("/sys/annual/getPlanList", admin).get("data").size());

        assertEquals("更新成功", post("/sys/annual/updatePlan", admin, "id", kept, "preferentialPrice", 88,
                "chargeHour", 120).get("msg").asText());
        assertEquals("删除成功", post("/sys/annual/deletePlan", admin, "id", dropped).get("msg").asText());
        // A different admin gets 无权操作 for both update and delete of a plan they do not own.
        assertEquals("无权操作", post("/sys/annual/updatePlan", other, "id", kept, "preferentialPrice", 1, "chargeHour", 1).get("msg").asText());
        assertEquals("无权操作", post("/sys/annual/deletePlan", other, "id", kept).get("msg").asText());
        JsonNode plans = get("/sys/annual/getPlanList", admin).get("data");
        assertEquals(1, plans.size());
        // Both updated fields of the kept plan are stored: 120 hours and price 88.
        assertEquals(120, plans.get(0).get("chargeHour").asInt());
        assertEquals(88, plans.get(0).get("preferentialPrice").asInt());

        int user = appUser("135" + unique(), null);
        assertEquals("购买包年成功", buy(user, kept, device(dot(admin))));
        JsonNode users = get("/sys/annual/getUserList", admin, "userId", user, "page", 1, "limit", 10);
        assertEquals(1, users.get("count").asInt());
        // 7200 = 120 hours × 60, so a purchase credits the plan's updated chargeHour in minutes.
        assertEquals(7200, users.get("data").get(0).get("totalMinute").asInt());
        JsonNode orders = get("/sys/annual/getOrderList", admin, "planId", kept, "page", 1, "limit", 10);
        assertEquals(1, orders.get("count").asInt());
        assertEquals(120, orders.get("data").get(0).get("chargeHour").asInt());
        // The other admin sees none of this user's holdings or orders.
        assertEquals(0, get("/sys/annual/getUserList", other, "userId", user, "page", 1, "limit", 10).get("count").asInt());
        assertEquals(0, get("/sys/annual/getOrderList", other, "userId", user, "page", 1, "limit", 10).get("count").asInt());
    }

    @Test
    void appBuysExtendsAndUsesAnAnnualPlan() throws Exception {
        int admin = admin(3, null, 0.5f);
        int dot = dot(admin);
        String code = device(dot);
        String elsewhere = device(dot(admin));
        int plan = plan(admin, 100);
        plan(admin, 300);
        int user = appUser("134" + unique(), null);

        // With no plan bound to the dot the device lists both of the admin's plans; setting
        // annual_plan_id narrows the list to that plan.
        assertEquals(2, get("/app/annual/getPlanList", null, "deviceCode", code).get("data").size());
        db.update("UPDATE t_network_dot SET annual_plan_id = ? WHERE id = ?", plan, dot);
        JsonNode plans = get("/app/annual/getPlanList", null, "deviceCode", code).get("data");
        assertEquals(1, plans.size());
        assertEquals(plan, plans.get(0).get("id").asInt());

        // Before any purchase the user gets 未购买包年.
        assertEquals("未购买包年", get("/app/annual/getAnnualUser", null, "userId", user).get("msg").asText());
        assertEquals("购买包年成功", buy(user, plan, code));
        // Buying the same 100-hour plan twice adds up: 2 × 100 × 60 = 12000 minutes, and two order
        // rows, both checked below.
        assertEquals("购买包年成功", buy(user, plan, code));
        // Used minutes are set through the service directly, not through an endpoint.
        annualService.updateUseMinute(user, 45);
        JsonNode mine = get("/app/annual/getAnnualUser", null, "userId", user, "deviceCode", code).get("data");
        assertEquals(12000, mine.get("totalMinute").asInt());
        assertEquals(45, mine.get("usedMinute").asInt());
        // dailyDegree 5 is the value plan gives every plan.
        assertEquals(5, mine.get("dailyDegree").asInt());
        // A device on another dot of the same admin answers 无可用包年.
        assertEquals("无可用包年", get("/app/annual/getAnnualUser", null, "userId", user, "deviceCode", elsewhere).get("msg").asText());
        assertEquals(2, db.queryForObject("SELECT COUNT(*) FROM t_annual_order WHERE user_id = ?", Integer.class, user));
    }

    @Test
    void canBuyRefusesAnotherPlanWhileOneIsUnused() throws Exception {
        int admin = admin(3, null, 0.5f);
        String code = device(dot(admin));
        int first = plan(admin, 100);
        int second = plan(admin, 100);
        int user = appUser("133" + unique(), null);
        buy(user, first, code);

        // A different plan is refused while the first still has unused minutes, but the same plan
        // may be bought again.
        assertEquals("您还有其它未用完包年，请用完后再购买",
                post("/app/annual/canBuy", null, "userId", user, "planId", second).get("msg").asText());
        assertEquals("可购买包年", post("/app/annual/canBuy", null, "userId", user, "planId", first).get("msg").asText());
        // Marking every minute used lifts the refusal for the second plan.
        db.update("UPDATE t_annual_user SET used_minute = total_minute WHERE user_id = ?", user);
        assertEquals("可购买包年", post("/app/annual/canBuy", null, "userId", user, "planId", second).get("msg").asText());
    }
}
