package com.miratia.szcp.entity;

import lombok.Data;

/**
 * 充电卡 (t_card); bound from the updateCard form.
 */
@Data
public class TCard {
    private String cardNo;       //卡号
    private String userName;     //用户名
    private Double perPayMoney;  //历史余额
}
