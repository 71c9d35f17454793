package com.miratia.szcp.service;

import com.miratia.szcp.entity.AppPayDetails;

import java.util.List;
import java.util.Map;

/**
 * findPayDetails is overloaded. The String form returns one record by order number, and the Map
 * form returns a list of maps that carry user data. updateAppPayDetails returns nothing.
 */
public interface AppPayDetailsService {
    /**
     * @description 操作app付款记录
     * @param appPayDetails
     * @return
     */
    int addAppPayDetails(AppPayDetails appPayDetails);

    /**
     * @description 更新app付款记录
     * @param appPayDetails
     * @return
     */
    void updateAppPayDetails(AppPayDetails appPayDetails);

    /**
     * @description 获取付款明细
     * @param orderNo
     * @return
     */
    AppPayDetails findPayDetails(String orderNo);

    /**
     * @description 根据条件查询app付款记录
     * @param map
     * @return
     */
    List<AppPayDetails> findPayDetailsList(Map map);

    /**
     * @description 根据条件查询app付款记录(附加用户信息)
     * @param map
     * @return
     */
    List<Map> findPayDetails(Map map);

    /**
     * @description 根据条件查询app付款记录(附加用户信息)的总数
     * @param map
     * @return
     */
    Integer findPayDetailsCount(Map map);

    int deletePayDetails(String payCode);
}
