/*
 * Exercises the orders area end to end: each test creates its own devices, schemes, users and
 * orders, then drives the HTTP endpoints through post, plays device reports through deviceSends
 * and checks the outcome with direct SQL on the same database. Rows carry unique codes, so counts
 * filtered by user, admin, card or type see only the test's own data. Where a test needs a certain
 * elapsed time or usage, it edits the order row between steps, for example moving start_time back.
 * The two scheduled jobs are injected and called directly. One test points static payment fields
 * at a local HTTP server and restores them in a finally block.
 */
package com.miratia.szcp.orders;

import com.fasterxml.jackson.databind.JsonNode;
import com.miratia.szcp.scheduler.CloseOrderTask;
import com.miratia.szcp.scheduler.UpdateUserCash;
import com.miratia.szcp.utils.WXPayRequest;
import com.miratia.szcp.utils.wx.TransferToUser;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.ReflectionTestUtils;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** One test per job of the orders area, each through the real controllers, services and mapper SQL. */
class OrderJobsTest extends OrdersTestBase {

    /**
     * Injected so the test can run the order-closing jobs on demand instead of waiting for a
     * schedule.
     */
    @Autowired
    CloseOrderTask closeOrderTask;
    /**
     * Called directly to recompute user balances from payment and order rows.
     */
    @Autowired
    UpdateUserCash updateUserCash;

    @Test
    void appChargingFromStartToSettlement() throws Exception {
        // The scheme has one tier priced at 1.20 an hour, which is the rate the settlement figures
        // below are built on.
        String code = device(dot(null), scheme(0, new Object[]{"1", 1.20, null, null, null}), 1, null, null, null);
        int userId = user(10, 10, 0);
        JsonNode saved = post("/app/order/saveOrder", null, "userId", userId, "deviceCode", code, "totalPrice", 5,
                "devicePort", 1, "orderType", 1, "hour", 120, "type", "00");
        assertEquals("执行成功!", saved.get("msg").asText());
        // Status 0 selects the order that was just saved and has not started; the device code is
        // unique, so at most one row matches.
        String orderCode = db.queryForObject("SELECT order_code FROM t_order_info WHERE device_code = ? AND order_status = 0",
                String.class, code);

        deviceSends(code, "1E", "0101");    // port 1 started
        assertEquals(1, db.queryForObject("SELECT port1 FROM t_device WHERE device_code = ?", Integer.class, code));
        deviceSends(code, "1B", "00010064" + "00C8");    // port 1: 100 minutes left, 200 W
        // start_time is moved back only after the device reports its state, so the settlement sees
        // exactly 60 minutes of charging.
        db.update("UPDATE t_order_info SET start_time = NOW() - INTERVAL 60 MINUTE WHERE order_code = ?", orderCode);
        // The close request alone is checked only for code 200; the settled state is asserted
        // after the device's stop report.
        assertEquals(200, post("/app/order/closeOrder", null, "orderCode", orderCode).get("code").asInt());
        deviceSends(code, "1F", "0101");    // port 1 stopped

        Map<String, Object> order = db.queryForMap("SELECT order_status, stop_type, actual_price,"
                + " TIMESTAMPDIFF(MINUTE, start_time, end_time) AS minutes FROM t_order_info WHERE order_code = ?", orderCode);
        assertEquals(8, order.get("order_status"));
        assertEquals(9, order.get("stop_type"));
        assertEquals(60L, ((Number) order.get("minutes")).longValue());    // ended now
        assertEquals("1.20", order.get("actual_price").toString());    // 60 minutes at 1.20 an hour
        // 8.80 equals 10 less the 1.20 fee.
        assertEquals("8.80", money("SELECT cash FROM t_app_user WHERE id = ?", userId).toString());
        // The port flag set by the start report is cleared again by the stop report.
        assertEquals(0, db.queryForObject("SELECT port1 FROM t_device WHERE device_code = ?", Integer.class, code));
    }

