package com.miratia.szcp.service;

import com.miratia.szcp.entity.InsuranceCharge;

import java.util.List;
import java.util.Map;

/**
 *  质保服务设置接口类
 */
public interface InsuranceChargeService {

    /**
     * 根据id查找购保信息
     * @param id
     * @return
     */
    InsuranceCharge getById(Integer id);

    /**
     * 根据类型查找购保信息
     * @param type
     * @return
     */
    List<InsuranceCharge> findByType(Integer type);

    /**
     * 根据条件查询购保设置信息
     * @param map
     * @return
     */
    List<Map> findList(Map map);

    /**
     * 查询数据总数
     * @param map
     * @return
     */
    int findCount(Map map);

    /**
     * 添加质保设置项
     * @param charge
     * @return
     */
    int insert(InsuranceCharge charge);

    /**
     * 质保设置项更新操作
     * @param map
     * @return
     */
    int update(Map map);
}
