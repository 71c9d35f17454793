package com.miratia.szcp.mapper;

import com.miratia.szcp.entity.DevicePrice;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;

/**
 * <p>
 * 设备电价配置表 Mapper 接口
 * </p>
 *
 */
@Mapper
public interface TPriceContentMapper {
    /**
     * 根据电价类型和条件查询设备电价
     * @param map
     * @return
     */
    List<DevicePrice> findPriceContentByType(Map map);

    /**
     * 根据条件查询设备电价总数
     * @param map
     * @return
     */
    int findDevicePriceCount(Map map);

    /**
     * 批量添加电价时间段表
     * @param devicePriceConfig
     * @return
     */
    int batchAddPriceContent(List devicePriceConfig);

    /**
     * 添加电价设备电价配置
     * @param map
     * @return
     */
    int addDevicePrice(Map map);

    /**
     * 修改设备电价配置
     * @param map
     * @return
     */
    int updateDevicePrice(List<Map> map);
    /**
     * 修改电价时间段表
     * @param map
     * @return
     */
    int updatePriceContent(Map map);

    /**
     * Removes every row of the price time-slot table that belongs to the scheme and returns the rows
     * deleted, so 0 means the scheme had none. Unlike deleteDevicePrice it takes a bare id, not a filter map.
     */
    int deletePriceContent(Integer devicePriceId);
    /**
     * 删除设备电价配置
     * @param map
     * @return
     */
    int deleteDevicePrice(Map map);
    /**
     * 根据电价名称查询设备电价
     * @param feeName
     * @return
     */
    Map findDevicePriceByFeeName(String feeName);

    /**
     * 根据ID查询设备电价
     * @param id
     * @return
     */
    Map findDevicePriceById(Integer id);
    /**
     * 根据电价类型查询设备电价
     * @param map
     * @return
     */
    List<Map> findDevicePriceByPriceType(Map map);

}
