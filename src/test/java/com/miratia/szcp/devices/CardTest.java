/*
 * Tests the admin card endpoints over HTTP, acting as admin 1 or as agents created here. It covers
 * adding with duplicate checks, top-ups including 20 concurrent ones, loss reporting, edits,
 * agent-scoped listing with paging, deletion, and Excel import with its row checks. Card numbers
 * and admin names carry the suffix u, so repeated runs against one database do not collide. card
 * flattens chosen columns into a string so a whole row is compared in one assertion.
 */
package com.miratia.szcp.devices;

import com.fasterxml.jackson.databind.JsonNode;
import com.miratia.szcp.ApiTestBase;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;

import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/** IC cards: the admin side of sys/card. */
class CardTest extends ApiTestBase {

    /**
     * nanoTime modulo 100,000,000 gives at most 8 digits per test instance.
     */
    final String u = Long.toString(System.nanoTime() % 100_000_000L);

    /**
     * Always posts as admin 1 and keeps only the "msg" text of the reply.
     */
    String msg(String url, Object... params) throws Exception {
        return call(post(url), 1, params).get("msg").asText();
    }

    String card(String cardNo) {
        // Values come out in select-list order, for example "[17.50, 15.50, 2.00, 5.00, 0, ann]":
        // cash, paid, bonus, per-pay, status, name.
        return db.queryForMap("SELECT card_cash, reality_pay_money, give_money, per_pay_money, card_status, user_name FROM t_card"
                + " WHERE card_no = ?", cardNo).values().toString();
    }

    int agent(int role, int parent) {
        // The name "c"+role+u must be unique, so each role can be created only once per test
        // instance; a second call with the same role would make the id lookup find two rows.
        db.update("INSERT INTO db_admin_user (admin_name, admin_fullname, role_id, parent_id) VALUES (?, 'a', ?, ?)", "c" + role + u, role, parent);
        return db.queryForObject("SELECT id FROM db_admin_user WHERE admin_name = ?", Integer.class, "c" + role + u);
    }

    @Test
    void addTopUpLoseEditListAndDelete() throws Exception {
        String a = "A1" + u, b = "A2" + u;
        assertEquals("添加充电卡成功", msg("/sys/card/addCard", "cardNo", a, "userName", "ann", "perPayMoney", 5));
        assertEquals("添加充电卡成功", msg("/sys/card/addCard", "cardNo", b, "userName", "bob"));
        assertEquals("该卡号已存在", msg("/sys/card/addCard", "cardNo", a, "userName", "dup"));
        msg("/sys/card/updateElectricity", "cardNo", a, "realityPayMoney", 10, "giveMoney", 2);
        msg("/sys/card/updateElectricity", "cardNo", a, "realityPayMoney", 5.5, "giveMoney", 0);
        // 10+2 then 5.5+0 gives cash 17.50 = 10 + 2 + 5.5, paid 15.50 and bonus 2.00; per-pay 5 is
        // unchanged.
        assertEquals("[17.50, 15.50, 2.00, 5.00, 0, ann]", card(a));
        Callable<String> topUp = () -> msg("/sys/card/updateElectricity", "cardNo", a, "realityPayMoney", 1, "giveMoney", 0);
        // Twenty top-ups of 1 run on 10 threads; each must succeed and cash must rise by exactly
        // 20, from 17.50 to 37.50, so a lost update fails the test.
        for (Future<String> f : Executors.newFixedThreadPool(10).invokeAll(Collections.nCopies(20, topUp))) {
            assertEquals("充值电费成功", f.get());
        }
        assertEquals("[37.50, 35.50, 2.00, 5.00, 0, ann]", card(a));
        assertEquals("该卡号不存在", msg("/sys/card/updateElectricity", "cardNo", "none" + u, "realityPayMoney", 1, "giveMoney", 0));
        msg("/sys/card/updateCard", "cardNo", b, "userName", "bobby", "perPayMoney", 8);
        msg("/sys/card/lossCard", "cardNo", b);
        // A lost card refuses top-ups; its row shows status 1 and zero balances, with the edited
        // name and per-pay.
        assertEquals("电卡已挂失", msg("/sys/card/updateElectricity", "cardNo", b, "realityPayMoney", 1, "giveMoney", 0));
        assertEquals("[0.00, 0.00, 0.00, 8.00, 1, bobby]", card(b));

        // an agent sees its own cards and those of the agents under it, not its parent's
        int first = agent(3, 1);
        // A role-4 agent whose parent is the role-3 agent just created.
        int second = agent(4, first);
        call(post("/sys/card/addCard"), second, "cardNo", "A3" + u, "userName", "sub");
        call(post("/sys/card/addCard"), first, "cardNo", "A4" + u, "userName", "own");
        // The first agent sees its own card A4 and its sub-agent's A3; the test expects the
        // later-added A4 first.
        JsonNode list = call(post("/sys/card/cardList"), first, "page", 1, "limit", 10);
        assertEquals(2, list.get("count").asInt());
        assertEquals("A4" + u, list.get("data").get(0).get("cardNo").asText());
        // Page 2 with limit 1 returns the second row, A3.
        assertEquals("A3" + u, call(post("/sys/card/cardList"), first, "page", 2, "limit", 1).get("data").get(0).get("cardNo").asText());
        // Admin 1 filtering on card b and status 1 (lost) finds exactly one card.
        assertEquals(1, call(post("/sys/card/cardList"), 1, "page", 1, "limit", 10, "cardNo", b, "cardStatus", 1).get("count").asInt());

        int id = db.queryForObject("SELECT id FROM t_card WHERE card_no = ?", Integer.class, "A4" + u);
        msg("/sys/card/deleteCard", "id", id);
        // After A4 is deleted, only the sub-agent's card remains visible to the first agent.
        assertEquals(1, call(post("/sys/card/cardList"), first, "page", 1, "limit", 10).get("count").asInt());
    }

