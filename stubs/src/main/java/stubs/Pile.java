package stubs;

import org.fusesource.mqtt.client.BlockingConnection;
import org.fusesource.mqtt.client.MQTT;
import org.fusesource.mqtt.client.Message;
import org.fusesource.mqtt.client.QoS;
import org.fusesource.mqtt.client.Topic;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for a charging pile (a device). Connects with client id = its device code, sends a heartbeat (11)
 * on /up/CODE at start and every -Dheartbeat seconds (30), and answers what the server sends on /down/CODE:
 * A1 heartbeat reply; A3/A4 voice set/query -> 13/14; A8 SIM -> 18; AE start port -> 1E; AF stop port -> 1F;
 * B0 swipe answer (starts the port when accepted); B5 continue -> 25; BB restart -> ports off, 2B; BC balance;
 * BE firmware chunks (counted); the queries A2 -> 12, A5 -> 15, A6 -> 16, A7 -> 17, A9 -> 19, AA -> 1A,
 * AD -> 1D (starts all ports), B6 -> 26, B9 -> 29, BA -> 2A, BD -> 2D.
 * While a port is on it reports remaining minutes and live power (1B) and its energy (1C) every
 * -Dpower.every seconds (20); when the time runs out it stops the port itself (21).
 * Lines on stdin (or extra arguments) send on demand:
 *   swipe CARD PORT AMOUNT   card swipe (20); CARD = 10 hex digits or 5 characters
 *   balance CARD             card balance query (2C)
 *   stop PORT [REASON]       device-side stop (21), reason 01..0D
 *   ota VERSION              firmware request (2F, 10 characters), sent together with a heartbeat in one message
 *   send HEX                 any frame body (command + payload), framed with length and CRC
 * Frames: 2A, length (bytes of the whole frame), command, payload, CRC-16/MODBUS low byte first, 23; upper-case hex.
 * Usage: Pile CODE [tcp://127.0.0.1:11883] [command ...]; -Dports=10 -Dwatts=180.
 */
public class Pile {
    static String code;
    static BlockingConnection conn;
    static int portCount = Integer.getInteger("ports", 10);
    static final int[] seconds = new int[21];     // remaining time per port, 0 = off
    static final long[] joules = new long[21];    // energy of the running charge
    static int voice = 1, firmwareBytes = 0;
    static long total = 0;                        // lifetime energy, J

    public static void main(String[] args) throws Exception {
        code = args[0];
        MQTT mqtt = new MQTT();
        mqtt.setHost(args.length > 1 ? args[1] : System.getProperty("mqtt.host", "tcp://127.0.0.1:11883"));
        mqtt.setClientId(code);
        mqtt.setCleanSession(true);
        mqtt.setKeepAlive((short) 60);
        conn = mqtt.blockingConnection();
        conn.connect();
        conn.subscribe(new Topic[]{new Topic("/down/" + code, QoS.AT_MOST_ONCE)});
        System.out.println("pile " + code + " connected, " + portCount + " ports");
        ScheduledExecutorService timer = Executors.newScheduledThreadPool(1);
        timer.scheduleAtFixedRate(() -> send("11"), 0, Integer.getInteger("heartbeat", 30), TimeUnit.SECONDS);
        int every = Integer.getInteger("power.every", 20);
        timer.scheduleAtFixedRate(() -> report(every), every, every, TimeUnit.SECONDS);
        for (int i = 2; i < args.length; i++) command(args[i]);
        Thread input = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) command(line.trim());
            } catch (Exception e) { System.out.println("stdin: " + e); }
        });
        input.setDaemon(true);
        input.start();
        while (true) {
            Message m = conn.receive();
            m.ack();
            try { answer(hex(m.getPayload())); } catch (Exception e) { System.out.println("bad frame: " + e); }
        }
    }

    static void answer(String f) {
        String cmd = f.substring(4, 6), body = f.substring(0, f.length() - 6);
        boolean crcOk = f.endsWith(crc(body) + "23");
        System.out.println("<- " + f + (crcOk ? "" : "  (CRC wrong)"));
        switch (cmd) {
            case "A3": voice = Integer.parseInt(f.substring(6, 8), 16); send("13" + b(voice)); break;
            case "A4": send("14" + b(voice)); break;
            case "A8": send("18" + ascii(String.format("8986%016d", Math.abs((long) code.hashCode())), 20)); break;
            case "AE": { int p = Integer.parseInt(f.substring(6, 8), 16);
                boolean ok = p >= 1 && p <= portCount;
                if (ok) start(p, Integer.parseInt(f.substring(10, 14), 16));
                send("1E" + b(p) + (ok ? "01" : "00")); break; }
            case "AF": { int p = Integer.parseInt(f.substring(6, 8), 16); seconds[p] = 0; send("1F" + b(p) + "01"); break; }
            case "B0": if (f.startsWith("0101", 6)) start(Integer.parseInt(f.substring(12, 14), 16), Integer.parseInt(f.substring(14, 18), 16));
                else System.out.println("swipe refused"); break;
            case "B5": { int p = Integer.parseInt(f.substring(6, 8), 16); seconds[p] = 60 * Integer.parseInt(f.substring(10, 14), 16); send("25" + b(p) + "01"); break; }
            case "BB": Arrays.fill(seconds, 0); send("2B" + portBits29()); send("11"); break;
            case "BC": System.out.println("card balance " + Integer.parseInt(f.substring(6, 10), 16) / 10.0); break;
            case "BE": firmwareBytes += Integer.parseInt(f.substring(6, 8), 16);
                System.out.println("firmware page " + Integer.parseInt(f.substring(8, 16), 16) + ", " + firmwareBytes + " bytes so far"); break;
            case "A2": send("12" + b(25)); break;
            case "A5": send("1501"); break;
            case "A6": send("16" + "00" + "05" + "0FA0" + "03E8" + "05" + "02BC" + "0A" + "0A" + "69" + "73"
                    + String.format("%04X", Integer.getInteger("heartbeat", 30)) + b(portCount) + "3C"); break;
            case "A7": send("17" + b(25 + 60)); break;
            case "A9": send("19" + String.format("%08X", total / 36000)); break;
            case "AA": send("1A" + String.format("%04X", watts() * running())); break;
            case "AD": { for (int p = 1; p <= portCount; p++) start(p, 60);
                int bits = (1 << portCount) - 1;
                send("1D" + b(bits >> 16 & 0x0F) + b(bits >> 8 & 0xFF) + b(bits & 0xFF)); break; }
            case "B6": send("26" + ascii(String.format("86%013d", Math.abs((long) code.hashCode())), 15)); break;
            case "B9": send("29" + portBits29()); break;
            case "BA": send("2A" + ascii(System.getProperty("version", "V100000001"), 10)); break;
            case "BD": send("2D01"); break;
            default: break;   // A1, B1, B2, B3: acknowledgements
        }
    }

    static void command(String line) {
        String[] a = line.split("\\s+");
        try {
            switch (a[0]) {
                case "swipe": send("20" + card(a[1]) + b(Integer.parseInt(a[2])) + b(Integer.parseInt(a[3]))); break;
                case "balance": send("2C" + card(a[1])); break;
                case "stop": { int p = Integer.parseInt(a[1]); seconds[p] = 0; send("21" + b(p) + (a.length > 2 ? a[2] : "01")); break; }
                case "ota": publish(frame("11") + frame("2F" + ascii(a[1], 10))); break;
                case "send": send(a[1].toUpperCase()); break;
                case "": break;
                default: System.out.println("commands: swipe CARD PORT AMOUNT | balance CARD | stop PORT [REASON] | ota VERSION | send HEX");
            }
        } catch (Exception e) { System.out.println("bad command: " + line + " (" + e + ")"); }
    }

    static synchronized void report(int every) {
        for (int p = 1; p <= portCount; p++) {
            if (seconds[p] <= 0) continue;
            seconds[p] = Math.max(0, seconds[p] - every);
            joules[p] += (long) watts() * every;
            total += (long) watts() * every;
            send("1B" + "00" + b(p) + String.format("%04X", (seconds[p] + 59) / 60) + String.format("%04X", watts()));
            send("1C" + b(p) + String.format("%04X", joules[p] / 36000));
            if (seconds[p] == 0) send("21" + b(p) + "01");
        }
    }

    static synchronized void start(int port, int mins) { seconds[port] = 60 * Math.max(1, mins); joules[port] = 0; }

    static int watts() { return Integer.getInteger("watts", 180); }

    static int running() { int n = 0; for (int p = 1; p <= portCount; p++) if (seconds[p] > 0) n++; return n; }

    /** port bytes as 29/2B carry them: ports 9-10, 1-8, 19-20, 11-18 */
    static String portBits29() {
        int[] g = {9, 2, 1, 8, 19, 2, 11, 8};
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < g.length; i += 2) {
            int v = 0;
            for (int k = 0; k < g[i + 1]; k++) if (g[i] + k <= 20 && seconds[g[i] + k] > 0) v |= 1 << k;
            s.append(b(v));
        }
        return s.toString();
    }

    static String card(String c) { return c.matches("[0-9A-Fa-f]{10}") ? c.toUpperCase() : ascii(c, 5); }

    static String ascii(String s, int len) {
        byte[] out = Arrays.copyOf(s.getBytes(StandardCharsets.US_ASCII), len);
        return hex(out);
    }

    static String b(int v) { return String.format("%02X", v & 0xFF); }

    static String frame(String body) {
        String h = "2A" + b(body.length() / 2 + 5) + body;
        return h + crc(h) + "23";
    }

    static void send(String body) { publish(frame(body)); }

    static synchronized void publish(String frameHex) {
        try {
            byte[] bytes = new byte[frameHex.length() / 2];
            for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(frameHex.substring(2 * i, 2 * i + 2), 16);
            conn.publish("/up/" + code, bytes, QoS.AT_LEAST_ONCE, false);
            System.out.println("-> " + frameHex);
        } catch (Exception e) { System.out.println("publish failed: " + e); }
    }

    /** CRC-16/MODBUS of the hex text's bytes, low byte first */
    static String crc(String h) {
        int crc = 0xFFFF;
        for (int i = 0; i < h.length(); i += 2) {
            crc ^= Integer.parseInt(h.substring(i, i + 2), 16);
            for (int k = 0; k < 8; k++) crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
        }
        return b(crc) + b(crc >> 8);
    }

    static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte x : bytes) s.append(String.format("%02X", x & 0xFF));
        return s.toString();
    }
}
