/*
 * Declares MyBatis queries for CarPriceScheme records: a filtered list and its total count, each
 * taking a parameter map.
 */
package com.miratia.szcp.mapper;

import com.miratia.szcp.entity.CarPriceScheme;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface CarPrieSchemeMapper {
    /**
     * 查询离线方案
     * @return
     */
    public List<CarPriceScheme> findSchemes(Map map);

    /**
     * 查询离线方案总数
     * @param map
     * @return
     */
    public Integer findPrieSchemeCount(Map map);


}
