package com.miratia.szcp.service;

import com.miratia.szcp.entity.CarPriceScheme;

import java.util.List;
import java.util.Map;

/**
 *  汽车端资费方案设置接口
 */
public interface CarPriceSchemeService {

    /**
     * 查询方案列表
     * @param map 参数 可有可无
     * @return List<CarPriceScheme>
     */
    List<CarPriceScheme> findSchemes(Map map);

    /**
     * 查询方案总数
     * @param map 参数 可有可无
     * @return Integer
     */
    Integer findPrieSchemeCount(Map map);



}
