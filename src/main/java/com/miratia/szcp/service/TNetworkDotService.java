package com.miratia.szcp.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.miratia.szcp.entity.NetworkDot;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * 网点信息 服务类
 * </p>
 *
 */
public interface TNetworkDotService extends IService<NetworkDot> {

    /**
     * Pass the same filter map to findNetworkDotCount so the total matches this page.
     */
    List<Map> findNetworkDotInfo(Map map);


    /**
     * A separate query from findNetworkDotInfo that takes the same kind of map.
     */
    List<Map> findNetworkDotInfoGzh(Map map);


    int findNetworkDotCount(Map map);


    int addNetworkDot(Map map);


    int updateNetWorkDot(Map map);


    /**
     * 更新网点包月配置
     * @param map
     * @return
     */
    int updateNetworkDotMonthlyInfo(Map map);


    /**
     * 更新网点年度卡配置
     * @param networkDotId
     * @param annualPlanId
     * @return
     */
    int updateAnnualPlanId(Integer networkDotId, Integer annualPlanId);

    int deleteNetWorkDot(Integer netWorkDotId);


    /**
     * Network dots for the app, by position and search text.
     */
    List<NetworkDot> findNetWorkDotApp(String longitude, String latitude,String searchContent);


    /**
     * 根据网点id查询设备
     * @param networkDotId
     * @return
     */
    List<Map> findDeviceByNetWorkId(Integer networkDotId);


    NetworkDot findNetworkDotInfoById(Integer id);


    /**
     * 所有网点
     * @return
     */
     List<NetworkDot> findAll();
}