    @Test
    void cardSwipeOrderSettlesAgainstTheCard() throws Exception {
        String code = device(dot(null), scheme(0, new Object[]{"1", 1.20, null, null, null}), 1, null, null, null);
        // Builds a ten-digit card number: the unique value modulo 10^10, zero-padded on the left,
        // so it always has the width the device message expects.
        String cardNo = String.format("%010d", Long.parseLong(unique()) % 10_000_000_000L);
        insert("INSERT INTO t_card (card_no, card_cash, reality_pay_money) VALUES (?, 20, 20)", cardNo);

        deviceSends(code, "20", cardNo + "01" + "02");    // card on port 1 for 2 yuan
        // The card order has no returned code, so it is found and back-dated by card number to 30
        // minutes before the stop.
        db.update("UPDATE t_order_info SET start_time = NOW() - INTERVAL 30 MINUTE WHERE card_no = ?", cardNo);
        deviceSends(code, "21", "0105");    // port 1 stopped: charger unplugged

        Map<String, Object> order = db.queryForMap("SELECT order_type, order_status, hour, actual_price FROM t_order_info"
                + " WHERE card_no = ?", cardNo);
        assertEquals(0, order.get("order_type"));
        assertEquals(6, order.get("order_status"));
        // 2 yuan at 1.20 an hour buys 2 / 1.20 × 60 = 100 minutes.
        assertEquals("100", order.get("hour"));    // 2 yuan at 1.20 an hour: 100 minutes
        // 30 minutes at 1.20 an hour costs 0.60.
        assertEquals("0.60", order.get("actual_price").toString());
        // The fee comes off the card, not an app user: 20 − 0.60 = 19.40.
        assertEquals("19.40", money("SELECT card_cash FROM t_card WHERE card_no = ?", cardNo).toString());
    }

    @Test
    void appOrderListsAndTodaysSums() throws Exception {
        String code = device(dot(null), scheme(0), 1, null, null, null);
        int userId = user(0, 0, 0);
        for (String power : new String[]{"1.50", "2.00"}) {
            // Orders are inserted directly with today's date and a one-minute span, so the
            // day-bounded sums include them.
            insert("INSERT INTO t_order_info (order_code, user_id, device_code, device_port, order_type, order_status,"
                    + " create_time, start_time, end_time, total_power) VALUES (?, ?, ?, 2, 1, 8, CURDATE(), CURDATE(),"
                    + " CURDATE() + INTERVAL 1 MINUTE, ?)", "L" + unique(), userId, code, power);
        }
        // Page 2 with a limit of 1 holds a single row of the two finished orders on port 2.
        JsonNode second = post("/app/order/getOrderList", null, "deviceCode", code, "port", 2, "page", 2, "limit", 1,
                "userId", userId, "orderStatus", 8).get("data");
        assertEquals(1, second.size());
        assertEquals(1.5, second.get(0).get("totalPower").asDouble());    // the older one is on page 2
        String orderCode = second.get(0).get("orderCode").asText();
        // Looking the order up by its code returns the same order.
        assertEquals(orderCode, post("/app/order/getOrderListByOrderCode", null, "orderCode", orderCode)
                .get("data").get("orderCode").asText());
        JsonNode all = post("/app/order/getAppOrderListTable", null, "page", 1, "limit", 10, "userId", userId, "orderStatus", 8);
        assertEquals(2, all.get("data").size());
        // Two orders of one minute each give the expected 2.
        assertEquals(2, post("/app/order/getOrderSumHourByTime", null, "userId", userId, "orderType", 1).get("data").asLong());
        // Used degree is the sum of total_power: 1.50 + 2.00 = 3.5.
        assertEquals(3.5, post("/app/order/getOrderUsedDegree", null, "userId", userId, "orderType", 1).get("data").asDouble());
    }

