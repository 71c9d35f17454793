package com.miratia.szcp.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.miratia.szcp.entity.NetworkDot;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 网点表 Mapper 接口
 * </p>
 *
 */
@Mapper
public interface TNetworkDotMapper extends BaseMapper<NetworkDot> {
    /**
     * 获取所有网点信息
     * @param map
     * @return
     */
    List<Map> findNetworkDotInfo(Map map);

    /**
     * 公众号通过网点id查询网点信息
     * @param map
     * @return
     */
    List<Map> findNetworkDotInfoGzh(Map map);

    /**
     * 获取网点信息总数
     * @param map
     * @return
     */
    int findNetworkDotCount(Map map);

    /**
     * 添加网点信息
     * @param map
     * @return
     */
    int addNetworkDot(Map map);

    /**
     * 修改网点信息
     * @param map
     * @return
     */
    int updateNetworkDot(Map map);

    /**
     * 修改网点包月信息
     * @param map
     * @return
     */
    int updateNetworkDotMonthlyInfo(Map map);

    /**
     * 修改年度预算id
     * @param id
     * @param annualPlanId
     * @return
     */
    int updateAnnualPlanId(@Param("id")Integer id,@Param("annualPlanId") Integer annualPlanId);

    /**
     * 删除网点信息
     * @param id
     * @return
     */
    int deleteNetworkDot(Integer id);

    /**
     * 根据经纬度查询网点信息(城市信息根据关键字查询)
     * @param longitude
     * @param latitude
     * @param searchContent 搜索内容
     * @return
     */
    List<NetworkDot> findNetWorkDotApp(@Param("longitude") String longitude,@Param("latitude") String latitude,@Param("searchContent") String searchContent);

    /**
     * 根据ID查询网点设备信息
     * @param id
     * @return
     */
    List<Map> findDeviceByNetWorkId(@Param("id") Integer id);
    /**
     * 根据ID查询网点信息
     * @param id
     * @return
     */
    NetworkDot findNetworkDotInfoById(Integer id);
}
