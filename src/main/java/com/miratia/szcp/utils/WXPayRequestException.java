package com.miratia.szcp.utils;

/** A failed WeChat Pay call, with WeChat's error text as message. */
public class WXPayRequestException extends RuntimeException {
    public WXPayRequestException(String msg) {
        super(msg);
    }
}