    static MockMultipartFile xls(String... rows) throws Exception {
        // Each row is "|"-separated text handed to DeviceAdminTest.xls; the content type is left
        // null.
        return new MockMultipartFile("file", "cards.xls", null, DeviceAdminTest.xls(rows));
    }

    @Test
    void excelImportChecksEachRowBeforeAddingAny() throws Exception {
        String a = "E1" + u, b = "E2" + u, c = "E3" + u;
        // Row "a|ann|30|25|5" sets cash 30, paid 25 and bonus 5; row b gives only two fields and
        // ends up all zeros.
        assertEquals("批量添加充电卡成功", call(multipart("/sys/card/uploadICExcel").file(xls(a + "|ann|30|25|5", b + "|bob")), 1)
                .get("msg").asText());
        assertEquals("[30.00, 25.00, 5.00, 0.00, 0, ann]", card(a));
        assertEquals("[0.00, 0.00, 0.00, 0.00, 0, bob]", card(b));
        assertEquals(a + ":该卡号已存在", call(multipart("/sys/card/uploadICExcel").file(xls(c + "|x|1|1|0", a + "|y|1|1|0")), 1)
                .get("msg").asText());
        assertEquals(c + "：文档有重复卡号", call(multipart("/sys/card/uploadICExcel").file(xls(c + "|x|1|1|0", c + "|y|1|1|0")), 1)
                .get("msg").asText());
        // A non-numeric balance rejects the file.
        assertEquals("余额格式错误", call(multipart("/sys/card/uploadICExcel").file(xls(c + "|x|abc|1|0")), 1).get("msg").asText());
        // The content is a real Excel file, so the rejection here comes from the ".csv" name
        // alone.
        MockMultipartFile named = new MockMultipartFile("file", "cards.csv", null, xls(c + "|x|1|1|0").getBytes());
        assertEquals("只支持Excel文件", call(multipart("/sys/card/uploadICExcel").file(named), 1).get("msg").asText());
        // None of the four rejected uploads left card c behind.
        assertEquals(0, db.queryForObject("SELECT COUNT(*) FROM t_card WHERE card_no = ?", Integer.class, c));
    }
}
