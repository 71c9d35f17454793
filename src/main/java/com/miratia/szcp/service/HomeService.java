/*
 * Statistics queries for the dashboard and agent reports. Each method takes a raw Map of filters
 * and returns Map rows or a single Map, so the key names are agreed between callers and the
 * implementation.
 */
package com.miratia.szcp.service;

import java.util.List;
import java.util.Map;

/**
 * Dashboard and agent statistics.
 */
public interface HomeService {

    Map homeCount(Map map);

    List<Map> selectOrderAndUser(Map map);

    Map orderTypeSum(Map map);

    List<Map> provinceRatio(Map map);

    List<Map> yearMonthCount(Map map);

    Map selectPhoneAdminHome(Map map);

    /**
     * List and count pairs take the same map: this one with findCountMoneyAndOrderByDeviceOnCount,
     * findAdminInfoByDeviceAndOrder with ...ByCount, and findTradeSummaryData with ...Count.
     */
    List<Map> findCountMoneyAndOrderByDevice(Map map);

    int findCountMoneyAndOrderByDeviceOnCount(Map map);

    Map findReportCount(Map map);

    Map findReportIncome(Map map);

    List<Map> findAdminInfoByDeviceAndOrder(Map map);

    int findAdminInfoByDeviceAndOrderByCount(Map map);

    List<Map> findTradeSummaryData(Map map);

    int findTradeSummaryDataCount(Map map);

    List<Map> findMonthlyCardSummaryData(Map map);

    List<Map> findAnnualCardSummaryData(Map map);

    List<Map> findDeviceSummaryData(Map map);

    /** Today's and this month's income (todayIncome, thisMonthIncome) for the map's roleId. */
    Map findAgentProfit(Map map);
}
