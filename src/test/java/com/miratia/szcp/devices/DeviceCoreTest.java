/*
 * Tests the device side of the program: uplink frames, replies and commands over MQTT, the browser
 * WebSocket push, online status, firmware transfer, card swipes and the scheduled tasks. Before
 * each test the listener of MqttConfig's real connection is read out by reflection and the
 * connection is swapped for one that records every publish; up feeds hand-built frames to that
 * listener, down reads back what was published, and the real connection is put back after the
 * test. frame builds each message the way a device does, so the program's frame splitting and CRC
 * checks run for real. Results are checked in t_device, t_order_info, t_card and the record
 * tables.
 */
package com.miratia.szcp.devices;

import com.miratia.protocol.ClientCommand;
import com.miratia.szcp.ApiTestBase;
import com.miratia.szcp.controller.TDeviceController;
import com.miratia.szcp.mqtt.MqttConfig;
import com.miratia.szcp.scheduler.ClearLogFile;
import com.miratia.szcp.scheduler.RecoveryDeviceCount;
import com.miratia.szcp.scheduler.UpdateDevice;
import com.miratia.szcp.utils.CrcTest;
import com.miratia.szcp.utils.HexUtils;
import com.sun.net.httpserver.HttpServer;
import org.fusesource.hawtbuf.Buffer;
import org.fusesource.hawtbuf.UTF8Buffer;
import org.fusesource.mqtt.client.Callback;
import org.fusesource.mqtt.client.CallbackConnection;
import org.fusesource.mqtt.client.Listener;
import org.fusesource.mqtt.client.MQTT;
import org.fusesource.mqtt.client.QoS;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.http.MediaType;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.ResultActions;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * Devices over MQTT: frames, remote control, voice, online status, firmware, card swipes at the device and
 * scheduled device work. Uplink frames go in through the program's own MQTT listener (the one MqttConfig
 * registers); what the program publishes is caught in place of the broker connection.
 */
class DeviceCoreTest extends ApiTestBase {

    /**
     * The random port of the running server, needed for the WebSocket URL that the mock MVC setup
     * cannot serve.
     */
    @LocalServerPort
    int port;

    /**
     * Static, so device codes and card numbers stay distinct across all tests of the run, not only
     * within one instance.
     */
    static final AtomicInteger seq = new AtomicInteger();
    final String u = Long.toString(System.currentTimeMillis() % 100_000_000L);
    /**
     * Topic, space and payload hex of every publish; a thread-safe list because publishes may be
     * recorded off the test thread.
     */
    final List<String> sent = new CopyOnWriteArrayList<>();
    CallbackConnection broker;
    Listener listener;

    @BeforeEach
    void catchPublishes() throws Exception {
        // Kept so restore can put the real connection back.
        broker = MqttConfig.callbackConnection;
        Field f = CallbackConnection.class.getDeclaredField("listener");
        f.setAccessible(true);
        // The program's own uplink handler; calling its onPublish runs the same path as a message
        // from the broker.
        listener = (Listener) f.get(broker);
        // Records instead of sending and never invokes the callback, so nothing reaches a broker
        // during the test.
        MqttConfig.callbackConnection = new CallbackConnection(new MQTT()) {
            @Override
            public void publish(String topic, byte[] payload, QoS qos, boolean retain, Callback<Void> cb) {
                sent.add(topic + " " + HexUtils.byte2HexStr(payload));
            }
        };
        // A shared price scheme with one content row; INSERT IGNORE and the NOT EXISTS guard make
        // this run only once across tests and runs.
        db.update("INSERT IGNORE INTO t_device_price (id, fee_name, price_type) VALUES (990001, 'devcore test', 0)");
        db.update("INSERT INTO t_price_content (device_price_id, duration, money) SELECT 990001, '4', 1.00 FROM DUAL"
                + " WHERE NOT EXISTS (SELECT 1 FROM t_price_content WHERE device_price_id = 990001)");
    }

    @AfterEach
    void restore() {
        MqttConfig.callbackConnection = broker;
    }

