/*
 * Covers site costs and the monthly settlement job. The first test drives the build-station and
 * electricity cost endpoints and checks that only the owning admin can change or delete a row.
 * settledDot writes a dot, one device, last month's orders and optional cost rows straight to the
 * database; SettleOrderTask.doSettle then creates t_monthly_settlement rows, which the tests read
 * back with the changed cost rows and admin balances and rates. The figures show income split
 * between the platform and first and second agents, build cost paid down from the platform's
 * share, and one run settling all its sites at the rate it started with.
 */
package com.miratia.szcp.monthly;

import com.fasterxml.jackson.databind.JsonNode;
import com.miratia.szcp.scheduler.SettleOrderTask;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CostSettlementTest extends MonthlyTestBase {

    @Autowired
    SettleOrderTask settleOrderTask;

    @Test
    void buildAndElectricityCostsBelongToTheirAdmin() throws Exception {
        int admin = admin(3, null, 0.5f);
        int other = admin(3, null, 0.5f);
        int dot = dot(admin);
        String base = "/sys/cost/buildStation/";
        assertEquals("添加成功!", msg(post(base + "add", admin, "networkDotId", dot, "cost", 1000)));
        JsonNode page = get(base + "findList", admin, "networkDotId", dot).get("data");
        assertEquals(1, page.get("total").asInt());
        JsonNode row = page.get("records").get(0);
        // A new build cost starts with surplusCost equal to cost.
        assertEquals(1000, row.get("surplusCost").asInt());
        assertTrue(row.get("networkDotName").asText().startsWith("dot"));
        int id = row.get("id").asInt();
        // Another admin's update answers 更新失败! and, as the next reads show, leaves the row
        // unchanged until the owner updates it.
        assertEquals("更新失败!", msg(post(base + "update", other, "id", id, "networkDotId", dot, "cost", 1)));
        assertEquals("更新成功!", msg(post(base + "update", admin, "id", id, "networkDotId", dot, "cost", 1200)));
        // Without a networkDotId filter the admin's list still returns this row.
        assertEquals(1200, get(base + "findList", admin).get("data").get("records").get(0).get("cost").asInt());
        assertEquals("删除失败!", msg(post(base + "delete", other, "id", id)));
        assertEquals("删除成功!", msg(post(base + "delete", admin, "id", id)));
        assertEquals(0, get(base + "findList", admin).get("data").get("total").asInt());

        base = "/sys/cost/electricity/";
        int dot2 = dot(admin);
        // Two electricity rows on two dots in different months; the month filter below picks the
        // second.
        assertEquals("添加成功!", msg(post(base + "add", admin, "networkDotId", dot, "month", "2030-01", "cost", 50)));
        assertEquals("添加成功!", msg(post(base + "add", admin, "networkDotId", dot2, "month", "2030-02", "cost", 60)));
        assertEquals(2, get(base + "findList", admin, "page", 1, "limit", 10).get("data").get("total").asInt());
        row = get(base + "findList", admin, "page", 1, "limit", 10, "month", "2030-02").get("data").get("records").get(0);
        assertEquals(dot2, row.get("networkDotId").asInt());
        id = row.get("id").asInt();
        assertEquals("更新失败!", msg(post(base + "update", other, "id", id, "cost", 1)));
        assertEquals("更新成功!", msg(post(base + "update", admin, "id", id, "networkDotId", dot2, "month", "2030-02", "cost", 70)));
        // cost is read as BigDecimal and compared with compareTo, so a stored 70.00 still equals
        // 70, which equals would reject.
        assertEquals(0, new BigDecimal("70").compareTo(db.queryForObject("SELECT cost FROM t_cost_electricity WHERE id = ?", BigDecimal.class, id)));
        assertEquals("删除成功!", msg(post(base + "delete", admin, "id", id)));
        // Only the first electricity row is left.
        assertEquals(1, get(base + "findList", admin, "page", 1, "limit", 10).get("data").get("total").asInt());
    }

    /**
     * Builds a fresh dot with one device under the given agents, then one order per payment dated
     * the 10th of last month, and electricity and build-cost rows when those are not null; for
     * example payments 100, 50, 1000 give income orders of 100 and 50 and one type-3 order of
     * 1000.
     */
    int settledDot(int adminId, int firstAgentId, Integer secondAgentId, Integer electricity, Integer buildCost, int... payments) {
        int dot = dot(adminId);
        int device = insert("INSERT INTO t_device (device_code, network_dot_id, first_agent_id, second_agent_id) VALUES (?, ?, ?, ?)",
                "S" + unique(), dot, firstAgentId, secondAgentId);
        // The date is computed by the database; the 10th exists in every month, so the orders
        // always fall inside last month.
        String lastMonth = "DATE_FORMAT(NOW() - INTERVAL 1 MONTH, '%Y-%m-10')";
        for (int i = 0; i < payments.length; i++) {
            // the last payment of each dot is a monthly-card order (type 3), left out of income
            insert("INSERT INTO t_order_info (order_code, device_id, order_type, reality_pay_money, create_time) VALUES (?, ?, ?, ?, "
                    + lastMonth + ")", "S" + unique(), device, i == payments.length - 1 ? 3 : 1, payments[i]);
        }
        // null skips the row, which d3 uses to stay unsettled; 0, as in the second test, still
        // adds a row.
        if (electricity != null) {
            insert("INSERT INTO t_cost_electricity (admin_id, network_dot_id, month, cost) VALUES (?, ?, DATE_FORMAT(NOW() - INTERVAL 1 MONTH, '%Y-%m'), ?)",
                    adminId, dot, electricity);
        }
        if (buildCost != null) {
            insert("INSERT INTO t_cost_build_station (admin_id, network_dot_id, cost) VALUES (?, ?, ?)", adminId, dot, buildCost);
        }
        return dot;
    }

    int money(String sql, Object... args) {
        // intValueExact throws ArithmeticException when the amount has a fraction or does not fit
        // an int, so every checked amount must be whole.
        return db.queryForObject(sql, BigDecimal.class, args).intValueExact();
    }

    @Test
    void settlementSplitsIncomeAndPaysDownBuildCost() throws Exception {
        int a1 = admin(3, null, 0.6f);
        int b1 = admin(3, null, 0.6f);
        int b2 = admin(4, b1, 0.2f);
        db.update("UPDATE db_admin_user SET distribute_mode = 2 WHERE id IN (?, ?, ?)", a1, b1, b2);
        // first-level agent's site: income 150, electricity 50, build cost 30 paid off by the platform's 40
        int d1 = settledDot(a1, a1, null, 50, 30, 100, 50, 1000);
        // second-level agent's site: income 300, electricity 100, build cost 1000 paid down by the platform's 80
        int d2 = settledDot(b2, b1, b2, 100, 1000, 300, 1000);
        // no electricity cost set: not settled
        int d3 = settledDot(a1, a1, null, null, null, 70, 1000);

        settleOrderTask.doSettle();

        String row = "SELECT income, deducted_electricity, deducted_building, admin_profit, first_agent_profit, second_agent_profit"
                + " FROM t_monthly_settlement WHERE network_dot_id = ?";
        // d1: 150 income - 50 electricity = 100; a1's rate 0.6 gives a1 60 and the platform 40,
        // and the build cost 30 fits within 40, so all 30 is deducted.
        assertEquals(List.of(150, 50, 30, 40, 60, 0), amounts(db.queryForMap(row, d1)));
        // d2: 300 - 100 = 200; the agents share 0.6 × 200 = 120, b2 taking 0.2 × 200 = 40 and b1
        // the other 80, and the platform's 80 all goes to the build cost while admin_profit still
        // reads 80.
        assertEquals(List.of(300, 100, 80, 80, 80, 40), amounts(db.queryForMap(row, d2)));
        // A dot without an electricity row gets no settlement row at all.
        assertEquals(0, db.queryForObject("SELECT COUNT(*) FROM t_monthly_settlement WHERE network_dot_id = ?", Integer.class, d3));

        assertEquals(30, money("SELECT deducted_amount FROM t_cost_build_station WHERE network_dot_id = ?", d1));
        assertEquals(80, money("SELECT deducted_amount FROM t_cost_build_station WHERE network_dot_id = ?", d2));
        // All of d2's electricity cost is marked deducted.
        assertEquals(100, money("SELECT deducted_amount FROM t_cost_electricity WHERE network_dot_id = ?", d2));
        String rate = "SELECT interest_rate FROM db_admin_user WHERE id = ?";
        // a1, whose dot's build cost is fully paid, reads 0.5 afterwards; b1, still owing 1000 -
        // 80 = 920, keeps 0.6.
        assertEquals(List.of(0.5f, 0.6f), List.of(db.queryForObject(rate, Float.class, a1), db.queryForObject(rate, Float.class, b1)));
        String balance = "SELECT balance_amount FROM db_admin_user WHERE id = ?";
        // Each balance equals that agent's profit from this run: a1 60 from d1, b1 80 and b2 40
        // from d2.
        assertEquals(List.of(60, 80, 40), List.of(money(balance, a1), money(balance, b1), money(balance, b2)));

        insert("INSERT INTO t_network_dot (admin_id) VALUES (?)", a1); // a site without a name
        // The unnamed dot added just above must not stop the list from returning d2's record
        // filtered by networkDotId.
        JsonNode page = get("/sys/monthlySettlement/findList", a1, "page", 1, "limit", 10, "networkDotId", d2).get("data");
        assertEquals(1, page.get("total").asInt());
        JsonNode s = page.get("records").get(0);
        // The record names b1 as first agent and carries the names of the second agent and the
        // dot.
        assertEquals(b1, s.get("firstAgentId").asInt());
        assertTrue(s.get("secondAgentName").asText().startsWith("agent"));
        assertTrue(s.get("networkDotName").asText().startsWith("dot"));
    }

    @Test
    void allOfAnAgentsSitesAreSettledAtTheRateTheRunStartedWith() {
        int agent = admin(3, null, 0.6f);
        db.update("UPDATE db_admin_user SET distribute_mode = 2 WHERE id = ?", agent);
        // two sites: income 100, no electricity cost, build cost 10 paid off by the platform's 40
        int d1 = settledDot(agent, agent, null, 0, 10, 100, 1);
        int d2 = settledDot(agent, agent, null, 0, 10, 100, 1);

        settleOrderTask.doSettle();

        String profit = "SELECT first_agent_profit FROM t_monthly_settlement WHERE network_dot_id = ?";
        // Both sites pay 0.6 × 100 = 60, though the rate afterwards is 0.5, so every site of one
        // run uses the rate read when it began.
        assertEquals(List.of(60, 60), List.of(money(profit, d1), money(profit, d2)));
        assertEquals(0.5f, db.queryForObject("SELECT interest_rate FROM db_admin_user WHERE id = ?", Float.class, agent));
    }

    List<Integer> amounts(Map<String, Object> row) {
        // Depends on the row map keeping the SELECT's column order; each value must be a
        // BigDecimal with no fraction.
        return row.values().stream().map(v -> ((BigDecimal) v).intValueExact()).toList();
    }
}
