package com.miratia.szcp;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.miratia.szcp.config.jwt.JwtUtil;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import java.net.ServerSocket;
import java.sql.Statement;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The one Spring context every test runs in (random port, MockMvc) and the helpers all areas use:
 * unique values, inserted rows, requests with form fields and a token, JSON bodies. Before the program starts, an
 * MQTT broker is started on a free port and MQTT_HOST points the program at it.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
public abstract class ApiTestBase {

    /** Address of the MQTT broker that the program connects to. */
    protected static final String BROKER;

    static {
        try (ServerSocket free = new ServerSocket(0)) {
            Properties p = new Properties();
            p.setProperty("host", "127.0.0.1");
            p.setProperty("port", String.valueOf(free.getLocalPort()));
            p.setProperty("websocket_port", "disabled");
            p.setProperty("allow_anonymous", "true");
            p.setProperty("persistence_enabled", "false");
            p.setProperty("telemetry_enabled", "false");
            free.close();
            new Server().startServer(new MemoryConfig(p));
            BROKER = "tcp://127.0.0.1:" + p.getProperty("port");
            System.setProperty("MQTT_HOST", BROKER);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() % 10_000_000_000L * 100);

    @Autowired
    protected MockMvc mvc;
    @Autowired
    protected JdbcTemplate db;
    @Autowired
    protected JwtUtil jwt;
    @Autowired
    protected ObjectMapper json;
    @Value("${jwt.header}")
    protected String header;
    /** HTTP status of the last response read by send. */
    protected int status;

    /** A fresh number on each call (a counter started from the clock, so earlier runs' values do not come back). */
    protected static String unique() {
        return Long.toString(SEQ.incrementAndGet());
    }

    /** Inserts a row and returns its generated id. */
    protected int insert(String sql, Object... args) {
        GeneratedKeyHolder keys = new GeneratedKeyHolder();
        db.update(con -> {
            var ps = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            return ps;
        }, keys);
        return keys.getKey().intValue();
    }

    /** Adds form fields given as name, value pairs; a String[] value repeats the field. */
    protected static MockHttpServletRequestBuilder form(MockHttpServletRequestBuilder req, Object... params) {
        for (int i = 0; i < params.length; i += 2) {
            if (params[i + 1] instanceof String[]) {
                req.param((String) params[i], (String[]) params[i + 1]);
            } else {
                req.param((String) params[i], String.valueOf(params[i + 1]));
            }
        }
        return req;
    }

    /** Performs the request and reads the JSON body (an empty body reads as {}); sets status. */
    protected JsonNode send(RequestBuilder req) throws Exception {
        MockHttpServletResponse res = mvc.perform(req).andReturn().getResponse();
        status = res.getStatus();
        return json.readTree(res.getContentAsByteArray().length == 0 ? "{}".getBytes() : res.getContentAsByteArray());
    }

    /** Sends the form fields as the given admin (with its token); adminId null sends no token. */
    protected JsonNode call(MockHttpServletRequestBuilder req, Integer adminId, Object... params) throws Exception {
        if (adminId != null) {
            req.header(header, jwt.createToken(adminId));
        }
        return send(form(req, params));
    }
}
