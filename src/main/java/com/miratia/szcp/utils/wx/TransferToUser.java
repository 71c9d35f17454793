/*
 * Starts a WeChat Pay v3 merchant transfer to a user and maps the JSON reply to
 * TransferToUserResponse. transfer builds an ordered JSON body and signs that exact text with
 * PayScore.getToken, using the static key path Spring sets through the instance setter. It posts
 * the body with jodd HTTP, logs the reply and copies a 2xx reply into the response object. Every
 * failure is logged and returned as null, whether a non-2xx status, a network or signing error, a
 * parse error or an unknown state, so the return value does not tell the causes apart.
 */
package com.miratia.szcp.utils.wx;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.miratia.szcp.utils.WXPayRequest;
import jodd.http.HttpRequest;
import jodd.http.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * WeChat Pay v3 "商家转账" (merchant transfer the user confirms): POST /v3/fund-app/mch-transfer/transfer-bills
 * on the wechat.pay-base host, signed with the merchant key at wechat.pay.private-key-path.
 */
@Component
public class TransferToUser {

    private static final Logger log = LoggerFactory.getLogger(TransferToUser.class);
    private static final String PATH = "/v3/fund-app/mch-transfer/transfer-bills";
    /** 转账场景: 1005 佣金报酬 (agents withdraw their profit share). */
    private static final String TRANSFER_SCENE_ID = "1005";
    /**
     * Used as is until Spring calls setPrivateKeyPath.
     */
    private static String privateKeyPath = "static/passcert/apiclient_key.pem";

    @Value("${wechat.pay.private-key-path:static/passcert/apiclient_key.pem}")
    public void setPrivateKeyPath(String path) {
        privateKeyPath = path;
    }

    /** 转账单状态 */
    public enum TransferBillStatus {
        /**
         * Names must match the reply's "state" text exactly, because transfer maps it with
         * valueOf.
         */
        ACCEPTED, PROCESSING, WAIT_USER_CONFIRM, TRANSFERING, SUCCESS, FAIL, CANCELING, CANCELLED
    }

    /**
     * Each field is copied from the reply key of the same meaning; a key absent from the reply
     * leaves the field null.
     */
    public static class TransferToUserResponse {
        public String outBillNo;
        public String transferBillNo;
        public String createTime;
        public TransferBillStatus state;
        public String failReason;
        /** 拉起用户确认收款页面的 package */
        public String packageInfo;
    }

    /**
     * Starts a transfer of amountFen (fen) to openid. Returns null when WeChat refuses it or the call
     * fails (the caller then treats the withdrawal as failed).
     */
    public static TransferToUserResponse transfer(String appid, String mchid, String certSerialNo, String outBillNo,
                                                  String openid, int amountFen) {
        // The v3 path is sent through the same base rewrite as the v2 calls.
        String url = WXPayRequest.payUrl(WXPayRequest.WX_PAY_HOST + PATH);
        try {
            // true makes fastjson keep insertion order. The body is serialized once, at 317, and
            // that one string is both signed and sent.
            JSONObject body = new JSONObject(true);
            body.put("appid", appid);
            body.put("out_bill_no", outBillNo);
            body.put("transfer_scene_id", TRANSFER_SCENE_ID);
            body.put("openid", openid);
            // The amount is a whole number of fen: 10.50 yuan is 1050.
            body.put("transfer_amount", amountFen);
            body.put("transfer_remark", "佣金提现");
            JSONArray reportInfos = new JSONArray();
            // Two fixed report entries go with scene 1005 on every transfer.
            reportInfos.add(new JSONObject(true).fluentPut("info_type", "岗位类型").fluentPut("info_content", "代理商"));
            reportInfos.add(new JSONObject(true).fluentPut("info_type", "报酬说明").fluentPut("info_content", "分润提现"));
            body.put("transfer_scene_report_infos", reportInfos);
            String json = body.toJSONString();
            HttpResponse response = HttpRequest.post(url).connectionTimeout(5000).timeout(10000)
                    .header("Accept", "application/json")
                    .header("Authorization", "WECHATPAY2-SHA256-RSA2048 "
                            + PayScore.getToken("POST", url, json, mchid, certSerialNo, privateKeyPath))
                    .bodyText(json, "application/json", "UTF-8").send();
            // The reply is decoded as UTF-8 whatever charset the response declares.
            String text = response.charset("UTF-8").bodyText();
            log.info("商家转账 {}: HTTP {} {}", outBillNo, response.statusCode(), text);
            // WeChat's error JSON for a non-2xx reply appears only in the log above.
            if (response.statusCode() / 100 != 2) {
                return null;
            }
            JSONObject reply = JSON.parseObject(text);
            TransferToUserResponse result = new TransferToUserResponse();
            result.outBillNo = reply.getString("out_bill_no");
            result.transferBillNo = reply.getString("transfer_bill_no");
            result.createTime = reply.getString("create_time");
            // valueOf throws for a state missing from the enum, or for a missing state, and the
            // catch below turns that into null.
            result.state = TransferBillStatus.valueOf(reply.getString("state"));
            result.failReason = reply.getString("fail_reason");
            result.packageInfo = reply.getString("package_info");
            return result;
        } catch (Exception e) {
            // Catches everything, including signing and JSON errors, so transfer itself never
            // throws.
            log.error("商家转账 {} 失败: {}", outBillNo, e.getMessage(), e);
            return null;
        }
    }
}
