package com.miratia.szcp.mapper;

import com.miratia.szcp.entity.AppPayDetails;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface AppPayDetailsMapper {
    /**
     * 向库中添加订单数据
     * @param record
     * @return
     */
    public int insertAppPayDetails(AppPayDetails record);

    /**
     * Returns void, so an update that matches no row goes unnoticed by the caller.
     */
    public void updateAppPayDetails(AppPayDetails record);
    
    /**
     * 通过payCode查询
     * @return
     */
    public AppPayDetails findAppPayDetailsByPayCode(@Param("payCode") String payCode);

    /**
     * 通过订单号查询订单信息列表 -- 只适用于appPay的sql
     * @param map
     * @return
     */
    public List<AppPayDetails> findPayDetailsList(Map map);

    /**
     * 通过订单号查询订单信息列表 -- 只适用于admin的sql
     * @param map
     * @return
     */
    public List<Map> findPayDetails(Map map);

   /**
    * 通过订单号查询订单信息总数
    * @param map
    * @return
    */
    public Integer findPayDetailsCount(Map map);

    public int deletePayDetails(String payCode);
}
