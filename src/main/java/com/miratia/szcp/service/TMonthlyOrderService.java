package com.miratia.szcp.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.miratia.szcp.entity.TMonthlyOrder;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * 用户包月服务表 服务类
 * </p>
 *
 */
public interface TMonthlyOrderService extends IService<TMonthlyOrder> {


    /**
     * 查询当前正在使用的包月记录
     * @param userId
     * @return
     */
    List<TMonthlyOrder> getMonthlyOrderByUserId(Integer userId);

    /**
     * 添加包月续费
     * @param contentId
     * @param userId
     * @return
     */
    int addMonthlyOrder(Integer contentId, Integer userId);


    /**
     * 查询
     * @param map
     * @return
     */

    List<Map> findMonthlyOrder(Map map);

    /**
     * 总数
     * @param map
     * @return
     */
    int findMonthlyOrderCount(Map map);
}
