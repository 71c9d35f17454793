package com.miratia.szcp.mapper;

import com.miratia.szcp.entity.PowerRecord;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 添加电量表Mapper
 *
 */
@Mapper
public interface TPowerRecordMapper {

    /**
     * 添加电量表
     * @param tPowerRecord
     */
    void insertPowerRecord(PowerRecord tPowerRecord);

    /**
     * 根据id(订单id)查询充电电量
     * @return
     */
    List<PowerRecord> findPowerRecordByCondition(Map map);

    /**
     * 查询最后一条订单上送时间
     * @param deviceCode
     * @return
     */
    String seleceLastSyTime(@Param("deviceCode") String deviceCode, @Param("prot") String prot);

    /**
     * 根据订单ID查询充电电量最大值
     * @param map
     * @return
     */
    int getOrderMaxPower(Map map);


}
