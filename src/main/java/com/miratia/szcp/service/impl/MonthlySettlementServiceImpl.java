/*
 * Monthly-settlement service with no methods of its own; all its reads and writes come from the
 * MyBatis-Plus ServiceImpl over its mapper and entity.
 */
package com.miratia.szcp.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.miratia.szcp.entity.MonthlySettlement;
import com.miratia.szcp.mapper.MonthlySettlementMapper;
import com.miratia.szcp.service.MonthlySettlementService;

import org.springframework.stereotype.Service;

@Service
public class MonthlySettlementServiceImpl extends ServiceImpl<MonthlySettlementMapper, MonthlySettlement> implements MonthlySettlementService {
}