    String device() {
        // Code is DC, u, then the next sequence number, e.g. DC12345678 followed by 7.
        String code = "DC" + u + seq.incrementAndGet();
        db.update("INSERT INTO t_device (device_code, port_count, device_price_id) VALUES (?, 10, 990001)", code);
        return code;
    }

    String card(double cash, int status) {
        // Ten upper-case hex digits: the mask keeps the low 40 bits and %010X pads to ten places.
        String no = String.format("%010X", (System.nanoTime() + seq.incrementAndGet()) & 0xFFFFFFFFFFL);
        db.update("INSERT INTO t_card (card_no, card_cash, card_status) VALUES (?, ?, ?)", no, cash, status);
        return no;
    }

    /**
     * create and start time are startedMinutesAgo in the past and end time endsInMinutes ahead, so
     * a negative value puts the end in the past; the order is marked paid with total 2.00 and hour
     * 480.
     */
    void order(String code, int port, int status, String card, int startedMinutesAgo, int endsInMinutes) {
        db.update("INSERT INTO t_order_info (order_code, card_no, device_code, device_port, order_status, pay_status, total_price, hour,"
                + " create_time, start_time, end_time) VALUES (?, ?, ?, ?, ?, 1, 2.00, '480', NOW() - INTERVAL ? MINUTE,"
                + " NOW() - INTERVAL ? MINUTE, NOW() + INTERVAL ? MINUTE)",
                code + "-" + port + "-" + seq.incrementAndGet(), card, code, port, status, startedMinutesAgo, startedMinutesAgo, endsInMinutes);
    }

    Map<String, Object> row(String code) {
        return db.queryForMap("SELECT * FROM t_device WHERE device_code = ?", code);
    }

    /**
     * The newest order on that port, by highest id.
     */
    Map<String, Object> lastOrder(String code, int port) {
        return db.queryForMap("SELECT * FROM t_order_info WHERE device_code = ? AND device_port = ? ORDER BY id DESC LIMIT 1", code, port);
    }

    /** A frame as a device writes it: 2A, length, body, CRC-16/MODBUS low byte first, 23. */
    static String frame(String body) {
        // The length byte counts the whole frame: for body 11 (one byte) it is 1 + 5 = 6, i.e. 2A,
        // length, body, two CRC bytes and 23.
        String h = "2A" + String.format("%02X", body.length() / 2 + 5) + body;
        return h + HexUtils.HighAndLowSwap(CrcTest.getCRC(HexUtils.hexStringToBytes(h))) + "23";
    }

    static String ascii(String s) {
        return HexUtils.byte2HexStr(s.getBytes(StandardCharsets.US_ASCII));
    }

    /** One MQTT message on /up/code holding the given frames back to back. */
    void up(String code, String... bodies) {
        String hex = Arrays.stream(bodies).map(DeviceCoreTest::frame).collect(Collectors.joining());
        // The acknowledge callback is empty because there is no broker to acknowledge to.
        listener.onPublish(new UTF8Buffer("/up/" + code), new Buffer(HexUtils.hexStringToBytes(hex)), () -> { });
    }

    /** What the program published to /down/code (it publishes on the connection's queue: wait for that first). */
    List<String> down(String code) throws InterruptedException {
        CountDownLatch drained = new CountDownLatch(1);
        // Queues a marker behind any pending publish and waits up to five seconds; a timeout is
        // not reported, the list is simply read as it stands.
        MqttConfig.callbackConnection.getDispatchQueue().execute(drained::countDown);
        drained.await(5, TimeUnit.SECONDS);
        // Matching the space after the code keeps a code such as DC…1 from picking up DC…12; the
        // list holds everything published so far, not only since the last call.
        return sent.stream().filter(s -> s.startsWith("/down/" + code + " ")).map(s -> s.substring(s.indexOf(' ') + 1))
                .collect(Collectors.toList());
    }

    /** Sends the form fields as the platform admin (id 1). */
    ResultActions call(MockHttpServletRequestBuilder req, Object... params) throws Exception {
        // Returns ResultActions so tests can chain jsonPath expectations on the response.
        return mvc.perform(form(req.header(header, jwt.createToken(1)), params));
    }

