package com.miratia.szcp.mapper;

import com.miratia.szcp.entity.WithdrawCashRecord;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;

/**
 * <p>
 * 提现记录表 Mapper 接口
 * </p>
 *
 */
@Mapper
public interface TWithdrawCashRecordMapper {

    /**
     * 支付宝提现记录
     * @param map
     * @return
     */
    List<Map> findPaymentRecordInfo(Map map);

    /**
     *
     * 查询支付宝提现条数
     * @param map
     * @return
     */
    int findPaymentRecordCount(Map map);

    /**
     * 提现操作
     * @param map
     * @return
     */
    int updateWithdrawCashStatus(Map map);

    /**
     *根据提现员ID修改提现金额
     * @param map
     * @return
     */
    int updateAdminUserCash(Map map);

    /**
     * 添加提现记录
     * @param withdrawCashRecord
     * @return
     */
    int addWithdrawCash(WithdrawCashRecord withdrawCashRecord);

    /**
     * 根据提现订单ID修改提现结果
     * @param withdrawCashRecord
     * @return
     */
    int updateAdminUserCashResult(WithdrawCashRecord withdrawCashRecord);
}
