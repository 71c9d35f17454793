package com.miratia.szcp.devices;

import com.miratia.szcp.ApiTestBase;
import com.miratia.szcp.utils.HexUtils;
import org.fusesource.mqtt.client.BlockingConnection;
import org.fusesource.mqtt.client.MQTT;
import org.fusesource.mqtt.client.QoS;
import org.junit.jupiter.api.Test;

import java.util.function.Supplier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The program, started against the broker, subscribes /up/# and handles what devices publish there. */
class BrokerTest extends ApiTestBase {

    BlockingConnection device;

    void publish(String code, String body) throws Exception {
        device.publish("/up/" + code, HexUtils.hexStringToBytes(DeviceCoreTest.frame(body)), QoS.AT_LEAST_ONCE, false);
    }

    /** Publishes until the condition holds (the program may still be subscribing) or 10 s pass. */
    boolean publishUntil(String code, String body, Supplier<Boolean> done) throws Exception {
        for (int i = 0; i < 50 && !done.get(); i++) {
            publish(code, body);
            Thread.sleep(200);
        }
        return done.get();
    }

    @Test
    void framesOnUpReachTheProgramForKnownDevicesOnly() throws Exception {
        String code = "BK" + unique(), unknown = "BN" + unique();
        db.update("INSERT INTO t_device (device_code) VALUES (?)", code);
        MQTT mqtt = new MQTT();
        mqtt.setHost(BROKER);
        mqtt.setClientId(code);
        device = mqtt.blockingConnection();
        device.connect();
        try {
            assertTrue(publishUntil(code, "11", () -> db.queryForObject(
                    "SELECT device_status FROM t_device WHERE device_code = ?", Integer.class, code) == 1));
            publish(unknown, "11");
            // frames are handled in order: once the signal frame after it is in, the unknown code's frame was dropped
            assertTrue(publishUntil(code, "1219", () -> "25".equals(db.queryForObject(
                    "SELECT device_signal FROM t_device WHERE device_code = ?", String.class, code))));
            assertEquals(0, db.queryForObject("SELECT (SELECT COUNT(*) FROM t_device WHERE device_code = ?)"
                    + " + (SELECT COUNT(*) FROM t_device_status_record WHERE device_code = ?)", Integer.class, unknown, unknown));
        } finally {
            device.disconnect();
        }
    }
}