    @Test
    void heartbeatOfAKnownDeviceIsAnsweredAndPushedAnUnknownCodeIsDropped() throws Exception {
        String code = device();
        BlockingQueue<String> pushed = new LinkedBlockingQueue<>();
        // Opens the device's page socket; the listener queues each text message and asks for the
        // next one, since java.net.http delivers one message per request.
        WebSocket page = HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(URI.create("ws://localhost:" + port + "/websocket/" + code),
                new WebSocket.Listener() {
                    public CompletionStage<?> onText(WebSocket w, CharSequence text, boolean last) {
                        pushed.add(text.toString());
                        w.request(1);
                        return null;
                    }
                }).get(5, TimeUnit.SECONDS);

        up(code, "11");
        up(code, "11");
        Map<String, Object> d = row(code);
        // The heartbeats mark the device online and set both activate_time and sim_activate_time.
        assertEquals(1, d.get("device_status"));
        assertTrue(d.get("activate_time") != null && d.get("sim_activate_time") != null);
        // first contact asks for the SIM number once; every heartbeat gets the A1 reply (CRC low byte first)
        assertEquals(List.of("2A06A8521623", "2A07A10101AD23", "2A07A10101AD23"), down(code));
        // Only one online record is written for the two heartbeats.
        assertEquals(1, db.queryForObject("SELECT COUNT(*) FROM t_device_status_record WHERE device_code = ? AND type = 1", Integer.class, code));
        String received = pushed.poll(5, TimeUnit.SECONDS), reply = pushed.poll(5, TimeUnit.SECONDS);
        // The page gets the received frame tagged type 0 and the reply tagged type 1.
        assertTrue(received.contains("\"type\":0") && received.contains(frame("11")), received);
        assertTrue(reply.contains("\"type\":1") && reply.contains("2A07A10101AD23"), reply);
        page.abort();

        String unknown = "NO" + u;
        // A code with no device row gets no reply and no status record.
        up(unknown, "11");
        assertTrue(down(unknown).isEmpty());
        assertEquals(0, db.queryForObject("SELECT COUNT(*) FROM t_device_status_record WHERE device_code = ?", Integer.class, unknown));
    }

    @Test
    void reportFramesUpdateTheDeviceRowAndAlarmsAreAcknowledged() throws Exception {
        String code = device();
        up(code, "12" + "19");
        // Every report frame in this group updates columns of the device row; the expected table
        // below lists each column with its value.
        up(code, "16" + "00" + "05" + "0FA0" + "03E8" + "05" + "02BC" + "0A" + "0A" + "69" + "73" + "001E" + "0A" + "3C");
        up(code, "17" + "55");
        up(code, "18" + ascii("89860012345678901234"));
        up(code, "19" + "000186A0");
        up(code, "1A" + "00B4");
        up(code, "26" + ascii("860012345678901"));
        up(code, "2A" + ascii("V100000001"));
        up(code, "29" + "02" + "05" + "01" + "00");
        Map<String, Object> d = row(code);
        Object[][] expected = {{"device_signal", "25"}, {"wait_time", 5}, {"total_power_upper", 4000}, {"power_upper", 1000},
                {"power_lower", 5}, {"high_power_upper", 700}, {"high_power_lower", 10}, {"low_temperature", -10.0},
                {"warning_temperature", 45.0}, {"high_temperature", 55.0}, {"device_heartbeat_time", 30}, {"trickle_time", 60},
                {"device_temperature", "25"}, {"sim_nu", "89860012345678901234"}, {"device_electricity", 1000.0},
                {"device_total_power", "180"}, {"device_imei", "860012345678901"}, {"device_version", "V100000001"},
                {"port1", 1}, {"port2", 0}, {"port3", 1}, {"port10", 1}, {"port19", 1}, {"port11", 0}};
        for (Object[] e : expected) {
            assertEquals(e[1], d.get((String) e[0]), (String) e[0]);
        }
        // A port-state frame sets several ports at once, including port17 beyond the port count of
        // 10.
        up(code, "1D" + "01" + "03" + "80");
        d = row(code);
        assertEquals(List.of(1, 1, 1, 1, 0), List.of(d.get("port17"), d.get("port9"), d.get("port10"), d.get("port8"), d.get("port1")));
        up(code, "2B" + "00" + "00" + "00" + "00");
        assertEquals(0, row(code).get("port17"));

        // The two alarm frames are each acknowledged, with B2 and B3 frames respectively, and
        // those are the only publishes of this test.
        up(code, "22" + "03E8");
        up(code, "23" + "5A");
        assertEquals(List.of(frame("B2"), frame("B3")), down(code));
    }

