/*
 * Gets generic CRUD for CostBuildStation from MyBatis-Plus BaseMapper and adds one custom
 * statement.
 */
package com.miratia.szcp.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.miratia.szcp.entity.CostBuildStation;

import java.math.BigDecimal;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * CRUD comes from MyBatis-Plus BaseMapper; addDeductedAmount is in CostBuildStationMapper.xml.
 */
@Mapper
public interface CostBuildStationMapper extends BaseMapper<CostBuildStation> {

    int addDeductedAmount(@Param("networkDotId") Integer networkDotId, @Param("deductedAmount") BigDecimal deductedAmount);
}