    @Test
    void agentListsStopsRefundsAndDeletesOrders() throws Exception {
        int agent = admin(3, null, 0.5f, 10);
        String code = device(dot(null), scheme(0), 1, agent, null, null);
        int userId = user(0, 0, 0);
        String orderCode = "A" + unique();
        // The order copies the device id via INSERT … SELECT so it belongs to the agent's device;
        // the price, paid money and profit columns set the amounts the refund will move.
        int orderId = insert("INSERT INTO t_order_info (order_code, user_id, device_code, device_id, device_port, order_type,"
                + " order_status, pay_status, create_time, actual_price, reality_pay_money, admin_profit, first_agent_profit)"
                + " SELECT ?, ?, ?, id, 3, 1, 8, 1, NOW(), 4, 4, 2, 2 FROM t_device WHERE device_code = ?",
                orderCode, userId, code, code);

        JsonNode list = post("/app/orderInfo/findOrderInfo", agent, "adminId", agent, "page", 1, "limit", 10, "orderType", 1);
        assertEquals(1, list.get("count").asInt());
        assertEquals(orderCode, list.get("data").get(0).get("orderCode").asText());
        // The single-order lookup by id agrees with the list.
        assertEquals(orderCode, post("/app/orderInfo/findOrderInfoById", agent, "orderId", orderId)
                .get("data").get("orderCode").asText());

        // Stopping from the agent side queues a command row for the device rather than changing
        // the order directly.
        assertEquals("发送结束订单指令", post("/app/orderInfo/updateOrderStatus", agent, "id", orderId).get("msg").asText());
        assertTrue(db.queryForObject("SELECT command_content FROM t_device_command_details WHERE device_code = ?",
                String.class, code).startsWith("2A07AF03"));

        // The first refund succeeds and the second is refused, which proves a refunded order
        // cannot be refunded again.
        assertEquals("退款成功", post("/app/orderInfo/updateOrder", agent, "orderCode", orderCode, "wxOpenId", "x").get("msg").asText());
        assertEquals("订单不存在或已退款", post("/app/orderInfo/updateOrder", agent, "orderCode", orderCode, "wxOpenId", "x")
                .get("msg").asText());    // refunded once only: the money below moved once
        assertEquals(7, db.queryForObject("SELECT order_status FROM t_order_info WHERE id = ?", Integer.class, orderId));
        // The paid 4 returns to the user's cash, which the checks show ends at 4.00.
        assertEquals("4.00", money("SELECT cash FROM t_app_user WHERE id = ?", userId).toString());
        // The agent's balance falls by its profit of 2, from 10 to 8.
        assertEquals("8.00", money("SELECT balance_amount FROM db_admin_user WHERE id = ?", agent).toString());

        assertEquals("删除订单成功", post("/app/orderInfo/deleteOrder", agent, "orderCode", orderCode).get("msg").asText());
        // An unknown order code reports failure instead of success.
        assertEquals("删除订单失败", post("/app/orderInfo/deleteOrder", agent, "orderCode", "none" + orderCode).get("msg").asText());
        // After deletion the order no longer counts in the agent's list.
        assertEquals(0, post("/app/orderInfo/findOrderInfo", agent, "adminId", agent, "page", 1, "limit", 10, "orderType", 1)
                .get("count").asInt());
    }

    @Test
    void agentOrderCallsNeedTheDevicesAgentAndAFailedRefundChangesNothing() throws Exception {
        // Two agents are made; only the first owns the device, so the second is refused on every
        // call.
        int agent = admin(3, null, 0.5f, 10), other = admin(3, null, 0.5f, 10);
        String code = device(dot(null), scheme(0), 1, agent, null, null);
        int userId = user(0, 0, 0);
        String orderCode = "D" + unique();    // a draw order: settlement split no profit, so its profits are empty
        int orderId = insert("INSERT INTO t_order_info (order_code, user_id, device_code, device_id, device_port, order_type,"
                + " order_status, pay_status, is_draw, create_time, actual_price, reality_pay_money)"
                + " SELECT ?, ?, ?, id, 3, 1, 8, 1, 1, NOW(), 4, 4 FROM t_device WHERE device_code = ?", orderCode, userId, code, code);
        // Without an admin token the request is rejected before reaching the refund logic; the
        // HTTP status is read from the shared status field.
        post("/app/orderInfo/updateOrder", null, "orderCode", orderCode, "wxOpenId", "x");
        assertEquals(401, status);
        // Listing another agent's orders is refused even when the caller is an agent.
        assertEquals("无权操作", post("/app/orderInfo/findOrderInfo", other, "adminId", agent, "page", 1, "limit", 10, "orderType", 1)
                .get("msg").asText());
        assertEquals("无权操作", post("/app/orderInfo/updateOrder", other, "orderCode", orderCode, "wxOpenId", "x").get("msg").asText());
        assertEquals("无权操作", post("/app/orderInfo/deleteOrder", other, "orderCode", orderCode).get("msg").asText());
        assertEquals("无权操作", post("/app/orderInfo/updateOrderStatus", other, "id", orderId).get("msg").asText());
        // the agent's refund fails on the empty profits: the status and the user's credit are rolled back too
        assertEquals("系统异常", post("/app/orderInfo/updateOrder", agent, "orderCode", orderCode, "wxOpenId", "x").get("msg").asText());
        // All checks share one row through CONCAT: status still 8, not deleted, user cash still 0,
        // agent balance still 10.00 and no device command queued.
        assertEquals("8|0|0|10.00|0", db.queryForObject("SELECT CONCAT(o.order_status, '|', o.is_delete, '|', u.cash, '|',"
                + " (SELECT balance_amount FROM db_admin_user WHERE id = ?), '|', (SELECT COUNT(*) FROM t_device_command_details"
                + " WHERE device_code = ?)) FROM t_order_info o JOIN t_app_user u ON u.id = o.user_id WHERE o.id = ?",
                String.class, agent, code, orderId));
    }

