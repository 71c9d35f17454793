package com.miratia.szcp.orders;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The rules settlement and saveOrder rest on: fee per price type, deduction order, profit split, refusals. */
class OrderRulesTest extends OrdersTestBase {

    /** Charges the given minutes on a fresh device of the scheme and returns the settled money of the order. */
    private String feeAfter(int minutes, int priceType, int schemeId, double totalPrice, String hour, String reportFrame) {
        String code = device(dot(1.2), schemeId, 1, null, null, null);
        int orderId = chargingOrder(user(100, 100, 0), code, priceType, totalPrice, hour, minutes);
        if (reportFrame != null) {
            deviceSends(code, "1B", reportFrame);
        }
        db.update("UPDATE t_order_info SET total_power = 1 WHERE id = ?", orderId);
        deviceSends(code, "1F", "0101");
        return money("SELECT actual_price FROM t_order_info WHERE id = ?", orderId).toString();
    }

    @Test
    void feeForEachPriceType() {
        // time: 1.20 for a 1-hour tier; an hour charged fills the tier
        assertEquals("1.20", feeAfter(60, 0, scheme(0, new Object[]{"1", 1.20, null, null, null},
                new Object[]{"3", 3.00, null, null, null}), 5, "180", null));
        // kWh: 2 yuan for 2.00 kWh (hour 200), 0.50 kWh left in the last report: 1.50 kWh used
        assertEquals("1.50", feeAfter(60, 1, scheme(1, new Object[]{"2", 2, null, null, null}), 2, "200", "0101003200C8"));
        // power: the highest reported power (300 W) picks the second tier, 7.20 for 4 hours
        assertEquals("1.80", feeAfter(60, 2, scheme(2, new Object[]{"4", 2.40, "0", "200", null},
                new Object[]{"4", 7.20, "201", "", null}), 5, "720", "0001000A012C"));
        // metered: 1 kWh at the site's 1.20 plus the tier's service fee 0.50 an hour
        assertEquals("1.70", feeAfter(60, 3, scheme(3, new Object[]{"1", 1, "0", "", 0.5}), 5, "720", "0001000A00C8"));
    }

    @Test
    void halfHourSchemeBillsEachStartedHalfHour() {
        int schemeId = scheme(0, new Object[]{"2", 2.00, null, null, null});
        db.update("UPDATE t_device_price SET real_time_charging = 1 WHERE id = ?", schemeId);
        // 45 minutes are 2 of the tier's 4 half hours (per minute they would be 0.75)
        assertEquals("1.00", feeAfter(45, 0, schemeId, 5, "180", null));
    }

    @Test
    void settlementTakesPaidMoneyFirstThenGiftMoney() {
        String code = device(dot(null), scheme(0), 0, null, null, null);    // no refunds: a user stop pays the total
        int userId = user(7, 2, 5);
        int orderId = chargingOrder(userId, code, 0, 3, "120", 10);
        db.update("UPDATE t_order_info SET insurance_fee = 0.5 WHERE id = ?", orderId);
        deviceSends(code, "1F", "0101");
        assertEquals("3.00|2.00|1.50|0.50", db.queryForObject("SELECT CONCAT(actual_price, '|', reality_pay_money, '|',"
                + " give_money, '|', insurance_fee) FROM t_order_info WHERE id = ?", String.class, orderId));
        assertEquals("3.50|0.00|3.50", db.queryForObject("SELECT CONCAT(CAST(cash AS DECIMAL(10, 2)), '|', CAST(reality_pay_money AS DECIMAL(10, 2)), '|',"
                + " CAST(give_money AS DECIMAL(10, 2))) FROM t_app_user WHERE id = ?", String.class, userId));
    }

    @Test
    void profitIsSplitByTheAgentsRates() {
        int first = admin(3, null, 0.5f, 0);
        int second = admin(4, first, 0.3f, 0);
        int third = admin(5, second, 0.1f, 0);
        String code = device(dot(null), scheme(0), 0, first, second, third);
        int orderId = chargingOrder(user(20, 20, 0), code, 0, 10, "120", 10);
        deviceSends(code, "1F", "0101");
        assertEquals("4.00|3.00|2.00|1.00", db.queryForObject("SELECT CONCAT(ROUND(admin_profit, 2), '|', ROUND(first_agent_profit, 2),"
                + " '|', ROUND(second_agent_profit, 2), '|', ROUND(third_agent_profit, 2)) FROM t_order_info WHERE id = ?",
                String.class, orderId));
        assertEquals("3.00", money("SELECT balance_amount FROM db_admin_user WHERE id = ?", first).toString());
        assertEquals("2.00", money("SELECT balance_amount FROM db_admin_user WHERE id = ?", second).toString());
        assertEquals("1.00", money("SELECT total_amount FROM db_admin_user WHERE id = ?", third).toString());
    }

    @Test
    void saveOrderRefusesBusyPortsAndLowBalances() throws Exception {
        String code = device(dot(null), scheme(0), 1, null, null, null);
        db.update("UPDATE t_device SET port1 = 1 WHERE device_code = ?", code);
        int rich = user(10, 10, 0);
        assertEquals("端口1正在使用状态", save(rich, code, 1, 2, "00"));
        assertEquals("执行成功!", save(rich, code, 2, 2, "00"));
        assertEquals("已提交订单，请勿重复提交", save(rich, code, 2, 2, "00"));
        assertEquals("订单金额不能大于余额，请充值", save(user(1, 1, 0), code, 3, 2, "00"));
        // 10 in the balance, 2 held by the open order on port 2: 9 more is refused
        assertEquals("当前已有订单在充电,余额不足开启其他端口,请充值", save(rich, code, 3, 9, "00"));
        assertEquals("余额小于启动充电最低余额1元,请充值", save(user(0.5, 0.5, 0), code, 3, 0, "03"));
        assertEquals(1, db.queryForObject("SELECT COUNT(*) FROM t_order_info WHERE device_code = ?", Integer.class, code));
    }

    @Test
    void energyOrderFitsItsTwoByteField() throws Exception {
        String code = device(dot(null), scheme(1), 1, null, null, null);
        // "01" sends and stores the kWh in hundredths: 700 kWh would not fit in four hex digits
        assertEquals("执行成功!", post("/app/order/saveOrder", null, "userId", user(10, 10, 0), "deviceCode", code, "totalPrice", 2,
                "devicePort", 1, "orderType", 1, "hour", 700, "type", "01").get("msg").asText());
        assertEquals("65535", db.queryForObject("SELECT hour FROM t_order_info WHERE device_code = ?", String.class, code));
    }

    private String save(int userId, String code, int port, double totalPrice, String type) throws Exception {
        return post("/app/order/saveOrder", null, "userId", userId, "deviceCode", code, "totalPrice", totalPrice,
                "devicePort", port, "orderType", 1, "hour", 60, "type", type).get("msg").asText();
    }
}
