package com.miratia.szcp.service;

import com.miratia.szcp.entity.TAppRefundDetails;

import java.util.List;
import java.util.Map;

/**
 * Refund records are keyed by refund number. getProcessingCount and getSuccessRefundMoney are both
 * scoped by user id and order id. The refund total is a primitive double, so it is never null and
 * comes back as a number even when nothing was refunded.
 */
public interface TAppRefundDetailsService {
    /**
     * @description 添加微信退款明细
     * @param appRefundDetails
     * @return
     */
    int addDetails(TAppRefundDetails appRefundDetails);

    /**
     * @description 编辑微信退款明细
     * @param tAppRefundDetails
     * @return
     */
    void updateDetails(TAppRefundDetails tAppRefundDetails);

    /**
     * @description 获取订单微信退款明细
     * @param refundNo
     * @return
     */
    TAppRefundDetails getDetailsByRefundNo(String refundNo);

    /**
     * @description 微信退款退单记录
     * @param map
     * @return
     */
    List<Map> findDetails(Map map);

    /**
     * @description 微信退款退单记录条数
     * @param map
     * @return
     */
    Integer findDetailsCount(Map map);

    int deleteDetails(String refundNo);

    /**
     * @description 根据用户id、订单id获取需要处理的退款记录(审批通过、退款中)的条数
     * @param userId
     * @param orderId
     * @return
     */
    int getProcessingCount(Integer userId, Integer orderId);

    /**
     * @description 根据用户id、订单id获取已经退款成功的总退款金额
     * @param userId
     * @return
     */
    double getSuccessRefundMoney(Integer userId, Integer orderId);
}
