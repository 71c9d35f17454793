package com.miratia.szcp.mapper;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;

/**
 * findDeviceFeeBackCount takes the same map as findDeviceFeeBack. updateFeeback and addFeeback
 * read every value from map keys.
 */
@Mapper
public interface TDeviceFeeBackMapper {
    /**
     * 通过订单号是否存在反馈
     * @param map
     * @return
     */
    public List<Map> findDeviceFeeBack(Map map);

    /**
     * 通过订单号是否存在反馈-总数
     * @param map
     * @return
     */
    public int findDeviceFeeBackCount(Map map);

    /**
     * 修改设备反馈表
     * @param map
     * @return
     */
    public int updateFeeback(Map map);

    /**
     * 插入设备反馈表
     * @param map
     * @return
     */
    public int addFeeback(Map map);
}
