/*
 * Two scheduled jobs stop charging orders. Every ten minutes finishOrder prices each ongoing
 * electricity-billed order and stops it when the user's or card's balance, minus insurance and the
 * fee, would not stay above MIN_BALANCE. Every thirty minutes finishAnnualOrder stops annual-plan
 * orders whose power reaches what is left of the plan's daily allowance. Both mark the order
 * stopped, then send a port-close frame through closePort. Devices, device info and annual plans
 * are cached in maps for the life of the bean, so later changes to them are not seen by these
 * jobs.
 */
package com.miratia.szcp.scheduler;

import com.alibaba.druid.support.json.JSONUtils;
import com.miratia.szcp.entity.Device;
import com.miratia.szcp.entity.TAnnualPlan;
import com.miratia.szcp.entity.TAppUser;
import com.miratia.szcp.entityVo.TOrderInfoVo;
import com.miratia.szcp.mapper.TCardMapper;
import com.miratia.szcp.service.SharingConfigService;
import com.miratia.szcp.service.TAnnualService;
import com.miratia.szcp.service.TAppUserService;
import com.miratia.szcp.service.TDeviceService;
import com.miratia.szcp.service.TMonthlyService;
import com.miratia.szcp.service.TOrderInfoService;
import com.miratia.szcp.service.device.MessageService;
import com.miratia.szcp.service.device.PriceSumService;
import com.miratia.szcp.utils.CrcTest;
import com.miratia.szcp.utils.DateUtil;
import com.miratia.szcp.utils.HexUtils;
import com.miratia.szcp.utils.StringISNULLUtil;
import com.miratia.szcp.websocket.WebSocketServer;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * @Description: 结束余额不足或包年每日度数已用完的订单
 */
@Component
public class CloseOrderTask {

    private static final Logger log = LogManager.getLogger(CloseOrderTask.class);

    private final TOrderInfoService orderInfoService;
    private final TDeviceService deviceService;
    private final TAppUserService userService;
    private final TCardMapper cardMapper;
    private final PriceSumService priceSumService;
    private final SharingConfigService configService;
    private final MessageService messageService;
    private final TAnnualService annualService;
    private final TMonthlyService monthlyService;

    // 设备缓存
    private final Map<String, Device> deviceMap = new HashMap<>();
    /**
     * Keyed by device id and filled only in finishAnnualOrder; computeIfAbsent stores nothing when
     * the lookup returns null, so a missing device is looked up again on each run.
     */
    private final Map<Integer, Map> deviceInfoMap = new HashMap<>();

    // 包年方案缓存
    private final Map<Integer, TAnnualPlan> annualPlanMap = new HashMap<>();

    /**
     * All collaborators are injected through the constructor, so every service field is final.
     */
    @Autowired
    public CloseOrderTask(TOrderInfoService orderInfoService,
                          TDeviceService deviceService,
                          TAppUserService userService,
                          TCardMapper cardMapper,
                          PriceSumService priceSumService,
                          SharingConfigService configService,
                          MessageService messageService,
                          TAnnualService annualService,
                          TMonthlyService monthlyService) {
        this.orderInfoService = orderInfoService;
        this.deviceService = deviceService;
        this.userService = userService;
        this.cardMapper = cardMapper;
        this.priceSumService = priceSumService;
        this.configService = configService;
        this.messageService = messageService;
        this.annualService = annualService;
        this.monthlyService = monthlyService;
    }

