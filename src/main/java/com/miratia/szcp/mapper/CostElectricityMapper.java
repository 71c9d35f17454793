/*
 * Exposes CostElectricity persistence only through the generic CRUD methods inherited from
 * MyBatis-Plus BaseMapper.
 */
package com.miratia.szcp.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.miratia.szcp.entity.CostElectricity;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface CostElectricityMapper extends BaseMapper<CostElectricity> {
}
