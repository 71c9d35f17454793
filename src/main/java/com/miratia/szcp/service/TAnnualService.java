package com.miratia.szcp.service;

import com.miratia.szcp.entity.TAnnualOrder;
import com.miratia.szcp.entity.TAnnualPlan;
import com.miratia.szcp.entity.TAnnualUser;
import com.miratia.szcp.utils.ResultUtil;

import java.util.List;
import java.util.Map;

/**
 * @description: 错峰计划服务
 */
public interface TAnnualService {
    /**
     * 根据id查询
     * @param id
     * @return
     */
    TAnnualPlan getAnnualPlanById(Integer id);

    /**
     * Plans of the listed admins. getAnnualPlanByIds below takes and returns the same types,
     * but the two are separate methods, so a change made to one does not carry over to the other.
     */
    List<TAnnualPlan> getAnnualPlanList(List<Integer> adminIds);

    /**
     * Same parameter and result types as getAnnualPlanList. Keep callers consistent about which
     * one they use, because their behaviour is defined separately.
     */
    List<TAnnualPlan> getAnnualPlanByIds(List<Integer> ids);

    /**
     * 更新
     * @param map
     */
    void updateAnnualPlanById(Map map);

    /**
     * 添加计划
     * @param annualPlan
     */
    void addAnnualPlan(TAnnualPlan annualPlan);

    /**
     * 删除
     * @param id
     */
    void deleteAnnualPlanById(Integer id);



    /**
     * 判断用户可否购买计划
     * @param userId
     * @param planId 新计划
     * @return
     */
    ResultUtil canBuy(Integer userId, Integer planId);

    /**
     * 增加或续费用户年度卡
     * @param userId
     * @param planId
     * @param networkDotId
     * @return
     */
    ResultUtil addAnnualUser(Integer userId, Integer planId, Integer networkDotId);

    /**
     * 根据用户id查询年度卡用户数据
     * @param userId
     * @return
     */
    TAnnualUser getAnnualUserByUserId(Integer userId);

    /**
     * 分页查询
     * @param map
     * @return
     */
    List<Map> findAnnualUser(Map map);

    /**
     * 分页条目总数
     * @param map
     * @return
     */
    int findAnnualUserCount(Map map);
    /**
     * 更新年度卡剩余时长
     * @param userId
     * @param useTime
     * @return
     */
    int updateUseMinute(Integer userId, long useTime);

    /**
     * 通过userId获取已购买或续费年度卡记录
     * @param userId
     * @return
     */
    List<TAnnualOrder> getAnnualOrderByUserId(Integer userId);

    /**
     * 分页查询
     * @param map
     * @return
     */
    List<Map> findAnnualOrder(Map map);

    /**
     * 分页条目总数
     * @param map
     * @return
     */
    int findAnnualOrderCount(Map map);

}
