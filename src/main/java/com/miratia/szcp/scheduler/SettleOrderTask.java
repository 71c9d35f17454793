/*
 * Settles the previous month's charging orders once a month and splits each network dot's income
 * between agents and the platform. doSettle sums paid income per dot for every profit-sharing
 * agent and subtracts that month's electricity cost. It divides what remains by the agents'
 * interest rates, applies the platform share against the dot's remaining build-station cost, and
 * collects one MonthlySettlement per settled dot. Rate changes for agents whose build cost is paid
 * off are held until every dot is processed. Settlements are saved before doProfit credits the
 * summed agent profits.
 */
package com.miratia.szcp.scheduler;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.miratia.szcp.entity.CostBuildStation;
import com.miratia.szcp.entity.CostElectricity;
import com.miratia.szcp.entity.DbAdminUser;
import com.miratia.szcp.entity.MonthlySettlement;
import com.miratia.szcp.entity.NetworkDot;
import com.miratia.szcp.service.CostBuildStationService;
import com.miratia.szcp.service.CostElectricityService;
import com.miratia.szcp.service.DbAdminUserService;
import com.miratia.szcp.service.MonthlySettlementService;
import com.miratia.szcp.service.TNetworkDotService;
import com.miratia.szcp.service.TOrderInfoService;
import com.miratia.szcp.utils.DateUtil;
import com.miratia.szcp.utils.StringISNULLUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class SettleOrderTask {

    private static final Logger log = LoggerFactory.getLogger(SettleOrderTask.class);

    private final TOrderInfoService orderInfoService;

    private final TNetworkDotService networkDotService;

    private final DbAdminUserService adminUserService;

    private final CostBuildStationService costBuildStationService;

    private final CostElectricityService costElectricityService;

    private final MonthlySettlementService monthlySettlementService;

    @Autowired
    public SettleOrderTask(TOrderInfoService orderInfoService, TNetworkDotService networkDotService, DbAdminUserService adminUserService, CostBuildStationService costBuildStationService, CostElectricityService costElectricityService, MonthlySettlementService monthlySettlementService) {
        this.orderInfoService = orderInfoService;
        this.networkDotService = networkDotService;
        this.adminUserService = adminUserService;
        this.costBuildStationService = costBuildStationService;
        this.costElectricityService = costElectricityService;
        this.monthlySettlementService = monthlySettlementService;
    }

    /** 每月2号1点结算上个月的订单 */
    @Scheduled(cron = "0 0 1 2 * ?")
    public void doSettle() {
        log.error("开始对订单进行结算");
        long time = System.currentTimeMillis();
        // 获取所有分成代理商
        List<DbAdminUser> adminUserList = adminUserService.findByDistributeMode(2);
        // The calendar moves back one month and is set to day 1, which gives the start of the
        // previous month. Its actual maximum day (28 to 31) then gives the end, so the range
        // covers that whole month from 00:00:00 to 23:59:59.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -1);
        calendar.set(Calendar.DATE,1);
        // This is formatted before the day is changed. It keys the electricity cost lookup, the
        // deducted-amount update and every settlement record.
        String month = DateUtil.getStringDate(calendar.getTime(),"yyyy-MM");
        String createTimeStart = DateUtil.getStringDate(calendar.getTime(),"yyyy-MM-dd")+" 00:00:00";
        calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        String createTimeEnd = DateUtil.getStringDate(calendar.getTime(),"yyyy-MM-dd")+" 23:59:59";
        Map orderParamMap = new HashMap();
        orderParamMap.put("createTimeStart",createTimeStart);
        orderParamMap.put("createTimeEnd",createTimeEnd);
        // 计算上个月内所有网点收入
        Map<Integer, BigDecimal> networkDotIncomeMap = new HashMap<>();
        for (DbAdminUser adminUser : adminUserList) {
            // The same parameter map is reused for every agent, and only firstAgentId is
            // overwritten, so each query keeps the same month range.
            orderParamMap.put("firstAgentId",adminUser.getId());
            List<Map> orderList = orderInfoService.findOrderInfo(orderParamMap);
            for (Map map : orderList) {
                Integer orderType = StringISNULLUtil.mapToInteger(map.get("orderType"));
                Integer networkDotId = StringISNULLUtil.mapToInteger(map.get("networkDotId"));
                BigDecimal realityPayMoney = StringISNULLUtil.mapToBigDecimal(map.get("realityPayMoney"));
                // Orders of type 3 or 4 and orders with no paid amount are left out. The rest are
                // summed per dot, so paid amounts of 20 and 30.5 on one dot give 50.5.
                if (orderType != 3 && orderType != 4 && realityPayMoney != null) {
                    if (networkDotIncomeMap.containsKey(networkDotId)) {
                        networkDotIncomeMap.put(networkDotId,networkDotIncomeMap.get(networkDotId).add(realityPayMoney));
                    } else {
                        networkDotIncomeMap.put(networkDotId,realityPayMoney);
                    }
                }
            }
        }

        // 获取所有网点建站成本
        List<CostBuildStation> costBuildStationList = costBuildStationService.list(new QueryWrapper<CostBuildStation>().lambda().eq(CostBuildStation::getIsDelete,0));
        // toMap throws on a duplicate network dot id or a null surplus cost, which ends the run
        // before any settlement is saved.
        Map<Integer, BigDecimal> costBuildStationMap = costBuildStationList.stream()
                .collect(Collectors.toMap(CostBuildStation::getNetworkDotId, CostBuildStation::getSurplusCost));

        // 获取所有网点上个月的电费成本
        List<CostElectricity> costElectricityList = costElectricityService.findByMonth(month);
        // The same toMap rule applies here, so each dot needs exactly one electricity record for
        // the month.
        Map<Integer, BigDecimal> costElectricityMap = costElectricityList.stream()
                .collect(Collectors.toMap(CostElectricity::getNetworkDotId, CostElectricity::getCost));

        List<MonthlySettlement> monthlySettlementList = new ArrayList<>();
        // First agents whose rate drops to 0.5; saved after every dot is settled.
        List<Integer> paidOffAgentIds = new ArrayList<>();
        for (Integer networkDotId : networkDotIncomeMap.keySet()) {
            NetworkDot networkDot = networkDotService.findNetworkDotInfoById(networkDotId);
            BigDecimal income = networkDotIncomeMap.get(networkDotId);
            // 电费成本
            BigDecimal electricFee = costElectricityMap.get(networkDotId);
            // A dot with no electricity record for the month gets no settlement row and no profit,
            // and its income is left out of this run.
            if (!costElectricityMap.containsKey(networkDotId)) {
                log.error("站点{}未设置{}的电费成本，请设置！！！",networkDotId,month);
                continue;
            }
            MonthlySettlement monthlySettlement = new MonthlySettlement(networkDotId,month,income);
            // The deducted electricity is the smaller of income and fee, so income 80 against a
            // fee of 100 deducts 80. It is written back to the cost record even when no surplus
            // remains.
            monthlySettlement.setDeductedElectricity(BigDecimal.valueOf(Math.min(income.doubleValue(),electricFee.doubleValue())));
            costElectricityService.updateDeductedAmount(networkDotId,month,monthlySettlement.getDeductedElectricity());
            BigDecimal surplus = income.subtract(electricFee);
            // When income does not exceed the fee, the record is kept without agent ids, so
            // doProfit passes over it.
            if (surplus.compareTo(BigDecimal.ZERO)<=0) {
                log.error("站点{}收入({})小于或等于电费({})，无法分成",networkDotId,income,electricFee);
                monthlySettlementList.add(monthlySettlement);
                continue;
            }
            log.info("站点{}收入({})扣除电费({})剩余{}",networkDotId,income,electricFee,surplus);
            DbAdminUser adminUser = adminUserService.findAdminUserById(networkDot.getAdminId());
            DbAdminUser firstAgent = null;
            DbAdminUser secondAgent = null;
            BigDecimal firstAgentProfit = BigDecimal.ZERO;
            BigDecimal secondAgentProfit = BigDecimal.ZERO;
            BigDecimal adminProfit;

            if (adminUser.getRoleId() == 3) { // 一级代理商分成
                // Profit is truncated to three decimals and the platform keeps the remainder. For
                // example, a surplus of 100.01 at rate 0.35 gives 35.0035, cut to 35.003, leaving
                // 65.007.
                firstAgent = adminUser;
                // 一级代理商分润
                firstAgentProfit = surplus.multiply(new BigDecimal(String.valueOf(adminUser.getInterestRate()))).setScale(3, RoundingMode.DOWN);
                // 平台分润
                adminProfit = surplus.subtract(firstAgentProfit);
            } else if (adminUser.getRoleId() == 4) { // 二级代理商分成
                secondAgent = adminUser;
                secondAgentProfit = surplus.multiply(new BigDecimal(String.valueOf(adminUser.getInterestRate()))).setScale(3, RoundingMode.DOWN);

                // The second-level agent's parent is taken as the first-level agent.
                firstAgent = adminUserService.findAdminUserById(adminUser.getParentId());
                // The first agent's rate covers both agents, so the second agent's share comes out
                // of it. A surplus of 1000 with rates 0.2 and 0.5 gives 200 to the second agent,
                // 500 − 200 = 300 to the first, and 500 to the platform.
                firstAgentProfit = surplus.multiply(new BigDecimal(String.valueOf(firstAgent.getInterestRate()))).setScale(3, RoundingMode.DOWN).subtract(secondAgentProfit);
                adminProfit = surplus.subtract(firstAgentProfit).subtract(secondAgentProfit);
            } else {
                // For any other role the record is kept without agents, so no profit is credited.
                log.error("运营商{}非一二级代理商，不能参与分成",adminUser.getId());
                monthlySettlementList.add(monthlySettlement);
                continue;
            }

            log.info("站点{}一级代理商分润：{}，二级代理商分润：{}，平台分润：{}",networkDotId,firstAgentProfit,secondAgentProfit,adminProfit);

            // For a role 3 owner secondAgentId stays null, and doProfit uses that to skip the
            // second share.
            monthlySettlement.setFirstAgentId(firstAgent.getId());
            if (secondAgent != null)
                monthlySettlement.setSecondAgentId(secondAgent.getId());
            monthlySettlement.setAdminProfit(adminProfit);
            monthlySettlement.setFirstAgentProfit(firstAgentProfit);
            monthlySettlement.setSecondAgentProfit(secondAgentProfit);

            BigDecimal surplusBuildStationCost = costBuildStationMap.get(networkDotId);

            // A dot with no undeleted build-cost record counts as fully paid off and deducts
            // nothing.
            if (surplusBuildStationCost == null) {
                surplusBuildStationCost = BigDecimal.ZERO;
            }
            log.info("站点{}剩余未抵扣建站成本：{}",networkDotId,surplusBuildStationCost);

            if (surplusBuildStationCost.compareTo(BigDecimal.ZERO) > 0) { //有剩余建站成本
                // A platform profit of 500 against a remaining cost of 800 deducts all 500.
                // Against a remaining cost of 300 it deducts 300 and marks the first agent as paid
                // off.
                if (adminProfit.compareTo(surplusBuildStationCost)<0) {
                    // 平台分成 < 站点剩余建站成本，平台分成全部用于抵扣建站成本
                    monthlySettlement.setDeductedBuilding(adminProfit);
                    costBuildStationService.addDeductedAmount(networkDotId,adminProfit);
                } else {
                    // 平台分成 >= 站点剩余建站成本，抵扣剩余建站成本，并修改一级代理商分润比例为0.5
                    monthlySettlement.setDeductedBuilding(surplusBuildStationCost);
                    costBuildStationService.addDeductedAmount(networkDotId,surplusBuildStationCost);
                    // The new rate takes effect in later settlements; this month's profit is
                    // already computed, and the agent's other dots this month keep the old rate.
                    paidOffAgentIds.add(firstAgent.getId());
                }
            }
            monthlySettlementList.add(monthlySettlement);
        }
        // Each listed agent gets a partial update carrying only the id and rate 0.5. An agent
        // listed for several dots is updated once per dot with the same value.
        for (Integer agentId : paidOffAgentIds) {
            DbAdminUser firstAgent = new DbAdminUser();
            firstAgent.setId(agentId);
            firstAgent.setInterestRate(0.5f);
            adminUserService.updateAdminUser(firstAgent);
        }
        // Every collected record is saved, whether or not it was shared, before any agent income
        // is credited.
        monthlySettlementService.saveBatch(monthlySettlementList);
        doProfit(monthlySettlementList);
        log.error("对订单进行结算完成，耗时："+(System.currentTimeMillis()-time));

    }

    /**
     * This sums each agent's profit across all dots, both as first and as second agent, so each
     * agent gets one update, added in the database to what the agent holds at that moment.
     */
    private void doProfit(List<MonthlySettlement> monthlySettlementList) {
        // This maps agent id to the agent's running total of profit.
        Map<Integer,BigDecimal> agentIncome = new HashMap<>();
        for (MonthlySettlement entity : monthlySettlementList) {
            // 未参与分成的结算记录没有代理商
            if (entity.getFirstAgentId() == null) {
                continue;
            }
            if (agentIncome.containsKey(entity.getFirstAgentId())) {
                BigDecimal income = agentIncome.get(entity.getFirstAgentId()).add(entity.getFirstAgentProfit());
                agentIncome.put(entity.getFirstAgentId(),income);
            } else {
                agentIncome.put(entity.getFirstAgentId(),entity.getFirstAgentProfit());
            }

            if (entity.getSecondAgentId() != null) {
                if (agentIncome.containsKey(entity.getSecondAgentId())) {
                    BigDecimal income = agentIncome.get(entity.getSecondAgentId()).add(entity.getSecondAgentProfit());
                    agentIncome.put(entity.getSecondAgentId(),income);
                } else {
                    agentIncome.put(entity.getSecondAgentId(),entity.getSecondAgentProfit());
                }
            }
        }

        // addIncome is called once per agent, even when that agent's summed profit is zero.
        for (Integer adminId : agentIncome.keySet()) {
            adminUserService.addIncome(adminId, agentIncome.get(adminId));
        }
    }


}
