package com.miratia.szcp.entity;

import lombok.Data;

/**
 * Mini-program user (t_app_user). cash = realityPayMoney + giveMoney.
 */
@Data
public class TAppUser {
    private Integer id;
    private String userName;
    private String phoneNumber;
    private String headImg;
    private String wxOpenId;
    private String zfbAuthCode;
    private Integer status;
    /** 1 = deleted */
    private Integer isDelete;
    private Double cash;
    private Double giveMoney;
    private Double realityPayMoney;
    private Integer chargingPower;
    /** comma-separated network dot ids the user has charged at */
    private String networkDotIds;
}
