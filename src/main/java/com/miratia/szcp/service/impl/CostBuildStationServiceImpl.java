package com.miratia.szcp.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.miratia.szcp.entity.CostBuildStation;
import com.miratia.szcp.mapper.CostBuildStationMapper;
import com.miratia.szcp.service.CostBuildStationService;

import java.math.BigDecimal;

import org.springframework.stereotype.Service;

@Service
public class CostBuildStationServiceImpl extends ServiceImpl<CostBuildStationMapper, CostBuildStation> implements CostBuildStationService {

    @Override
    public CostBuildStation getByNetworkDotId(Integer networkDotId) {
        // Matches only rows with isDelete 0. selectOne returns null when none match and throws
        // when more than one does.
        return baseMapper.selectOne(new QueryWrapper<CostBuildStation>().lambda()
                .eq(CostBuildStation::getNetworkDotId, networkDotId)
                .eq(CostBuildStation::getIsDelete, 0));
    }

    @Override
    public void addDeductedAmount(Integer networkDotId, BigDecimal deductedAmount) {
        // Adds to the running total rather than replacing it: 120.00 already deducted plus 30.50
        // gives 150.50. The addition is done in the database, in one statement.
        baseMapper.addDeductedAmount(networkDotId, deductedAmount);
    }
}