    @Test
    void cardSwipeOpensAnOrderPowerIsRecordedAndTheDeviceStopSettlesIt() throws Exception {
        String code = device(), ok = card(20, 0), low = card(1, 0), lost = card(50, 1);
        // A card in good standing with enough cash opens an order on port 2 with status 1 and the
        // hour of 480 from the shared price scheme.
        up(code, "20" + ok + "02" + "02");
        Map<String, Object> o = lastOrder(code, 2);
        assertEquals(List.of(1, ok, "480"), List.of(o.get("order_status"), o.get("card_no"), o.get("hour")));
        up(code, "20" + ok + "02" + "01");              // the port already charges: no answer
        // Low cash, a card with status 1 and the all-zero card number are each refused with a B0
        // answer carrying their port.
        up(code, "20" + low + "03" + "05");
        up(code, "20" + lost + "04" + "01");
        up(code, "20" + "0000000000" + "05" + "01");
        // The balance query for the good card is answered with a BC frame, while the query for the
        // status 1 card gets no answer among the five frames checked.
        up(code, "2C" + ok);
        up(code, "2C" + lost);
        assertEquals(List.of(frame("B00101" + "00" + "02" + "01E0"), frame("B0010000" + "03" + "0000"),
                frame("B0000000" + "04" + "0000"), frame("B0000000" + "05" + "0000"), frame("BC" + "00C8")), down(code));

        up(code, "1B" + "00" + "02" + "01DF" + "00B4");
        // The port column of t_power_record is spelled prot.
        assertEquals("180", db.queryForObject("SELECT power FROM t_power_record WHERE device_code = ? AND prot = '2'", String.class, code));
        up(code, "1C" + "02" + "04B0");
        assertEquals(12.0, ((Number) lastOrder(code, 2).get("total_power")).doubleValue());

        up(code, "21" + "02" + "02");
        assertEquals(3, lastOrder(code, 2).get("order_status"));
        // Index 5 because down returns every frame of this test: the five swipe and query answers
        // come first, then the stop acknowledgement.
        assertEquals(frame("B102"), down(code).get(5));
    }

    @Test
    void appPortControlReachesTheDeviceAndItsAnswersComeBack() throws Exception {
        String code = device(), c = card(20, 0);
        // A waiting order (status 0) on port 3, which the device's start answer is expected to
        // move to charging.
        order(code, 3, 0, c, 60, 420);
        call(post("/app/device/openOnePort"), "deviceCode", code, "port", 3, "command", "AE", "time", 30, "type", "00")
                .andExpect(jsonPath("$.code").value(200));
        // A blank device code is rejected with the parameter-error message and nothing is
        // published, as the single frame below shows.
        call(post("/app/device/openOnePort"), "deviceCode", " ", "port", 3, "command", "AE", "time", 30, "type", "00")
                .andExpect(jsonPath("$.msg").value("参数错误!"));
        assertEquals(List.of(frame("AE" + "03" + "00" + "001E")), down(code));
        // Each command sent is logged with a remark in t_device_command_details.
        assertEquals("启动3端口", db.queryForObject("SELECT command_remarks FROM t_device_command_details WHERE device_code = ?", String.class, code));
        up(code, "1E" + "03" + "01");
        assertEquals(1, row(code).get("port3"));
        assertEquals(1, lastOrder(code, 3).get("order_status"));

        call(post("/app/device/closePort"), "deviceCode", code, "port", 3, "command", "AF");
        // The close answer frees port 3 and settles the order as status 8.
        up(code, "1F" + "03" + "01");
        assertEquals(0, row(code).get("port3"));
        assertEquals(8, lastOrder(code, 3).get("order_status"));
        // settled with no power readings (the highest power counts as 0): the hour charged comes off the card
        assertTrue(db.queryForObject("SELECT card_cash FROM t_card WHERE card_no = ?", Double.class, c) < 20);

        call(post("/app/device/restartDevice"), "deviceCode", code, "command", "BB");
        assertEquals(List.of(frame("AE" + "03" + "00" + "001E"), frame("AF03"), frame("BB")), down(code));
    }

