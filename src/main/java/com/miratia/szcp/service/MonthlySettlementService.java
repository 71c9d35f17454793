package com.miratia.szcp.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.miratia.szcp.entity.MonthlySettlement;

/**
 * <p>
 * 月结算 服务类
 * </p>
 *
 */
public interface MonthlySettlementService extends IService<MonthlySettlement> {}
