package com.miratia.szcp.orders;

import com.fasterxml.jackson.databind.JsonNode;
import com.miratia.szcp.ApiTestBase;
import com.miratia.szcp.service.device.MessageService;
import com.miratia.szcp.utils.CrcTest;
import com.miratia.szcp.utils.HexUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import java.math.BigDecimal;
import java.util.concurrent.ThreadLocalRandom;

/** Shared fixture of the orders area: rows made with unique values, requests as the app or as an admin, device frames. */
abstract class OrdersTestBase extends ApiTestBase {

    @Autowired
    MessageService messageService;

    int admin(int roleId, Integer parentId, float rate, double balance) {
        String u = unique();
        return insert("INSERT INTO db_admin_user (admin_name, admin_fullname, role_id, parent_id, interest_rate, balance_amount,"
                + " total_amount, open_id, wx_app_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                "o" + u, "agent" + u, roleId, parentId, rate, balance, balance, "open" + u, "wx" + u);
    }

    int dot(Double electricPrice) {
        return insert("INSERT INTO t_network_dot (network_name, electric_price) VALUES (?, ?)", "dot" + unique(), electricPrice);
    }

    /** A price scheme; each tier is {duration, money, powerSectionBefore, powerSectionAfter, serviceFee} (nulls allowed). */
    int scheme(int priceType, Object[]... tiers) {
        int id = ThreadLocalRandom.current().nextInt(100_000_000, 2_000_000_000);
        db.update("INSERT INTO t_device_price (id, fee_name, price_type) VALUES (?, ?, ?)", id, "scheme" + unique(), priceType);
        for (Object[] t : tiers) {
            db.update("INSERT INTO t_price_content (device_price_id, duration, money, power_section_before, power_section_after,"
                    + " service_fee) VALUES (?, ?, ?, ?, ?, ?)", id, t[0], t[1], t[2], t[3], t[4]);
        }
        return id;
    }

    /** A live device (ports free, refunds allowed unless isRefund is 0, billed per minute). Agents may be null. */
    String device(int dotId, int schemeId, int isRefund, Integer first, Integer second, Integer third) {
        String code = "O" + unique();
        insert("INSERT INTO t_device (device_code, network_dot_id, device_price_id, is_refund, is_delete, device_status,"
                + " real_time_charging, first_agent_id, second_agent_id, third_agent_id) VALUES (?, ?, ?, ?, 0, 1, 0, ?, ?, ?)",
                code, dotId, schemeId, isRefund, first, second, third);
        return code;
    }

    int user(double cash, double realityPay, double give) {
        String u = unique();
        return insert("INSERT INTO t_app_user (user_name, phone_number, wx_open_id, cash, reality_pay_money, give_money)"
                + " VALUES (?, ?, ?, ?, ?, ?)", "u" + u, "1" + u, "wx" + u, cash, realityPay, give);
    }

    /** A charging (status 1) app order of user on device port 1, started minutesAgo minutes ago. */
    int chargingOrder(int userId, String deviceCode, int priceType, double totalPrice, String hour, int minutesAgo) {
        return insert("INSERT INTO t_order_info (order_code, user_id, device_code, device_id, device_port, total_price, order_type,"
                + " price_type, order_status, pay_status, hour, create_time, start_time, end_time)"
                + " SELECT ?, ?, ?, id, 1, ?, 1, ?, 1, 1, ?, NOW() - INTERVAL ? MINUTE, NOW() - INTERVAL ? MINUTE,"
                + " NOW() + INTERVAL 10 HOUR FROM t_device WHERE device_code = ?",
                "OC" + unique(), userId, deviceCode, totalPrice, priceType, hour, minutesAgo, minutesAgo, deviceCode);
    }

    BigDecimal money(String sql, Object... args) {
        return db.queryForObject(sql, BigDecimal.class, args).setScale(2, java.math.RoundingMode.HALF_UP);
    }

    /** A device frame: 2A, length, command, payload, CRC (swapped), 23; handed over as MqttConfig's listener does. */
    void deviceSends(String deviceCode, String cmd, String payload) {
        String head = "2A" + String.format("%02X", 3 + payload.length() / 2 + 3) + cmd + payload;
        String frame = head + HexUtils.HighAndLowSwap(CrcTest.getCRC(HexUtils.hexStringToBytes(head))) + "23";
        messageService.receiveMessage(deviceCode, frame, frame.length());
    }

    /** Posts form fields (name, value pairs; a String[] value repeats the field); adminId null = no token. */
    JsonNode post(String url, Integer adminId, Object... params) throws Exception {
        return call(MockMvcRequestBuilders.post(url), adminId, params);
    }
}