    @Test
    void voicePromptIsSetAndReadBackFromTheDevice() throws Exception {
        String code = device();
        // Toggling publishes the A3 frame, but the stored value changes only when the device
        // reports it back.
        call(post("/sys/device/deviceVoiceToggle"), "deviceCode", code, "voiceEnable", 0);
        up(code, "13" + "00");
        call(post("/sys/device/showDeviceVoice"), "deviceCode", code).andExpect(jsonPath("$.data.voiceEnable").value(0));
        // Publishes the A4 read request; the device's 14 answer then updates the stored value.
        call(post("/sys/device/sendShowDeviceVoice"), "deviceCode", code);
        up(code, "14" + "01");
        call(post("/sys/device/showDeviceVoice"), "deviceCode", code).andExpect(jsonPath("$.data.voiceEnable").value(1));
        assertEquals(List.of(frame("A300"), frame("A4")), down(code));
    }

    @Test
    void onlineStatusFollowsTheBrokersConnectionsAndWebHook(@Autowired TDeviceController controller) throws Exception {
        String on = device(), off = device();
        db.update("UPDATE t_device SET device_status = 1 WHERE device_code = ?", off);
        HttpServer api = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        api.createContext("/api/v3/connections/", ex -> {
            boolean auth = ("Basic " + java.util.Base64.getEncoder().encodeToString("admin:public".getBytes()))
                    .equals(ex.getRequestHeaders().getFirst("Authorization"));
            byte[] b = (auth ? "{\"data\":[{\"client_id\":\"" + on + "\"},{\"client_id\":\"123456789\"}]}" : "{}").getBytes();
            ex.sendResponseHeaders(auth ? 200 : 401, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        api.start();
        // The controller's URL is swapped by reflection and restored in finally, so other tests
        // keep the configured one.
        Object url = ReflectionTestUtils.getField(controller, "emqxUrl");
        try {
            ReflectionTestUtils.setField(controller, "emqxUrl", "http://127.0.0.1:" + api.getAddress().getPort() + "/api/v3/connections/");
            call(post("/sys/device/updateDeviceStatus")).andExpect(jsonPath("$.msg").value("更新设备状态成功"));
        } finally {
            ReflectionTestUtils.setField(controller, "emqxUrl", url);
            api.stop(0);
        }
        // The device listed by the API goes online and the device that was online but not listed
        // goes offline.
        assertEquals(List.of(1, 0), List.of(row(on).get("device_status"), row(off).get("device_status")));

        // Disconnect then connect through the webhook: the device ends online, and two records are
        // written with the newest one first.
        for (String action : List.of("client_disconnected", "client_connected")) {
            mvc.perform(post("/third/receive/emq/action/").contentType(MediaType.APPLICATION_JSON)
                    .content("{\"action\":\"" + action + "\",\"client_id\":\"" + on + "\",\"reason\":\"keepalive_timeout\"}"));
        }
        assertEquals(1, row(on).get("device_status"));
        call(post("/sys/device/findStatusRecord"), "deviceCode", on)
                .andExpect(jsonPath("$.data[0].type").value(1))
                .andExpect(jsonPath("$.data[1].remark", containsString("keepalive_timeout")));
        call(post("/app/device/findStatusRecord"), "deviceCode", on).andExpect(jsonPath("$.count").value(2));
    }

    @Test
    void firmwareIsSentInFramesIncludingTheLastPartialOne() throws Exception {
        String code = device();
        String version = null;
        // Tries versions derived from u until the hex of the frame 2F and the version contains 23
        // only at its closing byte; indexOf on hex can also match across byte boundaries.
        for (int i = 0; version == null || frame("2F" + ascii(version)).indexOf("23") < frame("2F" + ascii(version)).length() - 2; i++) {
            version = String.format("V%09d", (Long.parseLong(u) * 10 + i) % 1_000_000_000L);
        }
        // A 300-byte file of zero bytes named after the version.
        Path bin = Files.createTempDirectory("fw").resolve("fw_" + version + ".bin");
        Files.write(bin, new byte[300]);
        call(post("/sys/updateApp/addUpdateApp"), "fileName", version, "upfileUrl", bin.toString(), "md5Value", "m", "fileSize", 300, "remark", "r");
        call(post("/sys/updateApp/findUpdateAppList"), "page", 1, "limit", 10, "fileName", version).andExpect(jsonPath("$.count").value(1));

        call(post("/sys/updateApp/sendUpgradeBin1"), "deviceCode", code, "upGradeVersion", version).andExpect(jsonPath("$.code").value(200));
        up(code, "11", "2F" + ascii(version));            // the device asks for the file (with a heartbeat in one message)
        // Keeps frames whose command byte, after 2A and the length byte, is BE.
        List<String> chunks = down(code).stream().filter(f -> f.startsWith("BE", 4)).collect(Collectors.toList());
        // Three chunks numbered 1 to 3; the last carries the remaining 44 of the 300 bytes.
        assertEquals(List.of("8000000001", "8000000002", "2C00000003"),
                chunks.subList(0, 3).stream().map(f -> f.substring(6, 16)).collect(Collectors.toList()));
        // The same three chunks appear twice among the published frames.
        assertEquals(chunks.subList(0, 3), chunks.subList(3, 6));
        assertEquals(frame("BE2C00000003" + "00".repeat(44)), chunks.get(2));

        // a file whose name fails the ten-character check: nothing is sent, and the answer says so
        call(post("/sys/updateApp/addUpdateApp"), "fileName", "X" + version, "upfileUrl", bin.resolveSibling("fw_bad.bin").toString(),
                "md5Value", "m", "fileSize", 300, "remark", "r");
        // The version prefixed with X is eleven characters; the message ends with the part of the
        // file name after fw_.
        call(post("/sys/updateApp/sendUpgradeBin1"), "deviceCode", code, "upGradeVersion", "X" + version)
                .andExpect(jsonPath("$.msg").value("升级固件文件名格式错误! bad"));

        int id = db.queryForObject("SELECT id FROM t_update_app WHERE file_name = ?", Integer.class, version);
        // Without a token the delete is refused with HTTP 401; the file is removed only by the
        // second call, after which the version can no longer be found.
        send(form(post("/sys/updateApp/deleteUpdateAppFile"), "id", id));
        assertEquals(401, status);
        call(post("/sys/updateApp/deleteUpdateAppFile"), "id", id);
        call(post("/sys/updateApp/sendUpgradeBin1"), "deviceCode", code, "upGradeVersion", version)
                .andExpect(jsonPath("$.msg").value("未找到升级文件"));
    }

    @Test
    void scheduledWorkTakesStaleDevicesOfflineStopsOverdueOrdersAndCleansLogs(@Autowired UpdateDevice tasks,
            @Autowired RecoveryDeviceCount recovery, @Autowired ClearLogFile clearLog, @Value("${log-dir}") String logDir) throws Exception {
        String stale = device(), live = device(), c = card(20, 0);
        // Last activity 15 minutes ago, while live was active just now.
        db.update("UPDATE t_device SET device_status = 1, activate_time = NOW() - INTERVAL 15 MINUTE WHERE device_code = ?", stale);
        db.update("UPDATE t_device SET device_status = 1, activate_time = NOW() WHERE device_code = ?", live);
        order(stale, 5, 1, c, 30, 200);
        order(live, 6, 1, c, 250, -10);       // past its end time
        order(live, 7, 1, c, 780, 120);       // charging for 13 hours

        // The status task takes only the stale device offline, records the offline remark and
        // stops its order with status 8 and stop_type 14.
        tasks.UpdateDevice();
        assertEquals(List.of(0, 1), List.of(row(stale).get("device_status"), row(live).get("device_status")));
        assertEquals("设备离线", db.queryForObject("SELECT remark FROM t_device_status_record WHERE device_code = ? AND type = 0", String.class, stale));
        assertEquals(List.of(8, 14), List.of(lastOrder(stale, 5).get("order_status"), lastOrder(stale, 5).get("stop_type")));
        tasks.finishOrderByTimeout();
        tasks.CloseMaxTimeOrder();
        // The timeout task stops the order past its end time on port 6 and the maximum-time task
        // the 13-hour order on port 7, each with an AF frame.
        assertEquals(List.of(frame("AF06"), frame("AF07")), down(live));
        tasks.checkOrderStopReportElectricity();
        // With no power reported, the stopped order on port 7 gets a total_power of 0.01.
        assertEquals(0.01, ((Number) lastOrder(live, 7).get("total_power")).doubleValue());

        // deviceNoMoney is expected to reset the DAY_NUMBER counter to 0.
        db.update("UPDATE t_sharing_config SET config_value = '7' WHERE config_key = 'DAY_NUMBER'");
        recovery.deviceNoMoney();
        assertEquals("0", db.queryForObject("SELECT config_value FROM t_sharing_config WHERE config_key = 'DAY_NUMBER'", String.class));

        Path dir = Files.createDirectories(Path.of(logDir));
        Path old = Files.writeString(dir.resolve("old-" + u + ".log"), "x"), fresh = Files.writeString(dir.resolve("new-" + u + ".log"), "x");
        // Backdates the old file by five days; the fresh one keeps the current time and must
        // survive the cleanup.
        Files.setLastModifiedTime(old, FileTime.from(Instant.now().minus(5, ChronoUnit.DAYS)));
        clearLog.clearLogFile();
        assertFalse(Files.exists(old));
        assertTrue(Files.exists(fresh));
        // Removes the kept file so the log directory is left as it was.
        Files.delete(fresh);
    }

    @Test
    void framesMergedInOneMessageAreEachHandled() {
        String code = device();
        // Two frames in one message are split and both applied: signal from the first, temperature
        // from the second.
        up(code, "12" + "0A", "17" + "50");
        Map<String, Object> d = row(code);
        assertEquals(List.of("10", "20"), List.of(d.get("device_signal"), d.get("device_temperature")));
        up(code, "12" + "32", "17" + "51");       // "23" across the bytes 12 32 does not cut the frame
        d = row(code);
        assertEquals(List.of("50", "21"), List.of(d.get("device_signal"), d.get("device_temperature")));
    }

    @Test
    void aFailedStartLeavesTheOrderWaitingAndAFailedSettlementLeavesItCharging() {
        String code = device(), c = card(20, 0);
        order(code, 4, 0, c, 1, 60);
        // A start answer with status 00 leaves the order waiting, also when it follows a heartbeat
        // in the same message.
        up(code, "1E" + "04" + "00");
        up(code, "11", "1E" + "04" + "00");
        assertEquals(0, lastOrder(code, 4).get("order_status"));

        order(code, 5, 1, c, 30, 60);
        db.update("UPDATE t_card SET card_status = 1 WHERE card_no = ?", c);    // reported lost: settling it fails
        // The close answer and the device stop report both leave the order charging (status 1)
        // because its card can no longer be settled.
        up(code, "1F" + "05" + "01");
        up(code, "21" + "05" + "02");
        assertEquals(1, lastOrder(code, 5).get("order_status"));
    }

    @Test
    void clientCommandReadsPortFramesAtTheirOffsetsInHex() {
        // Parses frames directly without MQTT; results mix Integer and String values, so the
        // assertions compare the exact types.
        ClientCommand c = new ClientCommand();
        Map<?, ?> power = c.parseClientCmd(frame("1B" + "01" + "02" + "01F4" + "00B4"));
        assertEquals(List.of(2, 1, "5.0"), List.of(power.get("port"), power.get("isRemainingCapacity"), power.get("remainingValue")));
        assertEquals("2748", c.parseClientCmd(frame("1C" + "02" + "0ABC")).get("coulometric"));
        assertEquals(3, c.parseClientCmd(frame("25" + "03" + "01")).get("port"));
    }
}
