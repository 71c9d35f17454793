/*
 * Discount-recharge service in which each method hands its argument to the mapper and returns the
 * mapper's result unchanged. findPage and findCount take the same filter map, so one map yields a
 * page and its total.
 */
package com.miratia.szcp.service.impl;

import com.miratia.szcp.entity.AppDiscountRecharge;
import com.miratia.szcp.mapper.AppDiscountRechargeMapper;
import com.miratia.szcp.service.AppDiscountRechargeService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
*@Description:优惠充值
*/
@Service
public class AppDiscountRechargeServiceImpl implements AppDiscountRechargeService {

    @Autowired
    private AppDiscountRechargeMapper mapper;

    @Override
    public AppDiscountRecharge findById(Integer id) {
        return this.mapper.findById(id);
    }

    @Override
    public List<Map> findPage(Map map) {
        return this.mapper.findPage(map);
    }

    @Override
    public int findCount(Map map) {
        return this.mapper.findCount(map);
    }

    @Override
    public int insert(AppDiscountRecharge appDiscountRecharge) {
        return this.mapper.insert(appDiscountRecharge);
    }

    /**
     * Unlike insert, update takes a map of values rather than the entity.
     */
    @Override
    public int update(Map map) {
        return this.mapper.update(map);
    }
}
