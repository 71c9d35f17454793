/*
 * Electricity-cost service built on MyBatis-Plus. Both the read and the update restrict to rows
 * whose delete flag is 0, so soft-deleted rows are neither returned nor changed.
 */
package com.miratia.szcp.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.miratia.szcp.entity.CostElectricity;
import com.miratia.szcp.mapper.CostElectricityMapper;
import com.miratia.szcp.service.CostElectricityService;

import java.math.BigDecimal;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class CostElectricityServiceImpl extends ServiceImpl<CostElectricityMapper, CostElectricity> implements CostElectricityService {

    @Override
    public List<CostElectricity> findByMonth(String month) {
        return baseMapper.selectList(new QueryWrapper<CostElectricity>().lambda()
                .eq(CostElectricity::getMonth, month)
                .eq(CostElectricity::getIsDelete, 0));
    }

    @Override
    public void updateDeductedAmount(Integer networkDotId, String month, BigDecimal deductedAmount) {
        // Expects one undeleted row for this network dot and month. If none exists, entity is null
        // and the next line throws NullPointerException.
        CostElectricity entity = baseMapper.selectOne(new QueryWrapper<CostElectricity>().lambda()
                .eq(CostElectricity::getNetworkDotId, networkDotId)
                .eq(CostElectricity::getMonth, month)
                .eq(CostElectricity::getIsDelete, 0));
        // Overwrites the stored amount rather than adding to it.
        entity.setDeductedAmount(deductedAmount);
        baseMapper.updateById(entity);
    }
}
