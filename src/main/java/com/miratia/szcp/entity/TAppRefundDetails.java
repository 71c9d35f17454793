/*
 * Records one WeChat Pay refund against an order and its original payment record, with a status
 * that moves from application through approval to success or failure.
 */
package com.miratia.szcp.entity;

import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 微信退款明细 (t_app_refund_details).
 */
@Data
public class TAppRefundDetails {
    private Integer id;
    private String refundNo;        //退款单号
    private Integer userId;
    private Integer orderId;
    private Integer payDetailId;    //原付款记录id
    private BigDecimal refundMoney;
    private Integer status;         //0申请 1审批通过 2退款中 3退款成功 4退款失败
    private String wxAppId;
    private Date createTime;
    private Date refundTime;
}
