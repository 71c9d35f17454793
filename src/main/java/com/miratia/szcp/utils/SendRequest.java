package com.miratia.szcp.utils;

import jodd.http.HttpRequest;

/**
 * Plain HTTP calls to outside services.
 */
public class SendRequest {

    /** GET with HTTP Basic authentication; returns the response body. */
    public static String sendGetAuth(String url, String user, String password) {
        return HttpRequest.get(url)
                .basicAuthentication(user, password)
                .connectionTimeout(5000)
                .timeout(10000)
                .send()
                .charset("UTF-8")
                .bodyText();
    }
}
