package com.miratia.szcp.mqtt;

import lombok.Data;

/**
 * Reply body for the broker's web hook (code 0 = received).
 */
@Data
public class BasicResult {
    private int code;

    public BasicResult(int code) {
        this.code = code;
    }
}
