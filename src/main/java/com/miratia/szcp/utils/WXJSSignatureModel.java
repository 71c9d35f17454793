/*
 * Holds the wx.config values a page needs for the WeChat JS-SDK and computes their signature.
 * Lombok setters fill the fields, and buildSignature reads the ticket, nonce and timestamp at call
 * time, so it must run after those are set. A field still null appears as the text "null" in the
 * signed string.
 */
package com.miratia.szcp.utils;

import lombok.Setter;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The wx.config parameters of the WeChat JS-SDK.
 */
@Setter
public class WXJSSignatureModel {
    private boolean debug;
    private String appId;
    private String nonceStr;
    private String timestamp;
    private String signature;
    /**
     * Starts empty; addJsApiList appends to it and keeps duplicates.
     */
    private List<String> jsApiList = new ArrayList<>();
    private String jsapi_ticket;

    public void addJsApiList(String... apis) {
        // A null array is ignored, but a null element inside a non-null array is still added.
        if (apis != null) {
            jsApiList.addAll(Arrays.asList(apis));
        }
    }

    /** signature = sha1("jsapi_ticket=..&noncestr=..&timestamp=..&url=..") in lower-case hex. */
    public void buildSignature(String url) {
        String s = "jsapi_ticket=" + jsapi_ticket + "&noncestr=" + nonceStr + "&timestamp=" + timestamp + "&url=" + url;
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) {
                // "%02x" prints a negative byte as its unsigned value, so -1 becomes "ff"; the 20
                // SHA-1 bytes give 40 hex characters.
                sb.append(String.format("%02x", b));
            }
            signature = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