    @Test
    void agentPriceCallsNeedTheSchemesAdminAndAFailedUpdateKeepsTheTiers() throws Exception {
        // Both admins are made with the same arguments, so ownership is the only difference
        // between them.
        int owner = admin(3, null, 0.5f, 0), other = admin(3, null, 0.5f, 0);
        int id = scheme(0, new Object[]{"1", 1.20, null, null, null});
        // Assigning the scheme to the owner is what makes the other admin's calls fail the
        // ownership check.
        db.update("UPDATE t_device_price SET admin_user_id = ? WHERE id = ?", owner, id);
        // No token gives 401, as on the order endpoints.
        post("/app/price/deleteDevicePrice", null, "id", id);
        assertEquals(401, status);
        assertEquals("无权操作", post("/app/price/deleteDevicePrice", other, "id", id).get("msg").asText());
        assertEquals("无权操作", post("/app/price/updateDevicePrice", other, "tdpId", id, "duration", "2", "money", "5").get("msg").asText());
        // The owner's update without duration and money fails; the query below shows the tier and
        // the fee name are unchanged.
        assertEquals("系统异常", post("/app/price/updateDevicePrice", owner, "tdpId", id, "feeName", "renamed").get("msg").asText());
        // One string gives is_delete, all tier prices and, through the LIKE filter, proof that the
        // fee name was not renamed.
        assertEquals("0|1.20", db.queryForObject("SELECT CONCAT(p.is_delete, '|', GROUP_CONCAT(c.money)) FROM t_device_price p"
                + " JOIN t_price_content c ON c.device_price_id = p.id WHERE p.id = ? AND p.fee_name LIKE 'scheme%'", String.class, id));
    }

