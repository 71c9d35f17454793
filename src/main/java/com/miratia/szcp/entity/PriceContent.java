package com.miratia.szcp.entity;

import lombok.Data;

/**
 * 收费方案阶梯 (t_price_content), belongs to a DevicePrice by devicePriceId.
 */
@Data
public class PriceContent {
    private Integer id;
    private Integer devicePriceId;
    private String duration;            //时长(小时)
    private Double money;               //金额
    private String powerSectionBefore;  //功率段下限(W)
    private String powerSectionAfter;   //功率段上限(W), 空为不限
    private Double serviceFee;          //服务费
    private Double electricFee;         //电费
}
