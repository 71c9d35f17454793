package com.miratia.szcp.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.miratia.szcp.entity.CostElectricity;

import java.math.BigDecimal;
import java.util.List;

/**
 * <p>
 * 用电费用统计 服务类
 * </p>
 *
 */
public interface CostElectricityService extends IService<CostElectricity> {

    /**
     * 查询指定月份所有数据
     */
    List<CostElectricity> findByMonth(String month);

    /**
     * 已扣款金额累加
     */
    void updateDeductedAmount(Integer networkDotId, String month, BigDecimal deductedAmount);

}
