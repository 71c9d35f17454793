package com.miratia.szcp.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.miratia.szcp.entity.CostBuildStation;

import org.apache.ibatis.annotations.Mapper;

/**
 * Every CRUD method comes from MyBatis-Plus BaseMapper, and none is declared here.
 */
@Mapper
public interface CostBuildStationMapper extends BaseMapper<CostBuildStation> {
}
