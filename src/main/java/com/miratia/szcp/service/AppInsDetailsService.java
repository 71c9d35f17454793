package com.miratia.szcp.service;

import com.miratia.szcp.entity.AppInsuranceDetails;

import java.util.List;
import java.util.Map;

/**
 * @description: 微信购买质保服务
 */
public interface AppInsDetailsService {

    /**
     * 购买质保服务
     * @param details
     * @return
     */
    int insert(AppInsuranceDetails details);

    /**
     * 更新质保购买记录
     * @param details
     * @return
     */
    int update(AppInsuranceDetails details);

    /**
     * 根据id查找购保记录
     * @param id
     * @return
     */
    AppInsuranceDetails findById(Integer id);

    /**
     * 根据交易编号查找信息
     * @param payCode
     * @return
     */
    AppInsuranceDetails findByPayCode(String payCode);


    /**
     * 根据条件查询
     * @param map
     * @return
     */
    List<AppInsuranceDetails> findList(Map map);

    /**
     * 分页查询
     * @param map
     * @return
     */
    List<Map> findPage(Map map);

    /**
     * 查询总数
     * @param map
     * @return
     */
    Integer findCount(Map map);
}
