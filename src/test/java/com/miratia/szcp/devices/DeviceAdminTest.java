/*
 * Tests the device admin endpoints over MockMvc against a real database, covering agent-scoped
 * lists, device create, update and delete, Excel import and generated codes, device types,
 * allocation along the agent chain, billing flags, app-side permission checks and SIM expiry. Each
 * test builds its own agents, network dots and devices with the helpers at the top, then calls
 * endpoints through the base class's call, either as a chosen agent id or through sys as account
 * 1. Rows and codes carry the suffix u, so tests never see each other's data, and most assertions
 * read t_device back directly rather than trusting the response alone.
 */
package com.miratia.szcp.devices;

import com.fasterxml.jackson.databind.JsonNode;
import com.miratia.szcp.ApiTestBase;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/** Device admin: lists, registration, types, allocation, billing flags, SIM cards. */
class DeviceAdminTest extends ApiTestBase {

    /**
     * Suffix appended to every code, name and phone this class creates; JUnit builds a new
     * instance per test method by default, so each test gets its own value and reruns do not
     * collide on unique columns.
     */
    final String u = Long.toString(System.nanoTime() % 10_000_000_000L);

    /**
     * Creates an admin user with the given role and parent and returns what insert returns, which
     * the tests use as that user's id; the d and p prefixes keep login name and phone distinct
     * from the full name, and the tests build chains such as role 3 under 1, role 4 under that,
     * role 5 under that.
     */
    int agent(int role, Integer parent, String name) {
        return insert("INSERT INTO db_admin_user (admin_name, admin_fullname, admin_phone, role_id, parent_id) VALUES (?, ?, ?, ?, ?)",
                "d" + name + u, name + u, "p" + name + u, role, parent);
    }

    /**
     * Inserts a device with the given network dot, first and third agent and port count;
     * allocation_status is derived, 1 when a dot is given and 0 when dot is null, so callers never
     * set it by hand.
     */
    int device(String code, Integer dot, Integer first, Integer third, int portCount) {
        return insert("INSERT INTO t_device (device_code, network_dot_id, first_agent_id, third_agent_id, port_count, allocation_status)"
                + " VALUES (?, ?, ?, ?, ?, ?)", code, dot, first, third, portCount, dot == null ? 0 : 1);
    }

    /**
     * Reads the device row straight from the table so assertions check what the endpoints stored,
     * not what they returned.
     */
    Map<String, Object> row(String code) {
        return db.queryForMap("SELECT * FROM t_device WHERE device_code = ?", code);
    }

    /** As the platform admin. */
    JsonNode sys(String url, Object... params) throws Exception {
        // Every sys call runs as account 1 with a POST request; params are the usual alternating
        // name and value pairs.
        return call(post(url), 1, params);
    }

    /**
     * Joins the deviceCode of each element in response order with single spaces, so assertions on
     * the result also check ordering; an empty array yields an empty string.
     */
    static String codes(JsonNode data) {
        StringBuilder s = new StringBuilder();
        data.forEach(d -> s.append(d.get("deviceCode").asText()).append(' '));
        return s.toString().trim();
    }