    @Test
    void priceSchemesFromTheAdminWeb() throws Exception {
        int admin = admin(3, null, 0.5f, 0);
        String name = "P" + unique();
        // Parallel arrays make two power tiers, 0–200 and from 201 with an empty upper bound;
        // duration and money give each tier 4 units and prices 2 and 4.
        Object[] tiers = {"powerSectionBefore", new String[]{"0", "201"}, "powerSectionAfter", new String[]{"200", ""},
                "duration", new String[]{"4", "4"}, "money", new String[]{"2", "4"}};
        // concat appends the name and type after the tier fields to form one list of form pairs.
        JsonNode added = post("/sys/price/batchDevicePrices", admin, concat(tiers, "feeName", name, "priceType", 2));
        assertEquals("添加收费方案成功", added.get("msg").asText());
        // A second add with the same name is refused.
        assertEquals("该方案名称已存在", post("/sys/price/batchDevicePrices", admin, concat(tiers, "feeName", name, "priceType", 2))
                .get("msg").asText());

        JsonNode list = post("/sys/price/priceList", admin, "page", 1, "limit", 10, "priceType", 2);
        assertEquals(1, list.get("count").asInt());
        // Both submitted tiers come back nested in the scheme.
        assertEquals(2, list.get("data").get(0).get("priceContentList").size());
        int id = list.get("data").get(0).get("id").asInt();
        // The update replaces the tiers with a single tier of duration 3 and money 1.5, and
        // renames the scheme.
        assertEquals("更新收费方案成功", post("/sys/price/updateDevicePrice", admin, "tdpId", id, "feeName", name + "b",
                "duration", "3", "money", "1.5").get("msg").asText());
        int other = admin(3, null, 0.5f, 0);
        assertEquals("无权操作", post("/sys/price/updateDevicePrice", other, "tdpId", id, "feeName", "x", "duration", "1", "money", "9").get("msg").asText());
        assertEquals("无权操作", post("/sys/price/deleteDevicePrice", other, "id", id).get("msg").asText());
        // without money the update fails and the old tiers stay
        assertEquals("系统异常", post("/sys/price/updateDevicePrice", admin, "tdpId", id, "duration", "3").get("msg").asText());
        // One tier left means the successful update's tier survived the failed one.
        assertEquals(1, db.queryForObject("SELECT COUNT(*) FROM t_price_content WHERE device_price_id = ?", Integer.class, id));
        assertEquals(name + "b", post("/sys/price/findDevicePriceByPriceType", admin, "priceType", 2)
                .get("data").get(0).get("feeName").asText());
        assertEquals("删除方案成功", post("/sys/price/deleteDevicePrice", admin, "id", id).get("msg").asText());
        assertEquals(0, post("/sys/price/priceList", admin, "page", 1, "limit", 10, "priceType", 2).get("count").asInt());
    }

    @Test
    void priceSchemesFromTheAgentApp() throws Exception {
        int admin = admin(3, null, 0.5f, 0);
        String name = "Q" + unique();
        // Two tiers are passed as arrays under the same field names.
        assertEquals("添加收费方案成功", post("/app/price/batchDevicePrices", admin, "adminId", admin, "feeName", name,
                "priceType", 0, "duration", new String[]{"2", "4"}, "money", new String[]{"2", "3"}).get("msg").asText());
        JsonNode list = post("/app/price/priceList", admin, "adminId", admin, "page", 1, "limit", 10, "priceType", 0);
        int id = list.get("data").get(0).get("id").asInt();
        assertEquals(name, list.get("data").get(0).get("feeName").asText());
        // The update replaces the two tiers with one.
        assertEquals("更新收费方案成功", post("/app/price/updateDevicePrice", admin, "tdpId", id, "duration", "1", "money", "1")
                .get("msg").asText());
        assertEquals(1, post("/app/price/findDevicePriceByPriceType", admin, "adminId", admin, "priceType", 0).get("data").size());
        assertEquals("删除方案成功", post("/app/price/deleteDevicePrice", admin, "id", id).get("msg").asText());
        assertEquals(0, post("/app/price/priceList", admin, "adminId", admin, "page", 1, "limit", 10, "priceType", 0)
                .get("count").asInt());
    }

    @Test
    void paymentRecordsListAndDelete() throws Exception {
        int userId = user(0, 0, 0);
        String payCode = "PAY" + unique();
        insert("INSERT INTO t_app_pay_details (pay_code, user_id, type, money, status, create_time) VALUES (?, ?, 1, 30, 1, NOW())",
                payCode, userId);
        insert("INSERT INTO t_app_pay_details (pay_code, user_id, type, money, status, create_time) VALUES (?, ?, 1, 20, 1, NOW())",
                payCode + "b", userId);
        // Admin id 1 is used for the admin-web record calls.
        JsonNode list = post("/sys/payDetails/findPayDetails", 1, "page", 1, "limit", 10, "userId", userId);
        assertEquals(2, list.get("count").asInt());
        // The record carries the user's name, read from the user table, so the list joins the two
        // tables.
        assertEquals(db.queryForObject("SELECT user_name FROM t_app_user WHERE id = ?", String.class, userId),
                list.get("data").get(0).get("userName").asText());
        assertEquals("删除充值记录成功", post("/sys/payDetails/deletePayDetails", 1, "payCode", payCode).get("msg").asText());
        // Deleting the same pay code again reports that the record is missing.
        assertEquals("充值记录不存在", post("/sys/payDetails/deletePayDetails", 1, "payCode", payCode).get("msg").asText());
        // Only the second record, with its own pay code, remains.
        assertEquals(1, post("/sys/payDetails/findPayDetails", 1, "page", 1, "limit", 10, "userId", userId).get("count").asInt());
        // A limit of 1 caps the finance list to one row whatever the total.
        assertEquals(1, post("/app/adminUserFinance/findPayDetails", 1, "page", 1, "limit", 1).get("data").size());
    }

