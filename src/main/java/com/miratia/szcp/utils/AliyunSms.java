/*
 * Sends a device-status text message through one signed HTTP GET. Spring calls the five setters
 * when it creates the bean, filling the static fields that sendSMS reads, so sendSMS depends on
 * that bean having been created first. sendSMS turns the four template values into a JSON string
 * and adds it to the sorted request parameters. It then signs the encoded query with the account
 * secret and sends the query together with the signature. encode supplies the escaping for both
 * the signed text and the URL.
 */
package com.miratia.szcp.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Device status SMS through the Aliyun SMS API (Action=SendSms, RPC style, HMAC-SHA1 signed GET).
 * The endpoint and account come from the aliyun.sms.* settings; Spring fills the static fields.
 */
@Component
public class AliyunSms {

    private static final Logger logger = LoggerFactory.getLogger(AliyunSms.class);
    /**
     * One client is shared by every send and sets only the connect timeout; the 10-second response
     * timeout is set on each request.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();

    /**
     * These fields stay null until Spring runs the setters; a null url makes url.endsWith throw
     * inside sendSMS, which then returns false.
     */
    private static String url;
    private static String accessKeyId;
    private static String accessKeySecret;
    private static String signName;
    private static String templateCode;

    @Value("${aliyun.sms.url}")
    public void setUrl(String value) { url = value; }
    @Value("${aliyun.sms.access-key-id}")
    public void setAccessKeyId(String value) { accessKeyId = value; }
    @Value("${aliyun.sms.access-key-secret}")
    public void setAccessKeySecret(String value) { accessKeySecret = value; }
    @Value("${aliyun.sms.sign-name}")
    public void setSignName(String value) { signName = value; }
    @Value("${aliyun.sms.template-code}")
    public void setTemplateCode(String value) { templateCode = value; }

    /**
     * Tells phone that the device changed state (e.g. status "离线"). Returns true when the API answers
     * Code "OK"; failures are logged, never thrown, so a scheduled task's loop goes on.
     */
    public static boolean sendSMS(String phone, String deviceCode, String status, Date time, String address) {
        try {
            // LinkedHashMap keeps insertion order, so the JSON lists deviceCode, status, time and
            // address in that order; a null time becomes the current time and a null address
            // becomes empty text.
            Map<String, String> templateParam = new LinkedHashMap<>();
            templateParam.put("deviceCode", deviceCode);
            templateParam.put("status", status);
            templateParam.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time == null ? new Date() : time));
            templateParam.put("address", address == null ? "" : address);

            // TreeMap sorts the keys in natural String order, and the query is both signed and
            // sent in that order, so the signature covers exactly the text that goes out.
            Map<String, String> params = new TreeMap<>();
            params.put("AccessKeyId", accessKeyId);
            params.put("Action", "SendSms");
            params.put("Format", "JSON");
            params.put("PhoneNumbers", phone);
            params.put("RegionId", "cn-hangzhou");
            params.put("SignName", signName);
            params.put("SignatureMethod", "HMAC-SHA1");
            // A new random nonce on each call, so two sends with identical parameters still
            // differ.
            params.put("SignatureNonce", UUID.randomUUID().toString());
            params.put("SignatureVersion", "1.0");
            params.put("TemplateCode", templateCode);
            params.put("TemplateParam", JSON.toJSONString(templateParam));
            // UTC time to the second, with a literal Z appended.
            params.put("Timestamp", ZonedDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'")));
            params.put("Version", "2017-05-25");

            // Joins escaped key=value pairs with &, putting no & before the first pair.
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                query.append(query.length() == 0 ? "" : "&").append(encode(e.getKey())).append('=').append(encode(e.getValue()));
            }
            // The signed text is the method, the escaped path "/" (%2F) and the whole query
            // escaped a second time, joined by &, so the & and = inside the query appear as %26
            // and %3D.
            String stringToSign = "GET&" + encode("/") + "&" + encode(query.toString());
            Mac mac = Mac.getInstance("HmacSHA1");
            // The HMAC key is the secret followed by "&"; the Base64 signature is escaped again
            // below because Base64 can contain +, / and =.
            mac.init(new SecretKeySpec((accessKeySecret + "&").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String signature = Base64.getEncoder().encodeToString(mac.doFinal(stringToSign.getBytes(StandardCharsets.UTF_8)));

            // A url with or without a trailing slash gives the same request path.
            String base = url.endsWith("/") ? url : url + "/";
            HttpRequest request = HttpRequest.newBuilder(URI.create(base + "?Signature=" + encode(signature) + "&" + query))
                    .timeout(Duration.ofSeconds(10)).GET().build();
            // Blocks until the reply arrives or the 10-second timeout passes; a timeout or network
            // error goes to the catch below.
            String body = CLIENT.send(request, HttpResponse.BodyHandlers.ofString()).body();
            JSONObject result = JSON.parseObject(body);
            // A null parse result or any Code other than OK counts as failure, and the raw body is
            // logged.
            boolean ok = result != null && "OK".equals(result.getString("Code"));
            if (!ok) {
                logger.warn("短信发送失败，手机号：{}，设备：{}，返回：{}", phone, deviceCode, body);
            }
            return ok;
        } catch (Exception e) {
            // Every exception ends here, including a missing url, a body that cannot be parsed and
            // HMAC errors, so callers only ever see false.
            logger.error("短信发送异常，手机号：{}，设备：{}：{}", phone, deviceCode, e.getMessage());
            return false;
        }
    }

    /**
     * Percent-encoding for signing: URLEncoder does form encoding, so the + it writes for a space
     * becomes %20, * becomes %2A and ~ is left plain; null becomes empty. Example: "a b*~" ->
     * "a%20b%2A~".
     */
    private static String encode(String value) {
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8)
                .replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }
}
