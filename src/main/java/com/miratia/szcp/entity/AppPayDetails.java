package com.miratia.szcp.entity;

import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

/**
 * app付款(充值)记录 (t_app_pay_details).
 */
@Data
public class AppPayDetails {
    private Integer id;
    private String payCode;         //商户单号
    private String transactionId;   //微信支付单号
    private Integer userId;
    private Integer type;           //付款类型
    private BigDecimal money;       //付款金额
    private BigDecimal giveMoney;   //赠送金额
    private Integer status;         //0未支付 1已支付 2支付失败 3退款
    private Date createTime;
    private Date payTime;
}