    @Test
    void discountRechargeOffers() throws Exception {
        int admin = admin(3, null, 0.5f, 0);
        assertEquals("添加优惠充值方案成功", post("/sys/discountRecharge/addRecharge", admin, "rechargeAmount", 100,
                "giftAmount", 10, "startDateStr", "2030-01-01", "endDateStr", "2030-02-01").get("msg").asText());
        // queryForObject throws if the new admin had more than one offer, so this also checks that
        // exactly one row was made.
        int id = db.queryForObject("SELECT id FROM t_app_discount_recharge WHERE admin_id = ?", Integer.class, admin);
        JsonNode first = post("/sys/discountRecharge/findRechargeList", admin, "page", 1, "limit", 1).get("data").get(0);
        assertEquals(id, first.get("id").asInt());
        // The date string sent on add is stored and returned in the same form.
        assertEquals("2030-01-01", first.get("startDate").asText());
        // Only the gift amount is sent.
        assertEquals("更新优惠充值方案成功", post("/sys/discountRecharge/updateRecharge", admin, "rechargeId", id, "giftAmount", 20)
                .get("msg").asText());
        // The end date is unchanged by the partial update, and the gift is stored with two
        // decimals.
        assertEquals("20.00|2030-02-01", db.queryForObject("SELECT CONCAT(gift_amount, '|', end_date) FROM t_app_discount_recharge"
                + " WHERE id = ?", String.class, id));
        assertEquals("删除优惠充值方案成功", post("/sys/discountRecharge/deleteRecharge", admin, "rechargeId", id).get("msg").asText());
        // Deleting sets is_delete rather than removing the row.
        assertEquals(1, db.queryForObject("SELECT is_delete FROM t_app_discount_recharge WHERE id = ?", Integer.class, id));
    }

    @Test
    void insurancePlansAndPurchases() throws Exception {
        int admin = admin(3, null, 0.5f, 0);
        // A type in the range 100 to 1,000,099 from the unique value, so the list filtered by type
        // sees only this plan.
        int type = 100 + (int) (Long.parseLong(unique()) % 1_000_000);
        assertEquals("添加成功", post("/sys/insuranceCharge/add", admin, "name", "plan", "type", type, "months", 12,
                "giveMonths", 1, "fee", 30).get("msg").asText());
        JsonNode plans = post("/sys/insuranceCharge/findList", admin, "page", 1, "limit", 10, "type", type);
        assertEquals(1, plans.get("count").asInt());
        int id = plans.get("data").get(0).get("id").asInt();
        assertEquals("更新成功", post("/sys/insuranceCharge/update", admin, "id", id, "fee", 25).get("msg").asText());
        // The fee update is stored with two decimals.
        assertEquals("25.00", money("SELECT fee FROM t_insurance_charge WHERE id = ?", id).toString());
        assertEquals("删除成功", post("/sys/insuranceCharge/delete", admin, "id", id).get("msg").asText());
        // The deleted plan drops out of the filtered list.
        assertEquals(0, post("/sys/insuranceCharge/findList", admin, "page", 1, "limit", 10, "type", type).get("count").asInt());

        int userId = user(0, 0, 0);
        int bought = insert("INSERT INTO t_app_insurance_details (pay_code, user_id, fee, months, create_time)"
                + " VALUES (?, ?, 30, 13, NOW())", "INS" + unique(), userId);
        insert("INSERT INTO t_app_insurance_details (pay_code, user_id, fee, months, create_time) VALUES (?, ?, 30, 13, NOW())",
                "INS" + unique(), userId);
        // Both purchases of the user are listed.
        assertEquals(2, post("/sys/insDetails/findList", admin, "page", 1, "limit", 10, "userId", userId).get("count").asInt());
        // The refund is checked only through the is_refunded flag of the chosen purchase.
        assertEquals("操作成功", post("/sys/insDetails/refund", admin, "id", bought).get("msg").asText());
        assertEquals(1, db.queryForObject("SELECT is_refunded FROM t_app_insurance_details WHERE id = ?", Integer.class, bought));
    }

