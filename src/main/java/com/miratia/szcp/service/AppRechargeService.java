package com.miratia.szcp.service;

import com.miratia.szcp.entity.AppRecharge;

import java.util.List;
import java.util.Map;

/**
 *  小程序充值金额设置接口
 */
public interface AppRechargeService {

    /**
     * 查询appRecharge表
     * @param map
     * @return
     */
    List<AppRecharge> findAppRechargeToApp(Map map);

    /**
     * 查询列表
     * @param map
     * @return
     */
    List<Map> findRechargeList(Map map);

    /**
     * 查询总数
     * @param map
     * @return
     */
    int findRechargeCount(Map map);

    /**
     * 新增信息
     * @param appRecharge
     * @return
     */
    int insertAppRecharge(AppRecharge appRecharge);

    /**
     * 更新信息
     * @param map
     * @return
     */
    int updateAppRecharge(Map map);

}
