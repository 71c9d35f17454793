/*
 * Price-scheme service that hands its filter map to the mapper for both the scheme list and its
 * count, so one map serves for a page and its total.
 */
package com.miratia.szcp.service.impl;

import com.miratia.szcp.entity.CarPriceScheme;
import com.miratia.szcp.mapper.CarPrieSchemeMapper;
import com.miratia.szcp.service.CarPriceSchemeService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CarPrieSchemeServiceimpl implements CarPriceSchemeService {

    @Autowired
    private CarPrieSchemeMapper carPrieSchemeMapper;

    @Override
    public List<CarPriceScheme> findSchemes(Map map) {
        return this.carPrieSchemeMapper.findSchemes(map);
    }

    @Override
    public Integer findPrieSchemeCount(Map map) {
        return this.carPrieSchemeMapper.findPrieSchemeCount(map);
    }
}
