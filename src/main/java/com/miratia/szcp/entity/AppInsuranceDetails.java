/*
 * Records one warranty purchase by an app user. It is linked to its InsuranceCharge setting and
 * holds the paid fee and the expiry time.
 */
package com.miratia.szcp.entity;

import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 质保购买记录 (t_app_insurance_details).
 */
@Data
public class AppInsuranceDetails {
    private Integer id;
    private String payCode;             //交易编号
    private Integer userId;
    private Integer insuranceChargeId;  //质保设置id
    private BigDecimal fee;             //支付金额
    /**
     * This is paid months plus gift months: an InsuranceCharge with months 12 and giveMonths 1
     * stores 13.
     */
    private Integer months;             //质保月数(含赠送)
    private Date expireTime;            //到期时间
    private Integer isRefunded;         //0未退款 1已退款
    private Date createTime;
}