    @Test
    void refundRecordsScopedByTheAgentsAppAndDeleted() throws Exception {
        int agent = admin(3, null, 0.5f, 0);
        // The agent's own app id is read so one refund row can match it and one cannot.
        String wxAppId = db.queryForObject("SELECT wx_app_id FROM db_admin_user WHERE id = ?", String.class, agent);
        String refundNo = "R" + unique();
        insert("INSERT INTO t_app_refund_details (refund_no, user_id, refund_money, status, wx_app_id, create_time)"
                + " VALUES (?, 1, 5, 3, ?, NOW())", refundNo, wxAppId);
        insert("INSERT INTO t_app_refund_details (refund_no, user_id, refund_money, status, wx_app_id, create_time)"
                + " VALUES (?, 1, 5, 3, ?, NOW())", refundNo + "x", "other" + wxAppId);
        JsonNode list = post("/sys/refundDetails/query", agent, "page", 1, "limit", 10);
        // The row with the other app id is not counted, so the list is scoped by the agent's app
        // id.
        assertEquals(1, list.get("count").asInt());
        assertEquals(refundNo, list.get("data").get(0).get("refundNo").asText());
        assertEquals("删除退款记录成功", post("/sys/refundDetails/delete", agent, "refundNo", refundNo).get("msg").asText());
        // The second delete finds no record.
        assertEquals("退款记录不存在", post("/sys/refundDetails/delete", agent, "refundNo", refundNo).get("msg").asText());
    }

    @Test
    void withdrawalIsRecordedAndTheUnpaidTransferReturnsTheMoney() throws Exception {
        int agent = admin(3, null, 0.5f, 100);
        // 1000 exceeds the agent's balance of 100 and is refused before any record is made.
        assertEquals("提现金额不能大于余额", post("/app/adminUser/addWithdraw", agent, "money", 1000, "adminId", agent)
                .get("msg").asText());
        // Here the transfer call reports an error, yet a withdrawal record is still written and is
        // read back by agent below.
        assertEquals("微信零钱转账错误!", post("/app/adminUser/addWithdraw", agent, "money", 10, "adminId", agent).get("msg").asText());
        String withdrawCode = db.queryForObject("SELECT withdraw_code FROM t_withdraw_cash_record WHERE withdraw_admin_id = ?",
                String.class, agent);
        // Status 4 marks the failed withdrawal, and the balance check below shows the 10 was
        // returned.
        assertEquals(4, db.queryForObject("SELECT status FROM t_withdraw_cash_record WHERE withdraw_code = ?", Integer.class,
                withdrawCode));
        assertEquals("100.00", money("SELECT balance_amount FROM db_admin_user WHERE id = ?", agent).toString());
        assertEquals(1, post("/app/adminUserFinance/findWithdrawCashRecordInfo", agent, "adminId", agent, "page", 1, "limit", 10)
                .get("count").asInt());
        // Confirming the withdrawal moves the record to status 1.
        post("/app/adminUser/confirmWithdraw", agent, "withdrawCode", withdrawCode);
        assertEquals(1, db.queryForObject("SELECT status FROM t_withdraw_cash_record WHERE withdraw_code = ?", Integer.class,
                withdrawCode));
    }