    /**
     * 本方法每隔10分钟执行一次
     */
    @Scheduled(cron = "0 */10 * * * ?")
    public void finishOrder() {
        // 获取最低允许的余额
        String minBalance = configService.getGlobalConfig("MIN_BALANCE");
        // 获取所有按电量计费的进行中订单
        List<TOrderInfoVo> orders = orderInfoService.findOngoingOrderChargeByElectric();

        // Each order has its own try, so one failing order is logged and the loop goes on to the
        // next.
        for (TOrderInfoVo orderInfo : orders) {
            // Skips orders with no power value and orders that findOngoingOrderCount no longer
            // reports as ongoing.
            if (!StringUtils.isEmpty(orderInfo.getPower()) && orderInfoService.findOngoingOrderCount(orderInfo.getOrderCode()) != 0) {
                try {
                    // 计算充电时间
                    long min = DateUtil.getDatePoor(orderInfo.getStartTime(), new Date());
                    // 获取该订单最大充电中的功率
                    int power = priceSumService.getMaxPower(orderInfo);

                    // Cached by device code; the first lookup result is reused on every later run
                    // until the bean is recreated.
                    Device device = deviceMap.computeIfAbsent(
                            orderInfo.getDeviceCode(),
                            k -> deviceService.findDeviceByDeviceCode(orderInfo.getDeviceCode())
                    );
                    // 计算充电费用
                    double money = priceSumService.priceSumByElectric(orderInfo, device, min, power);

                    // A fee of zero or less leaves the order running without reading any balance.
                    if (money > 0) {
                        double cash = 0.0;
                        // 余额需减去保险费
                        // 判断是用户订单还是卡订单, 获取余额
                        if (orderInfo.getOrderType() != 0) {
                            //通过userId查找当前用户及其金额
                            TAppUser user = userService.findAppUserById(orderInfo.getUserId());
                            // A null user throws here and the order is skipped by the catch below.
                            cash = user.getCash();
                        } else {
                            // Order type 0 means a card order, whose balance is read from the
                            // card's cardCash column.
                            Map cardMap = cardMapper.findCardByCardNo(orderInfo.getCardNo());
                            cash = StringISNULLUtil.mapToDouble(cardMap.get("cardCash"));
                        }

                        // Uses BigDecimal to avoid double rounding, e.g. cash 10.00 minus
                        // insurance 0.50 minus fee 9.00 leaves 0.50, which equals a minimum of 0.5
                        // and stops the order; a null or non-numeric MIN_BALANCE throws here and
                        // is caught.
                        if (BigDecimal.valueOf(cash)
                                .subtract(BigDecimal.valueOf(orderInfo.getInsuranceFee()))
                                .subtract(BigDecimal.valueOf(money))
                                .compareTo(new BigDecimal(minBalance)) <= 0) {
                            log.error("用户({})余额{}扣除订单({})费用{}小于或等于最低余额{}，结束订单", orderInfo.getUserId(), cash,
                                    orderInfo.getOrderCode(), money, minBalance);

                            String stopReason = String.format("余额不足，余额：%f, 订单费用：%f, 最低余额：%s",
                                    cash, money, minBalance);
                            // Marks the order stopped with type 15 before sending the close
                            // command, so the order stays stopped even if closePort fails.
                            orderInfoService.updateStopType(orderInfo.getId(), 15, stopReason);
                            closePort(orderInfo.getDeviceCode(), orderInfo.getDevicePort(), "AF");
                        }
                    }
                } catch (Exception e) {
                    // Catches failures from pricing, balance lookups and the stop update for this
                    // order only.
                    log.error("结束订单" + orderInfo.getOrderCode() + "报错：" + e.getMessage(), e);
                }
            }
        }
    }

    /**
     * 每30分钟结束当天度数已用完的包年订单
     */
    @Scheduled(cron = "0 */30 * * * ?")
    public void finishAnnualOrder() {
        // Orders of type 4 with status 1 are the ongoing annual-plan orders handled here.
        int orderType = 4;
        Map<String, Object> param = new HashMap<>();
        param.put("orderType", orderType);
        param.put("orderStatus", 1);
        param.put("curPageStarRow", 0);
        // Only the first 1000 matching orders are checked on each run.
        param.put("limit", 1000);
        List<Map> orderList = orderInfoService.findOrderInfo(param);

        for (Map orderInfo : orderList) {
            Integer orderId = StringISNULLUtil.mapToInteger(orderInfo.get("id"));
            String orderCode = StringISNULLUtil.mapToString(orderInfo.get("orderCode"));
            Integer userId = StringISNULLUtil.mapToInteger(orderInfo.get("userId"));
            Integer deviceId = StringISNULLUtil.mapToInteger(orderInfo.get("deviceId"));
            String deviceCode = StringISNULLUtil.mapToString(orderInfo.get("deviceCode"));
            Integer devicePort = StringISNULLUtil.mapToInteger(orderInfo.get("devicePort"));
            Double totalPower = StringISNULLUtil.mapToDouble(orderInfo.get("totalPower"));
            Date startTime = StringISNULLUtil.mapToDate(orderInfo.get("startTime"));

            // Orders without a non-negative total power, or no longer ongoing, are skipped before
            // any plan lookup.
            if (totalPower == null || totalPower < 0
                    || orderInfoService.findOngoingOrderCount(orderCode) == 0) {
                continue;
            }

            try {
                // 获取包年方案
                TAnnualPlan annualPlan;
                // containsKey is true even for a stored null plan, so a device whose plan lookup
                // returned null keeps resolving to null and that order throws below on each run.
                if (annualPlanMap.containsKey(deviceId)) {
                    annualPlan = annualPlanMap.get(deviceId);
                } else {
                    Map device = deviceInfoMap.computeIfAbsent(
                            deviceId, k -> deviceService.findDeviceInfoById(deviceId));
                    Integer annualPlanId = StringISNULLUtil.mapToInteger(device.get("annualPlanId"));
                    annualPlan = annualService.getAnnualPlanById(annualPlanId);
                    // The plan is cached by device id for the life of the bean, so a changed plan
                    // assignment is not picked up.
                    annualPlanMap.put(deviceId, annualPlan);
                }

                double usedDegree = getUsedDegree(userId, orderType, startTime);
                // Allowance left today, e.g. a daily degree of 10 with 6 already used leaves 4;
                // without a daily degree the value is 0 and the check below never stops the order.
                double leftDegree = annualPlan.getDailyDegree() == null ? 0
                        : BigDecimal.valueOf(annualPlan.getDailyDegree()).subtract(BigDecimal.valueOf(usedDegree)).doubleValue();
                // Stops when the order's total reaches the remainder, e.g. 4.2 against 4 left
                // stops it.
                if (annualPlan.getDailyDegree() != null && totalPower.compareTo(leftDegree) >= 0) {
                    log.info("包年订单{}总用电量({})加当天已使用度数({})大于或等于包年方案设定的每日充电度数({})，结束订单",
                            orderInfo.get("orderCode"), totalPower, usedDegree, annualPlan.getDailyDegree());

                    // Stop type 16 marks an annual order whose daily allowance is used up; the
                    // port is closed after this update.
                    orderInfoService.updateStopType(orderId, 16, "包年每日度数已用完");
                    closePort(deviceCode, devicePort, "AF");
                }
            } catch (Exception e) {
                log.error("结束包年订单" + orderInfo.get("orderCode") + "报错：" + e.getMessage(), e);
            }
        }
    }

