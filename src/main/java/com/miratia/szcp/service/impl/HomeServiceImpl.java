/*
 * Dashboard and report service whose methods pass the filter map straight to the mapper and return
 * its rows or a single summary map. The one method with logic of its own, findAgentProfit, picks a
 * mapper query from the caller's role id.
 */
package com.miratia.szcp.service.impl;

import com.miratia.szcp.mapper.HomeMapper;
import com.miratia.szcp.service.HomeService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class HomeServiceImpl implements HomeService {

    @Autowired
    private HomeMapper homeMapper;

    @Override
    public Map homeCount(Map map) {
        return this.homeMapper.homeCount(map);
    }

    @Override
    public List<Map> selectOrderAndUser(Map map) {
        return this.homeMapper.selectOrderAndUser(map);
    }

    @Override
    public Map orderTypeSum(Map map) {
        return this.homeMapper.orderTypeSum(map);
    }

    @Override
    public List<Map> provinceRatio(Map map) {
        return this.homeMapper.provinceRatio(map);
    }

    @Override
    public List<Map> yearMonthCount(Map map) {
        return this.homeMapper.yearMonthCount(map);
    }

    @Override
    public Map selectPhoneAdminHome(Map map) {
        return this.homeMapper.selectPhoneAdminHome(map);
    }
    /**
     * This list and its count, findCountMoneyAndOrderByDeviceOnCount, take the same map, so one
     * filter gives a page and its total.
     */
    @Override
    public List<Map> findCountMoneyAndOrderByDevice(Map map) {
        return this.homeMapper.findCountMoneyAndOrderByDevice(map);
    }

    @Override
    public int findCountMoneyAndOrderByDeviceOnCount(Map map) {
        return this.homeMapper.findCountMoneyAndOrderByDeviceOnCount(map);
    }

    @Override
    public Map findReportCount(Map map) {
        return this.homeMapper.findReportCount(map);
    }

    @Override
    public Map findReportIncome(Map map) {
        return this.homeMapper.findReportIncome(map);
    }

    @Override
    public List<Map> findAdminInfoByDeviceAndOrder(Map map) {
        return this.homeMapper.findAdminInfoByDeviceAndOrder(map);
    }

    @Override
    public int findAdminInfoByDeviceAndOrderByCount(Map map) {
        return this.homeMapper.findAdminInfoByDeviceAndOrderByCount(map);
    }

    @Override
    public List<Map> findTradeSummaryData(Map map) {
        return this.homeMapper.findTradeSummaryData(map);
    }

    @Override
    public int findTradeSummaryDataCount(Map map) {
        return 0;
    }

    @Override
    public List<Map> findMonthlyCardSummaryData(Map map) {
        return this.homeMapper.findMonthlyCardSummaryData(map);
    }

    @Override
    public List<Map> findAnnualCardSummaryData(Map map) {
        return this.homeMapper.findAnnualCardSummaryData(map);
    }

    @Override
    public List<Map> findDeviceSummaryData(Map map) {
        return this.homeMapper.findDeviceSummaryData(map);
    }

    @Override
    public Map findAgentProfit(Map map) {
        // roleId must be an Integer in the map because it is unboxed for the comparisons. A
        // missing key throws NullPointerException, and another numeric type throws
        // ClassCastException.
        Integer roleId = (Integer) map.get("roleId");
        // Roles 1 and 2 share one query, while 3, 4 and 5 each have their own; for example, roleId
        // 4 reads findSecondAgentProfit.
        if (roleId==1 ||roleId==2){
            return this.homeMapper.findAdminProfit(map);
        }else if (roleId == 3){
            return this.homeMapper.findFirstAgentProfit(map);
        }else if (roleId == 4){
            return this.homeMapper.findSecondAgentProfit(map);
        }else if (roleId == 5){
            return this.homeMapper.findThirdAgentProfit(map);
        }else {
            // Any other role id, such as 0 or 6, gets null rather than an empty map, so callers
            // must check for null.
            return null;
        }
    }
}