    @Test
    void aTransferStillInProgressKeepsTheWithdrawalAndTheMoneyOut() throws Exception {
        int agent = admin(3, null, 0.5f, 100);
        // A fresh RSA private key is written as base64 to a temp file so the transfer request has
        // a key it can load and sign with.
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(2048);
        Path key = Files.writeString(Files.createTempFile("key", ".pem"),
                Base64.getMimeEncoder().encodeToString(rsa.generateKeyPair().getPrivate().getEncoded()));
        // Port 0 lets the system pick a free port; every path answers with a transfer still in
        // progress.
        HttpServer pay = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pay.createContext("/", ex -> {
            byte[] b = "{\"state\":\"TRANSFERING\"}".getBytes();
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        pay.start();
        // The static values are saved first so the finally block can put them back for other
        // tests.
        Object base = ReflectionTestUtils.getField(WXPayRequest.class, "payBase");
        Object keyPath = ReflectionTestUtils.getField(TransferToUser.class, "privateKeyPath");
        try {
            ReflectionTestUtils.setField(WXPayRequest.class, "payBase", "http://127.0.0.1:" + pay.getAddress().getPort());
            ReflectionTestUtils.setField(TransferToUser.class, "privateKeyPath", key.toString());
            String code = post("/app/adminUser/addWithdraw", agent, "money", 10, "adminId", agent).get("data").get("withdrawCode").asText();
            // With the transfer in progress the record stays at status 0 and the 10 stays out: 100
            // − 10 = 90.00.
            assertEquals(0, db.queryForObject("SELECT status FROM t_withdraw_cash_record WHERE withdraw_code = ?", Integer.class, code));
            assertEquals("90.00", money("SELECT balance_amount FROM db_admin_user WHERE id = ?", agent).toString());
        } finally {
            ReflectionTestUtils.setField(WXPayRequest.class, "payBase", base);
            ReflectionTestUtils.setField(TransferToUser.class, "privateKeyPath", keyPath);
            // Stopping with a delay of 0 closes the server at once.
            pay.stop(0);
        }
    }

    @Test
    void scheduledWorkStopsOrdersAndRepairsBalances() throws Exception {
        // finishOrder: a metered order whose fee would leave less than MIN_BALANCE
        String metered = device(dot(1.0), scheme(3, new Object[]{"1", 1, "0", "", 0.5}), 1, null, null, null);
        int poor = user(1, 1, 0);
        int meteredOrder = chargingOrder(poor, metered, 3, 10, "720", 60);
        // Setting power and total_power gives the job a usage to price against the user's low
        // balance.
        db.update("UPDATE t_order_info SET power = '200', total_power = 2 WHERE id = ?", meteredOrder);
        closeOrderTask.finishOrder();
        // Stop type 15 marks the order closed by finishOrder.
        assertEquals(15, db.queryForObject("SELECT stop_type FROM t_order_info WHERE id = ?", Integer.class, meteredOrder));

        // finishAnnualOrder: the plan's daily kWh are used up
        int plan = insert("INSERT INTO t_annual_plan (daily_degree) VALUES (2)");
        int dot = dot(null);
        db.update("UPDATE t_network_dot SET annual_plan_id = ? WHERE id = ?", plan, dot);
        // The network dot is linked to the plan before the device is made on it.
        int annualOrder = chargingOrder(user(0, 0, 0), device(dot, scheme(0), 1, null, null, null), 0, 0, "120", 30);
        db.update("UPDATE t_order_info SET order_type = 4, total_power = 3 WHERE id = ?", annualOrder);
        closeOrderTask.finishAnnualOrder();
        // Stop type 16 marks the order closed by finishAnnualOrder.
        assertEquals(16, db.queryForObject("SELECT stop_type FROM t_order_info WHERE id = ?", Integer.class, annualOrder));

        // UpdateUserCash: cash = recharges (with gift) - settled orders (with insurance); paid part = cash - gift
        int userId = user(50, 45, 5);
        insert("INSERT INTO t_app_pay_details (pay_code, user_id, money, give_money, status) VALUES (?, ?, 30, 5, 1)",
                "UC" + unique(), userId);
        insert("INSERT INTO t_order_info (order_code, user_id, order_status, pay_status, actual_price, insurance_fee)"
                + " VALUES (?, ?, 8, 1, 10, 0.5)", "UC" + unique(), userId);
        updateUserCash.update();
        // CAST to two decimals makes the comparison independent of the column's stored scale.
        assertEquals("24.50|19.50", db.queryForObject("SELECT CONCAT(CAST(cash AS DECIMAL(10, 2)), '|', CAST(reality_pay_money AS DECIMAL(10, 2)))"
                + " FROM t_app_user WHERE id = ?", String.class, userId));
    }

    /**
     * Returns a new array holding a followed by b; a itself is not changed. copyOf pads with nulls
     * that arraycopy then fills, so 8 tier fields plus 4 more give 12.
     */
    static Object[] concat(Object[] a, Object... b) {
        Object[] all = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
