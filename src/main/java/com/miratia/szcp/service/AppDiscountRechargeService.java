package com.miratia.szcp.service;

import com.miratia.szcp.entity.AppDiscountRecharge;

import java.util.List;
import java.util.Map;

/**
 *  小程序充值优惠设置接口
 */
public interface AppDiscountRechargeService {

    /**
     * 分页条件查询
     * @param map
     * @return
     */
    List<Map> findPage(Map map);

    /**
     * 分页总数
     * @param map
     * @return
     */
    int findCount(Map map);
    /**
     * 主键查找
     * @param id
     * @return
     */

    AppDiscountRecharge findById(Integer id);

    /**
     * 新增信息
     *
     * @param appDiscountRecharge
     * @return
     */
    int insert(AppDiscountRecharge appDiscountRecharge);

    /**
     * 更改信息
     *
     * @param map
     * @return
     */
    int update(Map map);



}