    /** An .xls workbook: a header row, then one row for each string, its cells split at '|'. */
    static byte[] xls(String... rows) throws Exception {
        // Every cell is written as a string, even values such as type ids and signal levels; note
        // that String.split drops trailing empty fields, so a row ending in '|' gets fewer cells.
        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFSheet sheet = wb.createSheet("Sheet1");
        sheet.createRow(0).createCell(0).setCellValue("header");
        for (int r = 0; r < rows.length; r++) {
            HSSFRow row = sheet.createRow(r + 1);
            String[] cells = rows[r].split("\\|");
            for (int c = 0; c < cells.length; c++) {
                row.createCell(c).setCellValue(cells[c]);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        wb.write(out);
        return out.toByteArray();
    }

    @Test
    void listsAreScopedToTheAgentAndPagedByLimit() throws Exception {
        // Builds the chain first (role 3) → second (role 4) → third (role 5); the dot belongs to
        // third and carries annual plan 5, which findDeviceInfoById is later expected to report.
        int first = agent(3, 1, "f");
        int third = agent(5, agent(4, first, "s"), "t");
        int dot = insert("INSERT INTO t_network_dot (admin_id, network_name, annual_plan_id) VALUES (?, ?, 5)", third, "dot" + u);
        String a = "LA" + u, b = "LB" + u;
        int idA = device(a, dot, first, third, 10);
        int idB = device(b, dot, first, third, 20);
        // LC has no third agent, so it must not appear in third's list; that is why the count
        // below is 2, not 3.
        device("LC" + u, dot, first, null, 10);
        // Marks port 3 of device A busy, so its usable port count comes out as 10 − 1 = 9 further
        // down.
        db.update("UPDATE t_device SET port3 = 1 WHERE id = ?", idA);
        for (int i = 0; i < 2; i++) {
            insert("INSERT INTO t_order_info (order_code, device_code, device_port, create_time) VALUES (?, ?, 1, NOW())", "O" + i + u, a);
        }

        // B was inserted after A and is expected first, so the list returns newer devices first.
        JsonNode list = call(post("/sys/device/findDeviceInfoList"), third, "page", 1, "limit", 10, "allocationStatus", 1);
        assertEquals(2, list.get("count").asInt());
        assertEquals(b + " " + a, codes(list.get("data")));
        assertEquals("dot" + u, list.get("data").get(0).get("networkName").asText());
        assertEquals("f" + u, list.get("data").get(0).get("firstAgentName").asText());
        // With limit 1, page 2 is the second row, which after B is A.
        JsonNode app = call(post("/app/device/findDeviceInfoList"), third, "adminId", third, "page", 2, "limit", 1, "allocationStatus", 1);
        assertEquals(a, codes(app.get("data")));
        // The deviceCode filter narrows the export to LB alone.
        assertEquals(1, call(post("/sys/device/downLoadFindDeviceList"), third, "allocationStatus", 1, "deviceCode", "LB" + u).get("count").asInt());
        // page 2 of size 1 starts at row 1 (the offset follows limit)
        assertEquals(a, codes(sys("/sys/device/batchFindDeviceInfo", "page", 2, "limit", 1, "deviceCodes", a + "," + b).get("data")));
        // Two orders exist for A; with limit 1, page 2 returns O0, so O1 (the later insert) comes
        // first in this listing.
        JsonNode orders = sys("/sys/device/findDeviceOrderInfo", "page", 2, "limit", 1, "deviceCode", a);
        assertEquals(2, orders.get("count").asInt());
        assertEquals("O0" + u, orders.get("data").get(0).get("orderCode").asText());

        JsonNode byIdA = sys("/sys/device/findDeviceInfoById", "deviceId", idA).get("data");
        assertEquals(5, byIdA.get("annualPlanId").asInt());
        // The port fields follow port_count: A has 10 ports, so port11 is absent, while B has 20
        // and so exposes port20.
        assertFalse(byIdA.has("port11"));
        assertTrue(call(post("/app/device/findDeviceInfoById"), first, "deviceId", idB).get("data").has("port20"));
        // An unknown device id makes the endpoint answer code 500 in the JSON body.
        assertEquals(500, sys("/sys/device/findDeviceInfoById", "deviceId", -1).get("code").asInt());

        JsonNode ports = call(post("/sys/device/findDevicePortInfo"), third, "page", 1, "limit", 10, "deviceCode", a).get("data");
        assertEquals(9, ports.get(0).get("usablePortCount").asInt());
        // All three devices, including LC, sit on the dot, so the app listing by dot counts 3.
        JsonNode appPorts = call(post("/app/device/findDevicePortInfo"), first, "page", 1, "limit", 10, "networkDotId", dot);
        assertEquals(3, appPorts.get("count").asInt());
    }

    @Test
    void addUpdateStockOperateAndDeleteDevices() throws Exception {
        String code = "R" + u;
        // The first add succeeds; the second with the same code is refused with the
        // already-recorded message whatever the other fields are.
        assertEquals("添加设备成功", sys("/sys/device/addDevice", "deviceCode", code, "deviceImei", "I" + u, "deviceVersion", "V1",
                "deviceTypeId", 1001).get("msg").asText());
        assertEquals("该设备已录入请更换", sys("/sys/device/addDevice", "deviceCode", code, "deviceImei", "x").get("msg").asText());
        int id = ((Number) row(code).get("id")).intValue();
        sys("/sys/device/updateDevice", "id", id, "deviceImei", "J" + u, "deviceVersion", "V2");
        sys("/sys/device/operationDevice", "operationState", 1, "deviceId", id);
        // With no token the call is refused with HTTP 401 and changes nothing; the second call
        // with account 1 then applies pullStatus 2.
        call(post("/sys/device/updateDevicePutState"), null, "pullStatus", 2, "deviceId", id);
        assertEquals(401, status);
        call(post("/sys/device/updateDevicePutState"), 1, "pullStatus", 2, "deviceId", id);
        Map<String, Object> r = row(code);
        // The test expects the type id stored as 1000 although 1001 was sent on add,
        // operation_state 1 from operationDevice and allocation_status 2 from the put-state call.
        assertEquals("J" + u + " V2 1000 1 2", r.get("device_imei") + " " + r.get("device_version") + " " + r.get("device_type_id")
                + " " + r.get("operation_state") + " " + r.get("allocation_status"));
        // operationDevice on an id that matches no row reports the update-failed message.
        assertEquals("更新设备失败", sys("/sys/device/operationDevice", "operationState", 1, "deviceId", -1).get("msg").asText());

        int other = device("R2" + u, null, null, null, 10);
        assertEquals("设备入库成功", call(post("/sys/device/batchDevicePutState"), 1, "pullStatus", 2, "deviceId", id, "deviceId", other)
                .get("msg").asText());
        // Filtering by u matches both R and R2 codes, so the deviceCode filter matches part of a
        // code; both rows are at allocation status 2 after the batch put.
        assertEquals(2, sys("/sys/device/findDeviceInfoList", "page", 1, "limit", 10, "allocationStatus", 2, "deviceCode", u).get("count").asInt());
        sys("/sys/device/deleteDevice", "id", id);
        assertEquals("R2" + u, codes(sys("/sys/device/findDeviceInfoList", "page", 1, "limit", 10, "allocationStatus", 2,
                "deviceCode", u).get("data")));
    }

    @Test
    void excelImportTemplateAndGeneratedCodes() throws Exception {
        // Role 3 dealer whose phone px+u the first spreadsheet row names, so the import can attach
        // that device to the dealer.
        int dealer = agent(3, 1, "x");
        String phone = "px" + u;
        // Columns per row are code, IMEI, type id, version, signal and dealer phone; the second
        // row's phone matches no user, so X2 gets no first agent.
        byte[] good = xls("X1" + u + "|I1|1000|V1|20|" + phone, "X2" + u + "|I2|1001|V1|21|none");
        JsonNode up = call(multipart("/sys/device/uploadDeviceExcel").file(new MockMultipartFile("file", "d.xls", null, good)), 1);
        assertEquals("成功批量导入2重复0条", up.get("msg").asText());
        assertEquals(dealer, row("X1" + u).get("first_agent_id"));
        assertEquals("1001 21", row("X2" + u).get("device_type_id") + " " + row("X2" + u).get("device_signal"));
        // X1 already exists, and the count check further down shows X3 is not inserted either: one
        // duplicate rejects the whole workbook.
        byte[] again = xls("X3" + u + "|I3|1000|V1|20|p", "X1" + u + "|I1|1000|V1|20|p");
        up = call(multipart("/sys/device/uploadDeviceExcel").file(new MockMultipartFile("file", "d.xls", null, again)), 1);
        assertEquals("X1" + u + ":该设备已存在", up.get("msg").asText());
        byte[] badType = xls("X4" + u + "|I4|1234|V1|20|p");
        up = call(multipart("/sys/device/uploadDeviceExcel").file(new MockMultipartFile("file", "d.xls", null, badType)), 1);
        assertEquals("1234：设备类型不能识别", up.get("msg").asText());
        // The content is a valid workbook, yet the .csv file name alone gets it refused, so the
        // check goes by name.
        up = call(multipart("/sys/device/uploadDeviceExcel").file(new MockMultipartFile("file", "d.csv", null, xls("X4" + u + "|I4|1000|V1|20|p"))), 1);
        assertEquals("只支持Excel文件", up.get("msg").asText());
        assertEquals(0, db.queryForObject("SELECT COUNT(*) FROM t_device WHERE device_code IN (?, ?)", Integer.class, "X3" + u, "X4" + u));

        // Sent through mvc directly because the response is a file, not JSON; the User-Agent
        // header is set on the request.
        MockHttpServletResponse res = mvc.perform(post("/sys/device/downLoadDeviceTemplateExcel").header(header, jwt.createToken(1))
                .header("User-Agent", "test")).andReturn().getResponse();
        assertTrue(res.getHeader("Content-Disposition").endsWith(".xls"));
        byte[] template = res.getContentAsByteArray();
        assertEquals("设备号", new HSSFWorkbook(new ByteArrayInputStream(template)).getSheetAt(0).getRow(0).getCell(0).getStringCellValue());

        // A type id derived from u to avoid collisions, between 7000 and 106999; saved with 12
        // ports, which generated devices must inherit.
        int type = 7000 + (int) (Long.parseLong(u) % 100000);
        sys("/sys/device/saveDeviceType", "deviceTypeId", type, "deviceTypeName", "t" + u, "portCount", 12);
        db.update("DELETE FROM t_device WHERE device_code LIKE 'YTN%'"); // codes left by earlier runs
        // DAY_NUMBER is a counter in t_sharing_config; generating two codes must raise it by
        // exactly 2, e.g. 41 before gives 42 after.
        int before = Integer.parseInt(db.queryForObject("SELECT config_value FROM t_sharing_config WHERE config_key = 'DAY_NUMBER'", String.class));
        JsonNode gen = call(post("/sys/device/downLoadDeviceCodes"), 1, "number", 2, "deviceTypeId", type).get("data");
        String generated = gen.get("deviceCode").get(1).asText();
        assertTrue(generated.startsWith("YTN"));
        // Each generated device is returned with its MQTT uplink topic, /up/ followed by the code.
        assertEquals("/up/" + generated, gen.get("upTopic").get(1).asText());
        assertEquals(type + " 12", row(generated).get("device_type_id") + " " + row(generated).get("port_count"));
        assertEquals(String.valueOf(before + 2), db.queryForObject("SELECT config_value FROM t_sharing_config WHERE config_key = 'DAY_NUMBER'", String.class));
        assertEquals("设备类型不存在", call(post("/sys/device/downLoadDeviceCodes"), 1, "number", 1, "deviceTypeId", -5).get("msg").asText());
    }

    @Test
    void deviceTypesAreAddedEditedListedAndDeleted() throws Exception {
        // Type id between 200000 and 1199999 derived from u, kept away from the range the import
        // test uses.
        int type = 200000 + (int) (Long.parseLong(u) % 1000000);
        sys("/sys/device/saveDeviceType", "deviceTypeId", type, "deviceTypeName", "t" + u, "portCount", 10);
        // Saving an id that already exists fails with the add-failed message even with a different
        // name.
        assertEquals("添加失败", sys("/sys/device/saveDeviceType", "deviceTypeId", type, "deviceTypeName", "dup").get("msg").asText());
        sys("/sys/device/updateDeviceType", "deviceTypeId", type, "portCount", 16);
        // Listed with no token, so this call works without a caller; the large limit brings every
        // type onto one page.
        JsonNode list = call(post("/sys/device/findDeviceTypeList"), null, "page", 1, "limit", 100000).get("data");
        // Matches the JSON text, so the field order deviceTypeId, deviceTypeName, portCount is
        // part of what is checked.
        assertTrue(list.toString().contains("{\"deviceTypeId\":" + type + ",\"deviceTypeName\":\"t" + u + "\",\"portCount\":16"));
        sys("/sys/device/deleteDeviceType", "deviceTypeId", type);
        assertFalse(sys("/sys/device/findDeviceType").get("data").toString().contains("\"deviceTypeId\":" + type + ","));
    }

    @Test
    void allocationFillsTheAgentChainFromTheDealer() throws Exception {
        int first = agent(3, 1, "f");
        int second = agent(4, first, "s");
        int third = agent(5, second, "t");
        // The dot has has_month_card 1, which the batch update is expected to copy onto each
        // device.
        int dot = insert("INSERT INTO t_network_dot (admin_id, network_name, has_month_card) VALUES (?, ?, 1)", third, "dot" + u);
        int a = device("AA" + u, null, null, null, 10), b = device("AB" + u, null, null, null, 10);
        // Given only the role 5 dealer, the endpoint fills first, second and third agent by
        // walking up the parents, and sets allocation status 1.
        sys("/sys/device/batchUpdateNetworkDot", "ids", a, "ids", b, "networkDotId", dot, "dealerId", third);
        Map<String, Object> r = row("AB" + u);
        assertEquals(dot + " " + first + " " + second + " " + third + " 1 1", r.get("network_dot_id") + " " + r.get("first_agent_id") + " "
                + r.get("second_agent_id") + " " + r.get("third_agent_id") + " " + r.get("allocation_status") + " " + r.get("has_month_card"));
        int c = device("AC" + u, null, null, null, 10);
        // Allocating to the role 4 agent with no dot leaves status 3, fills first and second from
        // the chain and stores the region.
        sys("/sys/device/deviceAllocation", "deviceId", c, "dealerId", second, "region", "south");
        r = row("AC" + u);
        assertEquals("3 " + first + " " + second + " south", r.get("allocation_status") + " " + r.get("first_agent_id") + " "
                + r.get("second_agent_id") + " " + r.get("region"));
        // First assigns C on to the dot through the app, which moves it to status 1.
        call(post("/app/device/deviceAllocation"), first, "deviceId", c, "networkDotId", dot, "dealerId", first);
        assertEquals("1 " + dot, row("AC" + u).get("allocation_status") + " " + row("AC" + u).get("network_dot_id"));
        assertEquals("设备分配失败", sys("/sys/device/deviceAllocation", "deviceId", c, "dealerId", -1).get("msg").asText());

        assertTrue(sys("/sys/device/findNetworkDotInfoAndDealer").get("data").toString().contains("\"adminFullname\":\"t" + u + "\""));
        assertEquals("dot" + u, sys("/sys/device/findNetworkList", "dealerId", third).get("data").get(0).get("networkName").asText());
        // Called as first with no parameters; the three dealers include third.
        JsonNode dealers = call(post("/sys/device/findDealerList"), first, new Object[0]).get("data");
        assertEquals(3, dealers.size());
        assertTrue(dealers.toString().contains("\"id\":" + third + ","));
    }

    @Test
    void reallocationClearsTheLevelsTheNewChainLacksAndOtherEditsKeepTheAgents() throws Exception {
        int first = agent(3, 1, "f");
        int second = agent(4, first, "s");
        int third = agent(5, second, "t");
        int a = device("RA" + u, null, null, null, 10), b = device("RB" + u, null, null, null, 10);
        // A goes to third and then to second; second's chain has no third level, so third_agent_id
        // must be cleared, not kept.
        sys("/sys/device/batchUpdateNetworkDot", "ids", a, "dealerId", third);
        sys("/sys/device/batchUpdateNetworkDot", "ids", a, "dealerId", second);
        sys("/sys/device/deviceAllocation", "deviceId", b, "dealerId", second);
        // After first takes B back, only the first level remains; the later put-state call with
        // status 3 keeps the agents as they are.
        call(post("/app/device/deviceAllocation"), first, "deviceId", b, "dealerId", first);
        sys("/sys/device/updateDevicePutState", "pullStatus", 3, "deviceId", b);
        Map<String, Object> ra = row("RA" + u), rb = row("RB" + u);
        assertEquals(first + " " + second + " null", ra.get("first_agent_id") + " " + ra.get("second_agent_id") + " " + ra.get("third_agent_id"));
        assertEquals(first + " null null", rb.get("first_agent_id") + " " + rb.get("second_agent_id") + " " + rb.get("third_agent_id"));
    }

    @Test
    void billingFlagsAreWrittenToTheNamedDevices() throws Exception {
        String a = "B1" + u, b = "B2" + u;
        device(a, null, null, null, 10);
        device(b, null, null, null, 10);
        // Price scheme id between 900000 and 1899999 derived from u; its price_type 1 is what the
        // list reports as priceType at the end.
        int price = 900000 + (int) (Long.parseLong(u) % 1000000);
        db.update("INSERT INTO t_device_price (id, fee_name, price_type) VALUES (?, ?, 1)", price, "p" + u);
        sys("/sys/device/addDevicePrice", "devicePriceId", price, "deviceCode", a, "devicePriceType", 3, "isElectricityCharge", 1);
        // A code that matches no device makes the price call report the set-scheme-failed message.
        assertEquals("设置收费方案失败", sys("/sys/device/addDevicePrice", "deviceCode", "none" + u, "devicePriceType", 1).get("msg").asText());
        call(post("/app/device/addDevicePrice"), 1, "devicePriceId", price, "deviceCode", b, "devicePriceType", 1);
        // The batch call last sets devicePriceType 0 on both, so both end with
        // device_charge_pattern 0 whatever was set before.
        sys("/sys/device/batchAddDevicePrice", "deviceCodes", a, "deviceCodes", b, "devicePriceId", price, "devicePriceType", 0);
        sys("/sys/device/updateDeviceHasMonthCard", "deviceCodes", a, "deviceCodes", b, "hasMonthCard", 1, "hasAnnualCard", 1);
        // The app call clears the month card on B only, leaving A at 1 from the batch call.
        call(post("/app/device/updateHasMonthCard"), 1, "deviceCode", b, "hasMonthCard", 0);
        sys("/sys/device/updateDeviceIsRefund", "deviceCodes", a, "isRefund", 0);
        sys("/sys/device/updateDeviceMinimumPrice", "deviceCodes", a, "deviceCodes", b, "minimumPrice", 1.5);
        call(post("/app/device/updateMinimumPrice"), 1, "deviceCode", b, "minimumPrice", 2);
        sys("/sys/device/updateFullStop", "deviceCode", a, "isFullStop", 1);
        // For an unknown code the message names the code that was not found.
        assertEquals("设备none" + u + "不存在", sys("/sys/device/updateFullStop", "deviceCode", "none" + u, "isFullStop", 1).get("msg").asText());
        sys("/sys/device/batchOpenElectricity", "deviceCodes", b);
        String cols = "device_price_id, device_charge_pattern, is_electricity_charge, has_month_card, has_annual_card, is_refund, minimum_price, is_full_stop";
        // Spring's queryForMap keeps the SELECT column order, so comparing toString checks every
        // column at once; B's is_refund stays 1 because only A was changed.
        assertEquals("{device_price_id=" + price + ", device_charge_pattern=0, is_electricity_charge=1, has_month_card=1, has_annual_card=1,"
                + " is_refund=0, minimum_price=1.5, is_full_stop=1}", db.queryForMap("SELECT " + cols + " FROM t_device WHERE device_code = ?", a).toString());
        assertEquals("{device_price_id=" + price + ", device_charge_pattern=0, is_electricity_charge=1, has_month_card=0, has_annual_card=1,"
                + " is_refund=1, minimum_price=2.0, is_full_stop=0}", db.queryForMap("SELECT " + cols + " FROM t_device WHERE device_code = ?", b).toString());
        // the list shows the price type of the device's scheme
        assertEquals(1, sys("/sys/device/findDeviceInfoList", "page", 1, "limit", 1, "allocationStatus", 0, "deviceCode", a)
                .get("data").get(0).get("priceType").asInt());
    }

    @Test
    void appDeviceCallsNeedATokenAndActOnlyForTheDevicesAgents() throws Exception {
        int first = agent(3, 1, "f"), other = agent(3, 1, "o");
        device("AP" + u, null, first, null, 10);
        // No token: the request is refused with HTTP 401 before any command is sent.
        call(post("/app/device/restartDevice"), null, "deviceCode", "AP" + u, "command", "BB");
        assertEquals(401, status);
        // A role 3 agent who is not this device's first agent gets the no-permission message, both
        // for control and for listing another agent's devices.
        assertEquals("无权操作", call(post("/app/device/restartDevice"), other, "deviceCode", "AP" + u, "command", "BB").get("msg").asText());
        assertEquals("无权操作", call(post("/app/device/findDeviceInfoList"), other, "adminId", first, "page", 1, "limit", 9,
                "allocationStatus", 0).get("msg").asText());
        // No command detail row was written, so the refused calls never reached the device.
        assertEquals(0, db.queryForObject("SELECT COUNT(*) FROM t_device_command_details WHERE device_code = ?", Integer.class, "AP" + u));
    }

    @Test
    void simCardsShowTheirExpiryStatus() throws Exception {
        // Three activation dates: today, 350 days ago and two years ago; the expected statuses 1,
        // 2 and 3 follow that age.
        for (String[] s : new String[][] {{"S1", "CURDATE()"}, {"S2", "CURDATE() - INTERVAL 350 DAY"}, {"S3", "CURDATE() - INTERVAL 2 YEAR"}}) {
            device(s[0] + u, null, null, null, 10);
            // The date is computed by the database so it matches the clock that the status query
            // uses.
            String day = db.queryForObject("SELECT DATE_FORMAT(" + s[1] + ", '%Y-%m-%d')", String.class);
            sys("/sys/device/updateDeviceSimCard", "deviceCode", s[0] + u, "simNu", "8986" + s[0] + u, "simOwn", 1, "simActivateTime", day);
        }
        // An empty simNu is rejected with the empty-parameter message before the device is looked
        // up.
        assertEquals("参数不能为空", sys("/sys/device/updateDeviceSimCard", "deviceCode", "S1" + u, "simNu", "").get("msg").asText());
        assertEquals("设备none不存在", sys("/sys/device/updateDeviceSimCard", "deviceCode", "none", "simNu", "1", "simActivateTime", "2024-01-01")
                .get("msg").asText());
        // Every SIM number contains u, so the filter finds exactly these three.
        JsonNode sims = sys("/sys/device/findDeviceSimCard", "page", 1, "limit", 10, "simNu", u);
        assertEquals(3, sims.get("count").asInt());
        StringBuilder status = new StringBuilder();
        // Keeps only the first two characters of each code, e.g. S3, then the status, in response
        // order.
        sims.get("data").forEach(d -> status.append(d.get("deviceCode").asText(), 0, 2).append('=').append(d.get("status").asInt()).append(' '));
        assertEquals("S3=3 S2=2 S1=1 ", status.toString());
    }
}