    /**
     * Sums the user's power for the given order type over the calendar day of the given date, in
     * the default time zone.
     */
    private double getUsedDegree(Integer userId, Integer orderType, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // Truncates to midnight, e.g. a start at 14:35 gives 00:00 of that day.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date startTime = calendar.getTime();

        // The end is midnight of the next day, so the window is the start time's day even when the
        // order runs past midnight.
        calendar.add(Calendar.DATE, 1);
        Date endTime = calendar.getTime();

        return orderInfoService.getOrderTotalPowerByTime(userId, orderType, startTime, endTime);
    }

    /**
     * Builds a port-close frame, publishes it to the device's /down/ topic and pushes the command
     * to the device's websocket users; any exception is logged with its message only and not
     * rethrown.
     */
    private void closePort(@RequestParam("deviceCode") String deviceCode,
                           @RequestParam("port") Integer port,
                           @RequestParam("command") String command) {
        try {
            // A blank device code or null port throws, which the catch below turns into a log
            // line.
            if (StringUtils.isBlank(deviceCode) || Objects.isNull(port)){
                throw new RuntimeException("参数错误!");
            }
            // Two lower-case hex digits for ports 0 to 255, e.g. port 10 gives "0a"; ports above
            // 255 give more digits and a longer frame.
            String ports = String.format("%02x", port);
            String head = "2A07" + command + ports;
            byte[] bytes = HexUtils.hexStringToBytes(head);
            // The CRC covers only the head bytes, e.g. "2A07AF03" for command AF on port 3, and
            // HighAndLowSwap then reorders its text before it is appended.
            String crc = CrcTest.getCRC(bytes);
            String crcs = HexUtils.HighAndLowSwap(crc);
            // The frame is head, swapped CRC, then the fixed trailer 23.
            String cmd = head + crcs + "23";
            // Publishes the frame bytes to "/down/" followed by the device code, with 1 as the
            // second argument.
            messageService.sendMqttMessage("/down/" + deviceCode, 1, HexUtils.hexStringToBytes(cmd));

            Map<String,Object> map=new HashMap<>();
            map.put("deviceCode",deviceCode);//设备编号
            map.put("type",1);//操作类型
            map.put("commandContent",cmd);//命令内容
            map.put("commandRemarks","关闭"+port+"端口");//命令备注
            map.put("createTime",new Date());
            //将处理结果通过webSocket通知该设备的在线用户
            Map<String,Object> data = new HashMap<>();
            data.put("messageType", 1);
            data.put("messageData", map);
            // Sends the command record as JSON with messageType 1 to the websocket sessions for
            // this device code.
            WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));
        }catch (Exception e){
            // Only the message is logged, without the stack trace; the caller is not told that the
            // close failed.
            log.error("执行错误: " + e.getMessage());
        }
    }
}
