/*
 * Runs a Moquette MQTT broker and a small HTTP listener that imitate the EMQX connection list and
 * web hook.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptConnectMessage;
import io.moquette.interception.messages.InterceptConnectionLostMessage;
import io.moquette.interception.messages.InterceptDisconnectMessage;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

/**
 * Stand-in for the EMQX broker the program expects (built on Moquette):
 * - MQTT on mqtt.port (11883), anonymous, no persistence;
 * - the EMQX 3.x REST call GET /api/v3/connections/ on http.port (18083), basic auth api.user / api.password
 *   (admin / public), answering {"data":[{"client_id":...},...]} from the live connections;
 * - the web hook: client_connected / client_disconnected POSTed as JSON to webhook.url
 *   (http://127.0.0.1:8080/third/receive/emq/action/).
 * Settings: -Dmqtt.port=.. -Dhttp.port=.. -Dwebhook.url=.. -Dapi.user=.. -Dapi.password=.., or the arguments
 * "mqttPort httpPort webhookBase" (webhookBase like http://127.0.0.1:8082).
 */
public class Broker {

    public static void main(String[] args) throws Exception {
        int mqttPort = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("mqtt.port", "11883"));
        int httpPort = Integer.parseInt(args.length > 1 ? args[1] : System.getProperty("http.port", "18083"));
        String hook = args.length > 2 ? args[2].replaceAll("/+$", "") + "/third/receive/emq/action/"
                : System.getProperty("webhook.url", "http://127.0.0.1:8080/third/receive/emq/action/");
        String auth = "Basic " + Base64.getEncoder().encodeToString((System.getProperty("api.user", "admin") + ":"
                + System.getProperty("api.password", "public")).getBytes(StandardCharsets.UTF_8));

        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", String.valueOf(mqttPort));
        p.setProperty("websocket_port", "disabled");
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        Server mqtt = new Server();
        HttpClient client = HttpClient.newHttpClient();
        mqtt.startServer(new MemoryConfig(p), List.of(new AbstractInterceptHandler() {
            public String getID() { return "webhook"; }
            public void onSessionLoopError(Throwable e) { System.out.println("session error: " + e); }
            public void onConnect(InterceptConnectMessage m) { post(client, hook, "client_connected", m.getClientID(), null); }
            public void onDisconnect(InterceptDisconnectMessage m) { post(client, hook, "client_disconnected", m.getClientID(), "normal"); }
            public void onConnectionLost(InterceptConnectionLostMessage m) { post(client, hook, "client_disconnected", m.getClientID(), "connection_lost"); }
        }));

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/api/v3/connections", ex -> {
            String body;
            int code = 200;
            if (!auth.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                code = 401;
                body = "{\"code\":401,\"message\":\"Unauthorized\"}";
            } else {
                // Each entry carries only client_id, and the answer has no code or meta fields,
                // unlike EMQX 3.x, which adds both and lists more details for each connection.
                body = "{\"data\":[" + mqtt.listConnectedClients().stream()
                        .map(c -> "{\"client_id\":" + q(c.getClientID()) + "}")
                        .collect(Collectors.joining(",")) + "]}";
            }
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(code, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        http.start();
        System.out.println("broker stand-in: mqtt tcp://127.0.0.1:" + mqttPort + ", api http://127.0.0.1:" + httpPort
                + "/api/v3/connections/, web hook " + hook);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> { http.stop(0); mqtt.stopServer(); }));
    }

    private static void post(HttpClient client, String hook, String action, String clientId, String reason) {
        // Only action, client_id and reason are sent, unlike the EMQX web hook, which also sends
        // fields such as the username and the client's address.
        String json = "{\"action\":" + q(action) + ",\"client_id\":" + q(clientId)
                + (reason == null ? "" : ",\"reason\":" + q(reason)) + "}";
        System.out.println("web hook " + json);
        client.sendAsync(HttpRequest.newBuilder(URI.create(hook)).header("Content-Type", "application/json")
                        .POST(HttpRequest.BodyPublishers.ofString(json)).build(), HttpResponse.BodyHandlers.ofString())
                .whenComplete((r, e) -> { if (e != null) System.out.println("web hook failed: " + e); });
    }

    private static String q(String s) {
        return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
