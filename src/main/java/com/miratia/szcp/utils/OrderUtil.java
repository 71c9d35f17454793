package com.miratia.szcp.utils;

/**
 * 商城订单状态 (mall_order.order_status). 1xx: not paid.
 */
public class OrderUtil {
    /** 101 下单未付款 */
    public static final Short STATUS_CREATE = 101;
    /** 103 超时未付款, 系统自动取消 */
    public static final Short STATUS_AUTO_CANCEL = 103;
}
