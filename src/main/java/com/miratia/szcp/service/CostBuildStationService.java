package com.miratia.szcp.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.miratia.szcp.entity.CostBuildStation;

import java.math.BigDecimal;

/**
 * <p>
 * 建站费用统计 服务类
 * </p>
 *
 */
public interface CostBuildStationService extends IService<CostBuildStation> {

    /**
     * 根据代理商id查询
     */
    CostBuildStation getByNetworkDotId(Integer networkDotId);

    /**
     * 已扣款金额累加
     */
    void addDeductedAmount(Integer networkDotId, BigDecimal deductedAmount);

}
