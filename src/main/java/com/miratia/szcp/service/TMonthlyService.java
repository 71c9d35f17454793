package com.miratia.szcp.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.miratia.szcp.entity.TMonthly;
import com.miratia.szcp.utils.ResultUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 包月服务表 服务类
 * </p>
 *
 */
public interface TMonthlyService extends IService<TMonthly> {

    /**
     * 根据用户获取可否购买包月
     * @param userId
     * @param contentId
     * @return
     */
    ResultUtil canBuyMonthly(Integer userId, Integer contentId);

    /**
     * 增加包月
     * @param userId
     * @param contentId
     * @param networkDotId
     * @return
     */
    ResultUtil addMonthly(Integer userId, Integer contentId, Integer networkDotId);

    /**
     * 包月升级
     * @param userId
     * @param contentId
     * @param networkDotId
     * @return
     */
    ResultUtil upgradeMonthly(Integer userId, Integer contentId, Integer networkDotId);


    /**
     * 包月赠送
     * @param userId
     * @param contentId
     * @param networkDotId
     * @param startTime
     * @param endTime
     * @return
     */
    boolean giveMonthly(Integer userId, Integer contentId, Integer networkDotId, Date startTime, Date endTime);


    /**
     * 查询用户当前包月套餐
     * @param userId
     * @return
     */
    TMonthly getMonthlyByUserId(Integer userId);

    /**
     * 分页条件
     * @param map
     * @return
     */
    List<Map> findMonthly(Map map);

    /**
     * 包月条目数
     * @param map
     * @return
     */
    int findMonthlyCount(Map map);


    /**
     * Updates monthly use time for the user. The amount is a long count of minutes, the same unit
     * that TAnnualService.updateUseMinute names, so convert millisecond durations to minutes
     * before calling.
     */
    int updateMonthlyUseTime(Integer userId, long minute);


}
