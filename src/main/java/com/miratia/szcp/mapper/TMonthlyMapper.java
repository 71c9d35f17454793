package com.miratia.szcp.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.miratia.szcp.entity.TMonthly;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

/**
 * <p>
 * 包月表 Mapper 接口
 * </p>
 *
 */
@Mapper
@Repository
public interface TMonthlyMapper extends BaseMapper<TMonthly> {

    /**
     * 根据用户Id查询包月
     * @param userId
     * @return
     */
    TMonthly getMonthlyByUserId(Integer userId);

    /**
     * 查询包月列表
     * @param map
     * @return
     */
    List<Map> findMonthly(Map map);

    /**
     * 获取包月记录数
     * @param map
     * @return
     */
    int findMonthlyCount(Map map);

    /**
     * 修改包月已使用时长
     * @param usedTime
     * @param userId
     * @return
     */
    int updateUsedHour(long usedTime,Integer userId);

    /**
     * 添加包月记录
     * @param tMonthly
     * @return
     */
    int addMonthly(TMonthly tMonthly);
}
