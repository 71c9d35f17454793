/*
 * Recharge service that delegates to its mapper. The only method with logic of its own is the
 * app-facing lookup, which drops entries that are not valid.
 */
package com.miratia.szcp.service.impl;

import com.miratia.szcp.entity.AppRecharge;
import com.miratia.szcp.mapper.AppRechargeMapper;
import com.miratia.szcp.service.AppRechargeService;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 充值
 */
@Service
public class AppRechargeServiceImpl implements AppRechargeService {

    @Autowired
    public AppRechargeMapper appRechargeMapper;

    @Override
    public List<AppRecharge> findAppRechargeToApp(Map map) {
        List<AppRecharge> list =this.appRechargeMapper.findAppRechargeToApp(map);
        // Keeps only rows whose isValid returns true, in the mapper's order. For example, if the
        // mapper returns three rows and one is not valid, the caller gets two.
        return list.stream().filter(AppRecharge:: isValid)
                .collect(Collectors.toList());
    }

    @Override
    public List<Map> findRechargeList(Map map) {
        return this.appRechargeMapper.findRechargeList(map);
    }

    @Override
    public int findRechargeCount(Map map) {
        return this.appRechargeMapper.findRechargeCount(map);
    }

    @Override
    public int insertAppRecharge(AppRecharge appRecharge) {
        return this.appRechargeMapper.insertAppRecharge(appRecharge);
    }

    @Override
    public int updateAppRecharge(Map map) {
        return this.appRechargeMapper.updateAppRecharge(map);
    }
}
