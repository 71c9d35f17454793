/*
 * Pushes WeChat template messages for charging start, charging end and device alarms. Each public
 * method turns its arguments into keyword strings and calls send, which builds the JSON body on
 * the calling thread and posts it from a CompletableFuture.runAsync task. getAccessToken supplies
 * the token to those tasks from a static cache shared by all sends. It is synchronized, so
 * concurrent sends wait for a single refresh instead of each fetching a token. The setters must
 * have run before a send, otherwise appId and the template ids are null.
 */
package com.miratia.szcp.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.JsonObject;
import jodd.http.HttpRequest;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CompletableFuture;

/**
 * WeChat template messages (POST /cgi-bin/message/template/send on the wechat.api-base host) to users
 * and agents. Sent in the background; a failure is only logged, and a blank openId sends nothing.
 */
@Component
public class MessagePush {

    private static final Logger log = LoggerFactory.getLogger(MessagePush.class);
    /**
     * Filled by Spring; each one is empty text when its setting is absent.
     */
    private static String appId, secret, templateStart, templateEnd, templateAlarm;
    private static String accessToken;
    /**
     * Epoch milliseconds after which the cached token is fetched again; it is 0 before the first
     * fetch.
     */
    private static long tokenExpiresAt;

    @Value("${wechat.message.app-id:}")
    public void setAppId(String v) { appId = v; }

    @Value("${wechat.message.secret:}")
    public void setSecret(String v) { secret = v; }

    @Value("${wechat.message.template-start:}")
    public void setTemplateStart(String v) { templateStart = v; }

    @Value("${wechat.message.template-end:}")
    public void setTemplateEnd(String v) { templateEnd = v; }

    @Value("${wechat.message.template-alarm:}")
    public void setTemplateAlarm(String v) { templateAlarm = v; }

    /** 充电结束通知 */
    public static void messageJSCD(String openId, Date start, Date end, String reason, double money, double cashLeft) {
        // Keyword order: start, end, reason, amount charged, balance left; money is shown with two
        // decimals and 元, e.g. 3.5 -> "3.50元".
        send(openId, templateEnd, "您的充电已结束", "感谢您的使用",
                format(start), format(end), reason, String.format("%.2f元", money), String.format("%.2f元", cashLeft));
    }

    /** 充电开始通知 */
    public static void messageKSCD(String openId, String deviceCode, Integer port, Date start, String orderCode, double totalPrice) {
        // keyword1 joins the device code and the port, and a null port prints as "null".
        send(openId, templateStart, "您的充电已开始", "请注意用电安全",
                deviceCode + " " + port + "号端口", format(start), orderCode, String.format("%.2f元", totalPrice));
    }

    /** 设备报警通知 */
    public static void messageSBBJ(String openId, String deviceCode, String alarmType, String value, Date time, String address) {
        send(openId, templateAlarm, "设备报警", "请及时处理", deviceCode, alarmType, value, format(time), address);
    }

    private static String format(Date date) {
        // A new formatter on each call, because SimpleDateFormat holds mutable state; a null date
        // becomes empty text.
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    /** Template data first, keyword1..n, remark. */
    private static void send(String openId, String templateId, String first, String remark, String... keywords) {
        // Returns before any work, so no token is fetched and no task is queued.
        if (StringUtils.isBlank(openId)) {
            return;
        }
        // new JSONObject(true) keeps insertion order, so the body lists first, keyword1..n and
        // remark in that order.
        JSONObject data = new JSONObject(true);
        data.put("first", new JSONObject().fluentPut("value", first));
        for (int i = 0; i < keywords.length; i++) {
            // Keywords are numbered from 1 in argument order, and a null keyword becomes empty
            // text.
            data.put("keyword" + (i + 1), new JSONObject().fluentPut("value", keywords[i] == null ? "" : keywords[i]));
        }
        data.put("remark", new JSONObject().fluentPut("value", remark));
        String body = new JSONObject(true).fluentPut("touser", openId).fluentPut("template_id", templateId)
                .fluentPut("data", data).toJSONString();
        // The body is already built, so only the token fetch and the HTTP call run in the
        // background and the caller returns at once.
        CompletableFuture.runAsync(() -> {
            try {
                // getAccessToken throws when no token can be fetched; the catch below then drops
                // the message with a warning.
                String url = CommUtil.wxApiUrl(CommUtil.WX_API_HOST + "/cgi-bin/message/template/send?access_token=" + getAccessToken());
                String reply = HttpRequest.post(url).connectionTimeout(5000).timeout(10000)
                        .bodyText(body, "application/json", "UTF-8").send().charset("UTF-8").bodyText();
                JSONObject result = JSON.parseObject(reply);
                // An unparsable reply throws and is caught, a null parse counts as -1, and a
                // missing errcode reads as 0, which counts as success.
                int errcode = result == null ? -1 : result.getIntValue("errcode");
                if (errcode != 0) {
                    log.warn("模板消息发送失败 {}: {}", openId, reply);
                }
            } catch (Exception e) {
                log.warn("模板消息发送失败 {}: {}", openId, e.getMessage());
            }
        });
    }

    private static synchronized String getAccessToken() {
        if (accessToken != null && System.currentTimeMillis() < tokenExpiresAt) {
            return accessToken;
        }
        JsonObject reply = CommUtil.callJsonApi(CommUtil.WX_API_HOST + "/cgi-bin/token?grant_type=client_credential&appid="
                + appId + "&secret=" + secret);
        if (reply == null || !reply.has("access_token")) {
            throw new IllegalStateException("no access_token: " + (reply == null ? "no reply" : reply.get("errmsg")));
        }
        accessToken = reply.get("access_token").getAsString();
        long expiresIn = reply.has("expires_in") ? reply.get("expires_in").getAsLong() : 7200;
        // Expiry is set 300 seconds early but never under 60 seconds: expires_in 7200 gives 6900 s
        // of reuse, and expires_in 200 gives 60 s.
        tokenExpiresAt = System.currentTimeMillis() + Math.max(expiresIn - 300, 60) * 1000;
        return accessToken;
    }
}
