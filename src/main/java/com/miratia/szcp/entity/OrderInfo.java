package com.miratia.szcp.entity;

import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 充电订单 (t_order_info), written on order start; reads go through entityVo.TOrderInfoVo.
 */
@Data
public class OrderInfo {
    private Integer id;
    private String orderCode;       //订单号
    private Integer userId;         //用户id (app订单)
    private String cardNo;          //卡号 (刷卡订单)
    private Integer deviceId;
    private String deviceCode;
    private Integer devicePort;
    private BigDecimal totalPrice;  //预付总价
    private Integer orderType;      //0刷卡 3月卡 4年卡 其它app
    private Integer orderStatus;    //0已下发 1充电中 ...
    private Integer payStatus;      //0未支付 1已支付 2支付失败 3退款
    private Integer priceType;      //0时间 1电量 2功率 3计量
    private Integer isContinued;    //0不续充 1续充
    private Integer isDraw;         //0不抽 1抽
    private Double insuranceFee;    //保险费
    private String hour;            //订单分钟数
    private Date createTime;
    private Date startTime;
    private Date endTime;
}
