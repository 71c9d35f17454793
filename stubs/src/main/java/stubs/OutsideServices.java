package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the outside HTTP services the program calls (settings wechat.api-base, wechat.pay-base,
 * aliyun.sms.url, mall.wx.api-url point here, port 8095):
 * - WeChat: GET /cgi-bin/token (access token), GET /cgi-bin/ticket/getticket (JS-SDK ticket),
 *   POST /cgi-bin/message/template/send (template messages: charge start / end, device alarm; logged, errcode 0),
 *   POST /wxa/getwxacodeunlimit (mini-program code: a small PNG);
 * - WeChat Pay merchant transfer to a user, POST /v3/fund-app/mch-transfer/transfer-bills: a billing service,
 *   so it never pays: every transfer answers state FAIL;
 * - Aliyun SMS (GET /?Action=SendSms...): answers Code OK.
 * Every request is printed. Port: first argument or -Dport=.. (default 8095).
 */
public class OutsideServices {

    private static final AtomicLong SEQ = new AtomicLong();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("port", "8095"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/cgi-bin/token", ex -> reply(ex, 200,
                "{\"access_token\":\"stub-token-" + SEQ.incrementAndGet() + "\",\"expires_in\":7200}"));
        server.createContext("/cgi-bin/ticket/getticket", ex -> reply(ex, 200,
                "{\"errcode\":0,\"errmsg\":\"ok\",\"ticket\":\"stub-ticket-" + SEQ.incrementAndGet() + "\",\"expires_in\":7200}"));
        server.createContext("/cgi-bin/message/template/send", ex -> reply(ex, 200,
                "{\"errcode\":0,\"errmsg\":\"ok\",\"msgid\":" + SEQ.incrementAndGet() + "}"));
        server.createContext("/wxa/getwxacodeunlimit", OutsideServices::png);
        server.createContext("/v3/fund-app/mch-transfer/transfer-bills", OutsideServices::transfer);
        server.createContext("/", ex -> {
            if (String.valueOf(ex.getRequestURI().getRawQuery()).contains("Action=SendSms")) {
                reply(ex, 200, "{\"Code\":\"OK\",\"Message\":\"OK\",\"BizId\":\"stub-" + SEQ.incrementAndGet()
                        + "\",\"RequestId\":\"" + UUID.randomUUID() + "\"}");
            } else {
                reply(ex, 404, "{\"errcode\":404,\"errmsg\":\"not served by the stand-in\"}");
            }
        });
        server.start();
        System.out.println("outside-services stand-in on http://127.0.0.1:" + port);
    }

    /** The transfer is accepted as a request and reported failed: no money moves. */
    private static void transfer(HttpExchange ex) throws IOException {
        String body = read(ex);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (!"POST".equals(ex.getRequestMethod()) || auth == null || !auth.startsWith("WECHATPAY2-SHA256-RSA2048 ")) {
            json(ex, 401, "{\"code\":\"SIGN_ERROR\",\"message\":\"missing or malformed Authorization\"}");
            return;
        }
        Matcher m = Pattern.compile("\"out_bill_no\"\\s*:\\s*\"([^\"]*)\"").matcher(body);
        String outBillNo = m.find() ? m.group(1) : "";
        json(ex, 200, "{\"out_bill_no\":\"" + outBillNo + "\",\"transfer_bill_no\":\"stub" + SEQ.incrementAndGet()
                + "\",\"create_time\":\"" + OffsetDateTime.now().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
                + "\",\"state\":\"FAIL\",\"fail_reason\":\"STUB_NOT_PAID\"}");
    }

    private static void png(HttpExchange ex) throws IOException {
        read(ex);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out);
        send(ex, 200, "image/png", out.toByteArray());
    }

    /** Reads (and prints) the request, then answers with JSON. */
    private static void reply(HttpExchange ex, int status, String reply) throws IOException {
        read(ex);
        json(ex, status, reply);
    }

    private static void json(HttpExchange ex, int status, String reply) throws IOException {
        send(ex, status, "application/json;charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + (body.isEmpty() ? "" : " " + body));
        return body;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
