package com.miratia.szcp.entityVo;

import com.miratia.szcp.entity.PriceContent;
import lombok.Data;

import java.util.Date;

/**
 * <p>
 * 用户订单表
 * </p>
 *
 */
@Data
public class TOrderInfoVo {


    private Integer id;

    /**
     * 订单编号
     */
    private String orderCode;

    /**
     * 用户唯一标识
     */
    private String wxOpenId;

    /**
     * 总现金
     */
    private double cash;

    /**
     * 用户标识
     */
    private Integer userId;

    /**
     * 设备id
     */
    private Integer deviceId;

    /**
     * 设备编号
     */
    private String deviceCode;

    /**
     * 订单预估金额
     */
    private double totalPrice;

    /**
     * 订单实付金额
     */
    private double actualPrice;

    /**
     * 端口号
     */
    private Integer devicePort;

    /**
     * 订单类型;0微信小程序 1会员 2现金
     */
    private Integer orderType;

    /**
     * 订单支付状态;0初始状态目前本地、1APP端、2管理后台端、3其它,4启动失败，5启动成功启动中 6结束充电[7已下发停止命令，8下发启动命令。]
     */
    private Integer orderStatus;

    /**
     * 支付状态;0未支付 1已支付
     */
    private Integer payStatus;

    /**
     * 归属网点
     */
    private String networkName;

    /**
     * 归属网点地址
     */
    private String networkAddress;

    /**
     * 支付卡号
     */
    private String cardNo;

    /**
     * 使用时长
     */
    private double hour;

    /**
     * 订单生成时间
     */
    private Date createTime;

    /**
     * 开始使用时间-用户真正打开插座的时间
     */
    private Date startTime;

    /**
     * 结束使用时间
     */
    private Date endTime;

    /**
     * 计费方式
     */
    private Integer priceType;

    /**
     * 是否连续0为否1为是计费
     */
    private Integer isContinued;

    /**
     * 结束使用时的总用电量
     */
    private Double totalPower;

    /**
     * 产生的用电量
     */
    private String power;

    /**
     * 充电功率值
     */
    private String chargingPower;

    /**
     * 预估电费
     */
    private double electricFee;

    /**
     * 预估电费单价
     */
    private Double electricPrice;

    /**
     * 服务费
     */
    private double serviceFee;

    /**
     * 服务费单价
     */
    private Double serviceRate;

    /**
     * 收费规则
     */
    private String serviceFeeRule;

    /**
     * 1在线正常停止 2在线非正常停止  3离线正常停止 4离线非正常停止
     */
    private Integer stopType;

    //是否领取了保险0未领取  1已领取
    private Integer isDraw;

    /**
     * 保险费
     */
    private Double insuranceFee;

    /**
     * 设备绑定的价格信息内容
     */
    private PriceContent priceContent;


}
