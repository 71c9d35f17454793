package com.miratia.szcp.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.miratia.szcp.entity.TMonthlyGive;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * 包月赠送表 服务类
 * </p>
 *
 */
public interface TMonthlyGiveService extends IService<TMonthlyGive> {


    /**
     * 查询用户包月赠送记录
     * @param userId
     * @return
     */
    TMonthlyGive getByUserId(Integer userId);

    /**
     * 查询有效的赠送
     * @param isEffective
     * @return
     */
    List<TMonthlyGive> findByIsEffective(Integer isEffective);

    /**
     * 分页查询
     * @param map
     * @return
     */
    List<Map> findList(Map map);

    /**
     * 分页查询总数
     * @param map
     * @return
     */
    int findCount(Map map);

    /**
     * 添加记录
     * @param monthlyGive
     * @return
     */
    int add(TMonthlyGive monthlyGive);

    /**
     * 修改
     * @param id
     * @return
     */
    int updateIsEffective(Integer id);

}
