package com.miratia.szcp.system;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 商城系统设置, read from the settings into static fields so code outside Spring can use them.
 */
@Component
public class SystemConfig {
    private static Integer orderUnpaid = 30;

    /** 未付款订单的有效时间 (分钟), after which the order is cancelled. */
    public static Integer getOrderUnpaid() {
        return orderUnpaid;
    }

    @Value("${mall.order.unpaid:30}")
    public void setOrderUnpaid(Integer minutes) {
        orderUnpaid = minutes;
    }
}
