package com.miratia.szcp.mapper;

import com.miratia.szcp.entity.TAppRefundDetails;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface TAppRefundDetailsMapper {
    /**
     * 插入退款异常单列表（微信、支付宝）
     * @param record
     * @return
     */
    public int insertDetails(TAppRefundDetails record);

    /**
     * 修改退款异常单列表（微信、支付宝）
     * @param record
     */
    public void updateDetails(TAppRefundDetails record);

    /**
     * 通过退款单号查询退款异常单（微信、支付宝）
     * @param refundNo
     * @return
     */
    public TAppRefundDetails getDetailsByRefundNo(String refundNo);

    /**
     * 查询退款异常单列表（微信、支付宝）
     * @param map
     * @return
     */
    public List<Map> findDetails(Map map);


    /**
     * 查询异常单中退款异常总条数
     * @param map
     * @return
     */
    public Integer findDetailsCount(Map map);

    public int deleteDetails(String refundNo);

    /**
     * 通过商户ID查询退款异常单处理中
     * @param adminId
     * @return
     */
    public int getProcessingCount(Integer adminId);

    /**
     * 查询成功退款单的退款金额
     * @param adminId
     * @param payType
     * @return
     */
    public double getSuccessRefundMoney(Integer adminId, Integer payType);
}
