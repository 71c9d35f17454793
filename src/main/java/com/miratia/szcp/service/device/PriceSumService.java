/*
 * Settles a charging order when a port stops, either after a user-close result or after a
 * device-reported stop. Each entry point finds the newest charging order on the port and marks its
 * code in the shared in-settlement map. It then prices the order through calculateActualMoney,
 * which picks time, energy, power or metered pricing, and charges the card or account balance
 * through deduction. Agent income is split by disProfit, and a push message and WebSocket events
 * are sent. Both close methods clear the map entry and the message cache in their finally blocks,
 * and isOrderInSettlement reads that map meanwhile.
 */
package com.miratia.szcp.service.device;

import com.alibaba.druid.support.json.JSONUtils;
import com.miratia.szcp.entity.DbAdminUser;
import com.miratia.szcp.entity.Device;
import com.miratia.szcp.entity.NetworkDot;
import com.miratia.szcp.entity.PriceContent;
import com.miratia.szcp.entity.TAnnualUser;
import com.miratia.szcp.entity.TAppUser;
import com.miratia.szcp.entity.TMonthly;
import com.miratia.szcp.entityVo.TOrderInfoVo;
import com.miratia.szcp.mapper.TCardMapper;
import com.miratia.szcp.mapper.TDeviceMapper;
import com.miratia.szcp.mapper.TNetworkDotMapper;
import com.miratia.szcp.mapper.TOrderInfoMapper;
import com.miratia.szcp.mapper.TPowerRecordMapper;
import com.miratia.szcp.mapper.TPriceContentMapper;
import com.miratia.szcp.service.DbAdminUserService;
import com.miratia.szcp.service.SharingConfigService;
import com.miratia.szcp.service.TAnnualService;
import com.miratia.szcp.service.TAppUserService;
import com.miratia.szcp.service.TMonthlyService;
import com.miratia.szcp.utils.CrcTest;
import com.miratia.szcp.utils.DateUtil;
import com.miratia.szcp.utils.HexUtils;
import com.miratia.szcp.utils.MessagePush;
import com.miratia.szcp.utils.StringISNULLUtil;
import com.miratia.szcp.websocket.WebSocketServer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections.map.HashedMap;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

/**
 * 订单结算功能
 */
@Service
public class PriceSumService {

    static Logger logger = LoggerFactory.getLogger(PriceSumService.class);

    @Autowired
    private TDeviceMapper deviceMapper;

    @Autowired
    private TNetworkDotMapper networkDotMapper;

    @Autowired
    private TOrderInfoMapper orderInfoMapper;

    @Autowired
    private TAppUserService appUserService;

    @Autowired
    private TPowerRecordMapper powerRecordMapper;

    @Autowired
    private DbAdminUserService adminUserService;

    @Autowired
    private TCardMapper cardMapper;

    @Autowired
    private MessageService messageService;

    @Autowired
    TPowerRecordMapper tPowerRecordMapper;

    @Autowired
    TPriceContentMapper tPriceContentMapper;

    @Autowired
    private TMonthlyService tMonthlyService;

    @Autowired
    private TAnnualService annualService;

    @Autowired
    private SharingConfigService configService;

    /**
     * 记录正在执行结算的订单号
     */
    private Map<String, Boolean> inSettlementOrder = new HashMap<>();

    /**
     * Fallback charging power in watts, handed to the pricing methods when the highest recorded
     * power for the order is zero or less.
     */
    private final int defaultPower = 300;

    /**
     * 用户主动关闭订单
     *
     * @param deviceCode
     * @param isSuccess
     * @param port
     */
    @Transactional(rollbackFor = Exception.class)
    public void userClose(String deviceCode, String isSuccess, String port, String mqttMessage) {
        // Settlement runs only for result 01. For any other result the port and orders are left as
        // they are, and the raw message is just forwarded to the WebSocket. Exceptions are caught
        // and logged here, and the transaction is rolled back, so no half-settled order is left.
        logger.info("用户主动关闭订单---设备号：{},端口号：{},结果：{},原因：{}", deviceCode, port, isSuccess, mqttMessage);
        // Starts empty so the finally block can always call remove; when no order was found,
        // removing this key leaves the map as it was.
        String orderCode = "";
        try {
            // An unknown device returns at once, but the finally block still clears the message
            // cache for this device and port.
            Device device = deviceMapper.findDeviceByDeviceCode(deviceCode);
            if (Objects.isNull(device)) {
                logger.error("设备号{}不存在", deviceCode);
                return;
            }
            // 结果
            String msg = "主动结束";
            // Reused twice: first as the port-status update, then, with more keys added after that
            // update, as the query for the charging order.
            Map deviceMap = new HashMap();
            // 判断是否成功
            if (isSuccess.equals("01")) {
                // 主动停止-修改设备状态
                deviceMap.put("deviceCode", deviceCode);
                // The key is built from the port number, so port "3" writes "port3" = 0 to mark
                // that port idle.
                deviceMap.put("port" + port, 0);
                deviceMapper.updateDeviceByDeviceCode(deviceMap);
                // Status 1 with page 0 and limit 1 asks for at most one charging order on this
                // port, and the first row is treated as the newest.
                deviceMap.put("orderStatus", 1);
                deviceMap.put("page", 0);
                deviceMap.put("limit", 1);
                deviceMap.put("port", port);
                // 更改电量、消费金额、添加结果等
                List<TOrderInfoVo> lastOrders = orderInfoMapper.findLastOrderByDeviceAndProt(deviceMap);
                logger.info("设备{}端口{}共有{}条充电中的订单", deviceCode, port, lastOrders.size());
                if (!lastOrders.isEmpty()) {
                    // 得到倒数第一条-订单
                    TOrderInfoVo tOrderInfoVo = lastOrders.get(0);
                    // Set before the map entry is added, so the finally block removes exactly the
                    // code that was registered.
                    orderCode = tOrderInfoVo.getOrderCode();
                    // 记录正在执行结算的订单号
                    inSettlementOrder.put(orderCode, true);
                    // 充电时长
                    long min = DateUtil.getDatePoor(tOrderInfoVo.getStartTime(), new Date());
                    logger.info("充电时长：{}，订单号：{}", min, tOrderInfoVo.getOrderCode());
                    // Only stop types 13 to 18 replace the default message; any other value keeps
                    // "主动结束" in the push.
                    if (tOrderInfoVo.getStopType() == 13) {
                        msg = "包月功率超限";
                    } else if (tOrderInfoVo.getStopType() == 14) {
                        msg = "设备离线";
                    } else if (tOrderInfoVo.getStopType() == 15) {
                        msg = "余额不足";
                    } else if (tOrderInfoVo.getStopType() == 16) {
                        msg = "包年每日度数用完";
                    } else if (tOrderInfoVo.getStopType() == 17) {
                        msg = "充满自停";
                    } else if (tOrderInfoVo.getStopType() == 18) {
                        msg = "设备功率异常超过200%";
                    }
                    // 订单状态
                    int orderStatus = 8;
                    // 结束订单
                    orderInfoMapper.updateOrderStatus(tOrderInfoVo.getId(), orderStatus);
                    // 绑定用户和联网点
                    String networkDotId = String.valueOf(device.getNetworkDotId());
                    // The order was set to status 8 just above, and priceSumByTime and
                    // priceSumByPower charge the full order price for status 8 when the device has
                    // refunds off. The highest recorded power feeds the user update and the
                    // pricing.
                    int maxPower = getMaxPower(tOrderInfoVo);
                    // Card orders may carry no userId; the user's network-dot list and charging
                    // power are only updated when one is present.
                    if (tOrderInfoVo.getUserId() != null) {
                        updateUserNetworkDotIdsAndPower(tOrderInfoVo.getUserId(), networkDotId, maxPower);
                    }
                    Integer userId = tOrderInfoVo.getUserId();
                    // Both plans are fetched whatever the order type; they only waive the charge
                    // when orderType is 3 (monthly) or 4 (annual) and the plan reports itself
                    // available.
                    TMonthly monthly = tMonthlyService.getMonthlyByUserId(userId);
                    // 查询用户包年信息
                    TAnnualUser annualUser = annualService.getAnnualUserByUserId(userId);
                    // For example, a plain time order of 45 minutes on a 2-hour tier at 2.00 with
                    // refunds on prices at 0.75 before the device minimum and the order-total cap
                    // are applied.
                    double money = calculateActualMoney(tOrderInfoVo, device, monthly, annualUser, min, orderStatus, maxPower > 0 ? maxPower : defaultPower);
                    // Plan usage is added after pricing, so calculateActualMoney judged
                    // availability on the plan as it stood before this order's minutes.
                    if (tOrderInfoVo.getOrderType() == 3 && monthly != null && monthly.isAvailable()) {
                        logger.info("用户包月限免时长：{}，已使用时长：{}", monthly.getTime(), monthly.getUsedTime());
                        // 更新包月用户已使用时长
                        tMonthlyService.updateMonthlyUseTime(userId, min);
                    }
                    // 如果是包年订单，则更新用户包年已成使用时长
                    if (tOrderInfoVo.getOrderType() == 4 && annualUser != null && annualUser.isAvailable()) {
                        logger.info("用户包年总时长：{}，已使用时长：{}", annualUser.getTotalMinute(), annualUser.getUsedMinute());
                        annualService.updateUseMinute(userId, min);
                    }
                    // 实际支付金额
                    double realMoney = 0;
                    // 赠送金额
                    double giveMoney = 0;
                    // 保费
                    double insuranceFee = 0;
                    // A zero charge skips the balance deduction, and the insurance fee stays 0 in
                    // the stored order money.
                    if (money > 0) {
                        insuranceFee = tOrderInfoVo.getInsuranceFee();
                        // 处理支付，并获得本次订单实际支付和赠送的金额
                        Map<String, Double> deductionResultMap = deduction(money, tOrderInfoVo);
                        // These keys are always filled by deduction, so unboxing here does not
                        // meet a null.
                        realMoney = deductionResultMap.get("orderRealMoney");
                        giveMoney = deductionResultMap.get("orderGiveMoney");
                        // 计量方式为计量时，充电服务费单独收取
                        NetworkDot networkDot = networkDotMapper.findNetworkDotInfoById(device.getNetworkDotId());
                        // Metered orders (priceType 3) at a dot whose electricFeeType is 0 cap the
                        // real money at the service fee. For example, 3.50 paid with a 1.20
                        // service fee stores and shares 1.20.
                        if (tOrderInfoVo.getPriceType() == 3 && networkDot.getElectricFeeType() != null && networkDot.getElectricFeeType() == 0) {
                            realMoney = Math.min(realMoney, tOrderInfoVo.getServiceFee());
                        }
                    }
                    // 更新订单支付信息
                    orderInfoMapper.updateOrderMoney(tOrderInfoVo.getId(), money, realMoney, giveMoney, insuranceFee, tOrderInfoVo.getElectricFee(), tOrderInfoVo.getServiceFee(), tOrderInfoVo.getElectricPrice(), tOrderInfoVo.getServiceRate(), tOrderInfoVo.getServiceFeeRule());
                    // 处理利润分成
                    if (realMoney > 0) {
                        // Only the real-money part is shared out; money taken from the gift
                        // balance is never passed to disProfit.
                        logger.info("订单{}分成金额：{}", tOrderInfoVo.getOrderCode(), realMoney);
                        disProfit(deviceCode, BigDecimal.valueOf(realMoney), tOrderInfoVo);
                    }

                    // 给微信推送消息
                    MessagePush.messageJSCD(tOrderInfoVo.getWxOpenId(),
                            tOrderInfoVo.getStartTime(), new Date(), msg, money,
                            tOrderInfoVo.getCash());
                }
            }

            // This WebSocket event is sent for every result code, including results other than 01
            // where no order was touched.
            Map data = new HashMap();
            Map commentMap = new HashMap();

            commentMap.put("deviceCode", deviceCode);
            commentMap.put("type", 0);
            commentMap.put("commandContent", mqttMessage);
            commentMap.put("createTime", new Date());
            commentMap.put("commandRemarks", "关闭" + port + "端口");

            data.put("messageType", 1);
            data.put("messageData", commentMap);
            WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));

        } catch (Exception e) {
            // Failures are swallowed after marking the transaction rollback-only, so the caller
            // sees a normal return while the status, balance and income writes are undone.
            logger.error("主动结束订单报错：" + e.getMessage(), e);
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
        } finally {
            // 清除消息缓存
            messageService.clearCache(deviceCode, port);
            // 清除正在结算的订单号
            inSettlementOrder.remove(orderCode);
        }
    }

    /**
     * 设备主动关闭订单
     *
     * @param deviceCode
     * @param isSuccess
     * @param port
     */
    @Transactional(rollbackFor = Exception.class)
    public void deviceClose(String deviceCode, String isSuccess, String port, String mqttMessages) {
        // Unlike userClose, every result code settles the latest charging order on the port, and
        // the device gets a stop reply unless settlement fails, which rolls back as in userClose.
        logger.info("设备主动关闭订单---设备号：{},端口号：{}", deviceCode, port);
        // 查询设备下充电中的订单
        String orderCode = "";
        try {
            // As in userClose, an unknown device returns early while the finally block still
            // clears the message cache.
            Device device = deviceMapper.findDeviceByDeviceCode(deviceCode);
            if (Objects.isNull(device)) {
                logger.error("设备号{}不存在", deviceCode);
                return;
            }
            // Stays 0 only until the switch, where every branch assigns it.
            int orderStatus = 0;
            String msg = "";
            switch (isSuccess) {
                case "01":
                    msg = "计量完成";
                    orderStatus = 2;
                    break;
                case "02":
                    msg = "功率过低";
                    orderStatus = 3;
                    break;
                case "03":
                    orderStatus = 4;
                    msg = "功率过高";
                    break;
                case "04":
                    orderStatus = 5;
                    msg = "零功率（未插充电器充电）";
                    break;
                case "05":
                    orderStatus = 6;
                    msg = "充电器被拔出";
                    break;
                case "06":
                    orderStatus = 60;
                    msg = "设备断电重启";
                    break;
                case "07":
                    orderStatus = 70;
                    msg = "充电超12小时";
                    break;
                case "08":
                    orderStatus = 80;
                    msg = "功率突增为200%";
                    break;
                case "09":
                    orderStatus = 90;
                    msg = "平台重启设备";
                    break;
                case "0A":
                    orderStatus = 91;
                    msg = "设备长时间离线重启";
                    break;
                case "0B":
                    orderStatus = 92;
                    msg = "温度过高";
                    break;
                case "0C":
                    orderStatus = 93;
                    msg = "温度过低";
                    break;
                case "0D":
                    orderStatus = 94;
                    msg = "总功率过高";
                    break;
                default:
                    // 未知结果码直接作为订单状态
                    orderStatus = Integer.valueOf(isSuccess);
                    break;
            }
            // Shared by both WebSocket events below; the second event overwrites its keys rather
            // than building a new map.
            Map commentMap = new HashMap();
            // 修改端口为空闲0
            Map deviceMap = new HashMap();
            deviceMap.put("deviceCode", deviceCode);
            deviceMap.put("port" + port, 0);
            // The port is marked idle for every result code before the order lookup, even when no
            // charging order exists.
            deviceMapper.updateDeviceByDeviceCode(deviceMap);
            // 更新订单信息
            deviceMap.put("orderStatus", 1);
            deviceMap.put("page", 0);
            deviceMap.put("limit", 1);
            deviceMap.put("port", port);
            // 查询充电中的订单
            List<TOrderInfoVo> lastOrders = orderInfoMapper.findLastOrderByDeviceAndProt(deviceMap);
            // With no charging order, pricing is skipped, but the WebSocket events and the stop
            // reply are still sent.
            if (!lastOrders.isEmpty()) {
                TOrderInfoVo tOrderInfoVo = lastOrders.get(0);
                // Assigned before the map entry is added, so the finally block removes the same
                // key.
                orderCode = tOrderInfoVo.getOrderCode();
                // 记录正在执行结算的订单号
                inSettlementOrder.put(orderCode, true);
                // 当月包月用户
                Integer userId = tOrderInfoVo.getUserId();
                // Plans are looked up for both branches below; a null userId is passed through to
                // the services as it is.
                TMonthly monthly = tMonthlyService.getMonthlyByUserId(userId);
                TAnnualUser annualUser = annualService.getAnnualUserByUserId(userId);
                // 充电时长
                long min = DateUtil.getDatePoor(tOrderInfoVo.getStartTime(), new Date());
                logger.info("充电时长：{}，订单号：{}", min, tOrderInfoVo.getOrderCode());
                // 实际支付金额
                double realMoney = 0;
                // 赠送金额
                double giveMoney = 0;
                // 保费
                double insuranceFee = 0;
                double money;
                // 计量完成时，设备停止工作
                if (isSuccess.equals("01") && device.getPriceType() != 2) {
                    logger.info("订单{}计量完成，设备停止充电", tOrderInfoVo.getOrderCode());

                    orderInfoMapper.updateOrderStatus(tOrderInfoVo.getId(), orderStatus);

                    // Integer.equals is used here, so a null orderType would throw instead of
                    // simply not matching.
                    if (tOrderInfoVo.getOrderType().equals(3) && monthly != null && monthly.isAvailable()) {
                        money = 0;
                    } else if (tOrderInfoVo.getOrderType().equals(4) && annualUser != null && annualUser.isAvailable()) {
                        // 包年时，计量充电按时间结算
                        money = 0;
                    } else {
                        // Full order price for completed metering; calculateActualMoney is not
                        // called, so no device minimum, cap or rounding applies here.
                        money = tOrderInfoVo.getTotalPrice();
                    }
                } else {
                    // 停止状态为3时，再判断是否是充满自停
                    if (min > 15 && orderStatus == 3) {
                        msg = "充满自停";
                    }
                    logger.info("订单{}充电异常，原因：{}", tOrderInfoVo.getOrderCode(), msg);

                    // 结束订单
                    orderInfoMapper.updateOrderStatus(tOrderInfoVo.getId(), orderStatus);

                    // 绑定用户和联网点
                    String networkDotId = String.valueOf(device.getNetworkDotId());
                    // Recorded peak power for the order; a value of zero or less is swapped for
                    // defaultPower only in the pricing call.
                    int maxPower = getMaxPower(tOrderInfoVo);
                    if (tOrderInfoVo.getUserId() != null) {
                        updateUserNetworkDotIdsAndPower(tOrderInfoVo.getUserId(), networkDotId, maxPower);
                    }

                    // Pricing reads the plans, the duration and the status chosen above.
                    money = calculateActualMoney(tOrderInfoVo, device, monthly, annualUser, min, orderStatus, maxPower > 0 ? maxPower : defaultPower);
                }

                // 如果是包月订单，则更新用户包月已成使用时长
                if (tOrderInfoVo.getOrderType() == 3 && monthly != null && monthly.isAvailable()) {
                    logger.info("用户包月限免时长：{}，已使用时长：{}", monthly.getTime(), monthly.getUsedTime());
                    // 更新包月用户已使用时长
                    tMonthlyService.updateMonthlyUseTime(userId, min);
                }
                // 如果是包年订单，则更新用户包年已成使用时长
                if (tOrderInfoVo.getOrderType() == 4 && annualUser != null && annualUser.isAvailable()) {
                    logger.info("用户包年总时长：{}，已使用时长：{}", annualUser.getTotalMinute(), annualUser.getUsedMinute());
                    annualService.updateUseMinute(userId, min);
                }

                // Same deduction path as userClose: the balance is charged money plus insurance,
                // and only the real and gift parts are kept for the order.
                if (money > 0) {
                    // 含保费
                    insuranceFee = tOrderInfoVo.getInsuranceFee();

                    // 处理支付，并获得本次订单实际支付和赠送的金额
                    Map<String, Double> deductionResultMap = deduction(money, tOrderInfoVo);
                    realMoney = deductionResultMap.get("orderRealMoney");
                    giveMoney = deductionResultMap.get("orderGiveMoney");

                    // 计量方式为计量时，充电服务费单独收取
                    NetworkDot networkDot = networkDotMapper.findNetworkDotInfoById(device.getNetworkDotId());
                    // Metered orders at a dot with electricFeeType 0 keep only the service fee as
                    // shared real money.
                    if (tOrderInfoVo.getPriceType() == 3 && networkDot.getElectricFeeType() != null && networkDot.getElectricFeeType() == 0) {
                        realMoney = Math.min(realMoney, tOrderInfoVo.getServiceFee());
                    }
                }

                // 更新订单支付信息
                orderInfoMapper.updateOrderMoney(tOrderInfoVo.getId(), money, realMoney, giveMoney, insuranceFee, tOrderInfoVo.getElectricFee(), tOrderInfoVo.getServiceFee(), tOrderInfoVo.getElectricPrice(), tOrderInfoVo.getServiceRate(), tOrderInfoVo.getServiceFeeRule());

                // 处理利润分成
                if (realMoney > 0) {
                    logger.info("订单{}分成金额：{}", tOrderInfoVo.getOrderCode(), realMoney);
                    disProfit(deviceCode, BigDecimal.valueOf(realMoney), tOrderInfoVo);
                }

                // Applied after the push and pricing decisions above use the status, but the
                // WebSocket remark below also picks up this message.
                if (orderStatus == 6) {
                    msg = "充电结束";
                }

                // 给微信推送消息
                MessagePush.messageJSCD(tOrderInfoVo.getWxOpenId(),
                        tOrderInfoVo.getStartTime(), new Date(), msg, money,
                        tOrderInfoVo.getCash());
            }

            // The first event records the device's own stop message and reason; the stop reply
            // follows in a second event.
            Map data = new HashMap();
            // 推送设备停机消息到WebSocket
            commentMap.put("deviceCode", deviceCode);
            commentMap.put("type", 0);
            commentMap.put("commandContent", mqttMessages);
            commentMap.put("createTime", new Date());
            commentMap.put("commandRemarks", "设备" + port + "主动停机原因:" + msg);
            data.put("messageType", 1);
            data.put("messageData", commentMap);
            WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));

            // 回复设备停机指令
            String ports = String.format("%02x", Integer.valueOf(port));
            // A fixed prefix followed by the port byte; it is the part over which the CRC is
            // computed.
            String head = "2A07B1" + ports;
            byte[] bytes = HexUtils.hexStringToBytes(head);
            // The CRC over the head bytes is passed through HexUtils.HighAndLowSwap before being
            // appended.
            String crc = CrcTest.getCRC(bytes);
            String crcs = HexUtils.HighAndLowSwap(crc);
            // Frame sent is head, swapped CRC and a fixed trailer, published to the device's
            // "/down/" topic.
            messageService.sendMqttMessage("/down/" + deviceCode, 1, HexUtils.hexStringToBytes(head + crcs + "23"));

            // Overwrites the same map with type 1, so the client sees the outgoing reply as a
            // separate event carrying the full hex frame.
            commentMap.put("deviceCode", deviceCode);
            commentMap.put("type", 1);
            commentMap.put("commandContent", head + crcs + "23");
            commentMap.put("createTime", new Date());
            commentMap.put("commandRemarks", "主动停机回复:" + head + crcs + "23");
            data.put("messageType", 1);
            data.put("messageData", commentMap);
            WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));

        } catch (Exception e) {
            // As in userClose, the error is logged and the transaction marked rollback-only; the
            // stop reply is not sent when the failure comes before it.
            logger.error("设备结束订单报错：" + e.getMessage(), e);
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
        } finally {
            // 清除消息缓存
            messageService.clearCache(deviceCode, port);
            // 清除正在结算的订单号
            inSettlementOrder.remove(orderCode);
        }
    }

    /**
     * Records the network dot and charging power on the app user. It writes only when the stored
     * power is unset, a positive power differs from it, or the dot id is not yet in the user's
     * list.
     */
    private void updateUserNetworkDotIdsAndPower(Integer userId, String networkDotId, int power) {
        TAppUser appUser = appUserService.findAppUserById(userId);
        // A null appUser skips the update entirely, so a deleted user does not stop settlement.
        if (appUser != null && (appUser.getChargingPower() == null || (power > 0 && appUser.getChargingPower() != power) || !appUser.getNetworkDotIds().contains(networkDotId))) {
            Map userMap = new HashMap();
            userMap.put("id", userId);
            String networkDotIds = "";
            if (StringUtils.isEmpty(appUser.getNetworkDotIds())) {
                networkDotIds = networkDotId;
            } else if (!appUser.getNetworkDotIds().contains(networkDotId)) {
                networkDotIds = appUser.getNetworkDotIds() + "," + networkDotId;
            }
            userMap.put("networkDotIds", networkDotIds);
            // 更新用户充电功率
            userMap.put("chargingPower", power);
            appUserService.updateAppUser(userMap);
        }
    }

    /**
     * Charge is 0 for one minute or less, or for an order covered by an available plan of its
     * type. Otherwise it is priced by the order's priceType, raised to the device minimum, capped
     * at the order total and rounded to cents.
     */
    private double calculateActualMoney(TOrderInfoVo orderInfoVo, Device device, TMonthly monthly, TAnnualUser annualUser, long min, int orderStatus, int power) {
        // 实际支付金额
        double money = 0;
        // A one-minute order costs nothing, and neither the minimum price nor the pricing methods
        // are reached.
        if (min <= 1) {
            money = 0;
        } else if (orderInfoVo.getOrderType() == 3 && monthly != null && monthly.isAvailable()) {
            // 如果是包月用户，且在包月余量内，则实际支付金额为0
            money = 0;
        } else if (orderInfoVo.getOrderType() == 4 && annualUser != null && annualUser.isAvailable()) {
            // 如果是包年用户，且在包年余量内，则实际支付金额为0
            money = 0;
        } else {
            // A priceType outside 0 to 3 leaves money at 0, so only the device minimum can make it
            // positive.
            if (orderInfoVo.getPriceType() == 0) {
                money = priceSumByTime(orderInfoVo, device, min, orderStatus);
            } else if (orderInfoVo.getPriceType() == 1) {
                money = priceSumByDl(orderInfoVo);
            } else if (orderInfoVo.getPriceType() == 2) {
                money = priceSumByPower(orderInfoVo, device, min, power, orderStatus);
            } else if (orderInfoVo.getPriceType() == 3) {
                money = priceSumByElectric(orderInfoVo, device, min, power);
                logger.info("订单{}总用电量：{}，电费：{}，功率：{}，服务费：{}", orderInfoVo.getOrderCode(), orderInfoVo.getTotalPower(), orderInfoVo.getElectricFee(), orderInfoVo.getPower(), orderInfoVo.getServiceFee());
                // The metered branch persists the power used for pricing and the energy figure
                // that priceSumByElectric stored on the order object.
                orderInfoMapper.updateOrderPower(orderInfoVo.getId(), String.valueOf(power));
                if (orderInfoVo.getTotalPower() != null) {
                    orderInfoMapper.updateOrderTotalPower(orderInfoVo.getId(), orderInfoVo.getTotalPower());
                }
            }
            // 判断是否使用最低收费
            if (device.getMinimumPrice() != null && device.getMinimumPrice() > 0 && money < device.getMinimumPrice()) {
                logger.info("订单{}使用设备设置充电最低价：{}，订单金额：{}", orderInfoVo.getOrderCode(), device.getMinimumPrice(), money);
                money = device.getMinimumPrice();
            }
            // 如果支付金额比订单总金额还要多，则以订单总金额为准
            if (orderInfoVo.getTotalPrice() > 0 && money > orderInfoVo.getTotalPrice()) {
                logger.info("订单{}支付金额超出订单总价：{}", orderInfoVo.getOrderCode(), money);
                money = orderInfoVo.getTotalPrice();
            }
            // new BigDecimal(double) keeps the exact binary value before rounding half-up to two
            // decimal places.
            money = new BigDecimal(money).setScale(2, RoundingMode.HALF_UP).doubleValue();
        }
        return money;
    }

    /**
     * 按时计费
     *
     * @param tOrderInfoVo
     * @param min
     */
    public double priceSumByTime(TOrderInfoVo tOrderInfoVo, Device device, long min, int orderStatus) {
        // 设备不支持退费，且订单为主动结束、充电器被拔出、功率突增或充满自停时，按订单总价结算
        if (device.getIsRefund() == 0 && (orderStatus == 8 || orderStatus == 6 || orderStatus == 80 || (min > 15 && orderStatus == 3))) {
            return tOrderInfoVo.getTotalPrice();
        }
        double money = 0;

        // 设置每分钟结算一次
        if (device.getRealTimeCharging() == 0) {
            // The device is reloaded by code to get its price tiers. Tiers are scanned in list
            // order, and the first whose duration in hours times 60 is at least min is chosen.
            Device deviceByDeviceCode = deviceMapper.findDeviceByDeviceCode(device.getDeviceCode());
            // Holds at most one entry, keyed by min, so the lookup below returns the chosen tier
            // or null.
            Map<Long, PriceContent> tierByMinutes = new HashedMap();
            if (!deviceByDeviceCode.getPriceContentList().isEmpty()) {
                List<PriceContent> priceContentList = deviceByDeviceCode.getPriceContentList();
                // 找到充电时长所在的第一个价格档位
                for (PriceContent price : priceContentList) {
                    // A duration string "2" means 120 minutes, so a 45-minute order selects that
                    // tier.
                    if (min <= (Integer.valueOf(price.getDuration()) * 60)) {
                        tierByMinutes.put(min, price);
                        break;
                    }
                }
                PriceContent priceContent = tierByMinutes.get(min);
                // No tier is long enough for the duration, so the order's total price is charged.
                if (Objects.isNull(priceContent)) {
                    money = tOrderInfoVo.getTotalPrice();
                    return money;
                }
                if (min < (Integer.valueOf(priceContent.getDuration()) * 60)) {
                    // Per-minute rate from the tier, rounded half-up to five places. A
                    // 2-hour tier at 2.00 gives 0.01667, so 45 minutes cost 0.75.
                    BigDecimal unitPrice = new BigDecimal((float) (priceContent.getMoney() / (Integer.valueOf(priceContent.getDuration()) * 60))).setScale(5, RoundingMode.HALF_UP);
                    money = unitPrice.multiply(BigDecimal.valueOf(min)).setScale(2, RoundingMode.HALF_UP).doubleValue();
                }
                // Exactly at the tier length the order total is used, but it is still capped by
                // the tier price below.
                if (min == (Integer.valueOf(priceContent.getDuration()) * 60)) {
                    money = tOrderInfoVo.getTotalPrice();
                }
                // Proration never exceeds the tier's own price.
                if (money >= priceContent.getMoney()) {
                    money = priceContent.getMoney();
                }
                return money;
            } else {
                // Without tiers the rate is 0.02 per minute, so 90 minutes gives 1.80, returned by
                // the final return.
                money = min * 0.02;
            }
        } else if (device.getRealTimeCharging() == 1) {
            /***设置半小时结算一次***/
            Device deviceByDeviceCode = deviceMapper.findDeviceByDeviceCode(device.getDeviceCode());
            // Same tier choice as the per-minute branch, billed in whole half hours instead.
            Map<Long, PriceContent> tierByMinutes = new HashedMap();
            if (!deviceByDeviceCode.getPriceContentList().isEmpty()) {
                List<PriceContent> priceContentList = deviceByDeviceCode.getPriceContentList();
                for (PriceContent price : priceContentList) {
                    if (min <= (Integer.valueOf(price.getDuration()) * 60)) {
                        // 充电时间对应价格区间
                        tierByMinutes.put(min, price);
                        break;
                    }
                }
                PriceContent priceContent = tierByMinutes.get(min);
                if (Objects.isNull(priceContent)) {
                    money = tOrderInfoVo.getTotalPrice();
                    return money;
                }
                if (min < (Integer.valueOf(priceContent.getDuration()) * 60)) {
                    // A 4-hour tier at 3.00 has 8 half hours at 0.375 each; 50 minutes round up to
                    // 2 half hours, giving 0.75.
                    Integer halfHours = ((Integer.valueOf(priceContent.getDuration()) * 60) / 30);
                    double halfHourPrice = priceContent.getMoney() / halfHours;
                    double num = Math.ceil(min / 30.0);
                    money = halfHourPrice * num;
                    money = new BigDecimal(money).setScale(2, RoundingMode.HALF_UP).doubleValue();
                }
                if (min == (Integer.valueOf(priceContent.getDuration()) * 60)) {
                    money = tOrderInfoVo.getTotalPrice();
                }
                if (money >= priceContent.getMoney()) {
                    money = priceContent.getMoney();
                }
                return money;
            } else {
                money = min * 0.02;
            }
        }
        // A realTimeCharging value other than 0 or 1 returns 0 here.
        return money;
    }

    /**
     * 按度计费
     *
     * @param tOrderInfoVo
     */
    public double priceSumByDl(TOrderInfoVo tOrderInfoVo) {
        // 选择的电量
        double chooseDls = BigDecimal.valueOf(tOrderInfoVo.getHour()).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP).doubleValue();

        // 已用电量
        Double usedDls;
        // 查询最后一条记录的剩余电量
        String syDl = powerRecordMapper.seleceLastSyTime(tOrderInfoVo.getDeviceCode(), tOrderInfoVo.getDevicePort().toString());
        // Chosen energy is the order's hour field divided by 100, so 250 gives 2.50. Used energy
        // is that minus the last remaining reading, so a remaining "0.80" leaves 1.70. With no
        // reading, the order's totalPower is used.
        if (StringUtils.isEmpty(syDl)) {
            logger.error("设备功率记录查询失败，设备号：{}，端口：{}", tOrderInfoVo.getDeviceCode(), tOrderInfoVo.getDevicePort());
            usedDls = tOrderInfoVo.getTotalPower();
        } else {
            usedDls = BigDecimal.valueOf(chooseDls).subtract(new BigDecimal(syDl)).doubleValue();
        }
        logger.info("总用电量：{}", usedDls);
        // 每度电费用
        double unitPrice = tOrderInfoVo.getTotalPrice() / chooseDls;
        // 已用金额
        return usedDls * unitPrice;
    }

    /**
     * 按功率计费
     */
    public double priceSumByPower(TOrderInfoVo tOrderInfoVo, Device device, long min, int power, int orderStatus) {
        // 设备不支持退费，且订单为主动结束、充电器被拔出、功率突增或充满自停时，按订单总价结算
        if (device.getIsRefund() == 0 && (orderStatus == 8 || orderStatus == 6 || orderStatus == 80 || (min > 15 && orderStatus == 3))) {
            // Same full-price rule as priceSumByTime, applied before the order's charging power is
            // updated.
            return tOrderInfoVo.getTotalPrice();
        }
        logger.info("订单{}计费功率为：{}", tOrderInfoVo.getOrderCode(), power);
        // 结束计费时，更新一下订单功率
        orderInfoMapper.updateChargingPower(tOrderInfoVo.getId(), String.valueOf(power));

        double money = 0;
        // Tiers come from the device reloaded by the order's device code, not from the device
        // argument.
        Device deviceByDeviceCode = deviceMapper.findDeviceByDeviceCode(tOrderInfoVo.getDeviceCode());
        if (deviceByDeviceCode.getPriceContentList().isEmpty()) {
            // Without tiers the rate is 0.02 per minute, the same fallback as time pricing.
            money = min * 0.02;
        } else {
            List<PriceContent> priceContentList = deviceByDeviceCode.getPriceContentList();
            // 设置半小时结算一次
            if (device.getRealTimeCharging() == 1) {
                // 按半小时向上取整
                double num = Math.ceil((min / 30.0));
                // Money is computed from each tier before its power range is checked, so if no
                // range matches, the last tier's price stands.
                for (PriceContent price : priceContentList) {
                    // Duration is parsed as a double here, so fractional hours such as "1.5" are
                    // accepted.
                    double halfHours = ((Double.parseDouble(price.getDuration()) * 60) / 30);
                    double halfHourPrice = price.getMoney() / halfHours;
                    money = halfHourPrice * num;
                    // Both bounds are inclusive, and an empty upper bound is open-ended. With
                    // tiers 0–200 and 200–400, power 200 matches the first; 300 matches the second
                    // and stops the scan.
                    if (power >= Double.parseDouble(price.getPowerSectionBefore()) && (StringUtils.isEmpty(price.getPowerSectionAfter()) || power <= Double.parseDouble(price.getPowerSectionAfter()))) {
                        break;
                    }
                }
                // 设置每分钟结算一次
            } else if (device.getRealTimeCharging() == 0) {
                // 充电金额
                for (PriceContent price : priceContentList) {
                    // A 4-hour tier at 3.00 gives 0.0125 per minute, so 100 minutes cost 1.25;
                    // rounding to cents happens in calculateActualMoney.
                    BigDecimal unitPrice = BigDecimal.valueOf((float) (price.getMoney() / (Double.parseDouble(price.getDuration()) * 60)));
                    unitPrice = unitPrice.setScale(5, RoundingMode.HALF_UP);
                    money = unitPrice.doubleValue() * min;
                    if (power >= Double.parseDouble(price.getPowerSectionBefore()) && (StringUtils.isEmpty(price.getPowerSectionAfter()) || power <= Double.parseDouble(price.getPowerSectionAfter()))) {
                        break;
                    }
                }
            }
        }
        // With tiers but a realTimeCharging value other than 0 or 1, 0 is returned.
        return money;
    }

    /**
     * 获取订单充电期间的最大功率值
     * @param tOrderInfoVo
     * @return
     */
    public int getMaxPower(TOrderInfoVo tOrderInfoVo) {
        // 当前订单获取最大功率
        Map powerMap = new HashedMap();
        // Query window runs from the order's start time to now on the order's device and port.
        powerMap.put("deviceCode", tOrderInfoVo.getDeviceCode());
        powerMap.put("port", tOrderInfoVo.getDevicePort());
        powerMap.put("startTime", tOrderInfoVo.getStartTime());
        powerMap.put("curTime", new Date());
        return powerRecordMapper.getOrderMaxPower(powerMap);
    }

    /**
     * 计量方式收费：电费加服务费，电量单位：Kwh
     * @param tOrderInfoVo
     */
    public double priceSumByElectric(TOrderInfoVo tOrderInfoVo, Device device, long min, int power) {
        // Durations below one minute are free.
        if (min< 1) {
            return 0;
        }
        // Hours are rounded to two places, so 100 minutes gives 1.67.
        BigDecimal hour = BigDecimal.valueOf(min).divide(BigDecimal.valueOf(60), 2, RoundingMode.HALF_UP);
        // The energy estimate is power times hours times 0.55 over 1000, rounded to two places:
        // 300 W for 1.67 h gives 0.28.
        Double usedDl = tOrderInfoVo.getTotalPower();
        // 按功率估算电量，单位换算为kWh
        double kWh = new BigDecimal(power).multiply(hour).multiply(BigDecimal.valueOf(0.55)).divide(BigDecimal.valueOf(1000), 2, RoundingMode.HALF_UP).doubleValue();
        // 未上报电量或上报电量明显偏低时，以估算电量为准
        if (usedDl == null || kWh - usedDl > 1) {
            // The estimate replaces the reported energy when none was reported or it exceeds the
            // report by more than 1. For example, a report of 0.5 against an estimate of 1.8 is
            // replaced, and stop type 19 is stored with both figures.
            logger.error("订单{}电量上报异常，以功率计算电量，上报电量：{}，计算电量：{}", tOrderInfoVo.getOrderCode(), usedDl, kWh);
            orderInfoMapper.updateStopType(tOrderInfoVo.getId(), 19, "电量上报异常，以功率计算电量，上报电量：" + usedDl + "，计算电量：" + kWh);
            usedDl = kWh;
        }
        // The order object carries the energy and fee figures back to calculateActualMoney and to
        // updateOrderMoney in the callers.
        tOrderInfoVo.setTotalPower(usedDl);
        // 电价单位：元/度
        Double electricPrice = getElectricPrice(device);
        // Energy times price per unit, rounded half-up: 0.28 at 0.80 gives 0.224, stored as 0.22.
        BigDecimal electricFee = BigDecimal.valueOf(usedDl).multiply(BigDecimal.valueOf(electricPrice)).setScale(2, RoundingMode.HALF_UP);
        tOrderInfoVo.setElectricPrice(electricPrice);
        tOrderInfoVo.setElectricFee(electricFee.doubleValue());

        // Same tier scan as power pricing: the last tier's fee is kept when no range matches, and
        // usedPrice then stays empty.
        Double hourlyServiceFee = null;
        String usedPrice = "";
        for (PriceContent price : device.getPriceContentList()) {
            hourlyServiceFee = price.getServiceFee();
            if (power >= Double.parseDouble(price.getPowerSectionBefore()) && (StringUtils.isEmpty(price.getPowerSectionAfter()) || power <= Double.parseDouble(price.getPowerSectionAfter()))) {
                usedPrice = price.getPowerSectionBefore() + "~" + price.getPowerSectionAfter() + "W";
                break;
            }
        }
        if (hourlyServiceFee == null) {
            // 默认服务费0.2元/小时（度）
            hourlyServiceFee = 0.2;
        }
        // A null serviceFeeType or type 1 bills service by time, any other type bills by energy.
        NetworkDot networkDot = networkDotMapper.findNetworkDotInfoById(device.getNetworkDotId());
        BigDecimal serviceFee;
        boolean isByHour = false;
        // 计量方式不以电量收费时，以用电时间收费
        if (networkDot.getServiceFeeType() == null || networkDot.getServiceFeeType() == 1) {

            // Half-hour devices bill whole half hours, so 50 minutes becomes 1.0 hour; otherwise
            // 50 minutes is 0.8333 hours.
            if (device.getRealTimeCharging() == 1) {
                hour = BigDecimal.valueOf(Math.ceil((min / 30.0)) / 2);
            } else {
                hour = BigDecimal.valueOf(min / 60.0);
            }
            // At 0.2 per hour, 1.0 hour gives a service fee of 0.20.
            serviceFee = BigDecimal.valueOf(hourlyServiceFee).multiply(hour).setScale(2, RoundingMode.HALF_UP);
            isByHour = true;
        } else {
            // Per-energy service: 0.2 per unit on 0.28 units gives 0.06.
            serviceFee = BigDecimal.valueOf(hourlyServiceFee).multiply(BigDecimal.valueOf(usedDl)).setScale(2, RoundingMode.HALF_UP);
        }
        tOrderInfoVo.setServiceRate(hourlyServiceFee);
        tOrderInfoVo.setServiceFee(serviceFee.doubleValue());

        // For example, "0.2元/小时(0~200W)"; a matched tier with an empty upper bound prints as
        // "200~W".
        StringBuilder rule = new StringBuilder(String.valueOf(hourlyServiceFee)).append("元/").append(isByHour ? "小时" : "度").append("(").append(usedPrice).append(")");

        tOrderInfoVo.setServiceFeeRule(rule.toString());

        // Total is electric fee plus service fee, so 0.22 + 0.20 gives 0.42.
        return electricFee.add(serviceFee).doubleValue();
    }

    public Double getElectricPrice(Device device) {

        // Each step overrides the last: 0.8 by default, then the "ELECTRIC_FEE" global config,
        // then the device's network-dot price. On an exception the value reached so far is
        // returned, so an unparsable config keeps 0.8 and skips the dot lookup.
        Double electricPrice = 0.8;
        try {
            // 平台设置的默认电价
            String fee = configService.getGlobalConfig("ELECTRIC_FEE");
            if(StringUtils.isNotEmpty(fee)) {
                electricPrice = Double.parseDouble(fee);
            }

            if (device != null) {
                // 联网点电价优先级更高
                NetworkDot networkDot = networkDotMapper.findNetworkDotInfoById(device.getNetworkDotId());
                if (networkDot != null && networkDot.getElectricPrice() != null) {
                    electricPrice = networkDot.getElectricPrice();
                }
            }
        } catch (Exception e) {
            logger.error("获取电价报错：" + e.getMessage(), e);
        }
        return electricPrice;

    }

    /**
     * 扣款
     *
     * @param money        订单金额
     * @param tOrderInfoVo 订单信息
     * @return // 实际支付金额和赠送金额
     */
    public Map<String, Double> deduction(double money, TOrderInfoVo tOrderInfoVo) {
        // 加上保费
        double insuranceFee = tOrderInfoVo.getInsuranceFee();
        // Balances hold three figures: total cash, a real-paid part and a gift part. The charge
        // plus insurance comes first from the real-paid part and then from the gift part; card
        // orders pay no insurance.
        logger.info("订单{}需要支付金额：{}，保费：{}", tOrderInfoVo.getOrderCode(), money, insuranceFee);

        double orderRealMoney = 0.0;
        double orderGiveMoney = 0.0;

        double userCash = 0.0;//用户金额
        double userRealityPayMoney = 0.0;//用户实际支付金额
        double userGiveMoney = 0.0;//用户赠送金额

        // For card orders this stays a blank object and is never saved.
        TAppUser appUser = new TAppUser();
        int orderType = tOrderInfoVo.getOrderType();
        // 根据卡或用户余额来付款
        if (orderType == 0) {// 卡支付
            // 卡支付不收保费
            insuranceFee = 0.0;
            // The card's balances come back as a map and are converted with StringISNULLUtil.
            Map cardByCardNo = cardMapper.findCardByCardNo(tOrderInfoVo.getCardNo());
            userCash = StringISNULLUtil.mapToDouble(cardByCardNo.get("cardCash"));
            userRealityPayMoney = StringISNULLUtil.mapToDouble(cardByCardNo.get("realityPayMoney"));
            userGiveMoney = StringISNULLUtil.mapToDouble(cardByCardNo.get("giveMoney"));
            logger.info("【结算前】用户金额：{}，实际支付金额：{}，增送金额：{}", userCash, userRealityPayMoney, userGiveMoney);

        } else {// 用户余额

            appUser = appUserService.findAppUserById(tOrderInfoVo.getUserId());
            // 用户余额
            userCash = appUser.getCash();
            // 实付金额有优先扣款
            userRealityPayMoney = appUser.getRealityPayMoney();
            // 赠送金额余额
            userGiveMoney = appUser.getGiveMoney();
            logger.info("【结算前】用户金额：{}，实际支付金额：{}，增送金额：{}", userCash, userRealityPayMoney, userGiveMoney);
        }
        // 剩余金额-消费金额 = 余额不足？
        BigDecimal deductMoney = BigDecimal.valueOf(money).add(BigDecimal.valueOf(insuranceFee));
        double newCash = BigDecimal.valueOf(userCash).subtract(deductMoney).doubleValue();
        double newRealityPayMoney = BigDecimal.valueOf(userRealityPayMoney).subtract(deductMoney).doubleValue();
        double newGiveMoney = userGiveMoney;
        // 实付金额不足时，差额从赠送金额中扣除
        orderRealMoney = money;
        // Cash 10.00 with real 3.00 and gift 7.00, charge 4.00 and insurance 0.50 deducts 4.50.
        // The real part is short, so order real money is 3.00, the 1.50 gap leaves gift 5.50 and
        // order gift money 1.50, and cash becomes 5.50. When the real part covers everything,
        // order real money is the charge without insurance.
        if (userRealityPayMoney < deductMoney.doubleValue()) {
            orderRealMoney = Math.min(userRealityPayMoney, money);
            newRealityPayMoney = 0.0;
            BigDecimal lackMoney = deductMoney.subtract(BigDecimal.valueOf(userRealityPayMoney));
            // A gift balance that cannot cover the gap is zeroed, and the order's gift money is
            // limited to what was there.
            if (userGiveMoney > lackMoney.doubleValue()) {
                newGiveMoney = BigDecimal.valueOf(userGiveMoney).subtract(lackMoney).doubleValue();
            } else {
                newGiveMoney = 0;
            }
            orderGiveMoney = Math.min(lackMoney.doubleValue(), userGiveMoney);
        }
        // Cash 2.00 against a 4.50 deduction would go to -2.50, so all three balance figures are
        // set to 0 instead.
        if (newCash <= 0) {
            newCash = 0.0;
            // 余额也小于等于0，支付金额和赠送金额为0
            newRealityPayMoney = 0;
            newGiveMoney = 0;
        }
        // After saving, the new cash is put on the order object, which the callers hand to the
        // push message as the remaining balance.
        if (orderType == 0) {// 卡支付
            // 更新卡余额
            cardMapper.deductCardCash(tOrderInfoVo.getCardNo(), newCash, newRealityPayMoney, newGiveMoney);
        } else {
            appUser.setCash(newCash);
            appUser.setRealityPayMoney(newRealityPayMoney);
            appUser.setGiveMoney(newGiveMoney);
            appUserService.updateAppUserInfo(appUser);
        }
        // 放到订单中，给微信推送
        tOrderInfoVo.setCash(newCash);

        logger.info("【结算后】用户金额：{}，实际支付金额：{}，赠送金额：{}", newCash, newRealityPayMoney, newGiveMoney);

        // The callers read both keys without checking for null.
        Map<String, Double> resultMap = new HashMap<>();
        resultMap.put("orderRealMoney", orderRealMoney);
        resultMap.put("orderGiveMoney", orderGiveMoney);
        return resultMap;
    }

    /**
     * 分润
     *
     * @param totalPrice   分成金额
     * @param tOrderInfoVo 订单
     */
    public void disProfit(String deviceCode, BigDecimal totalPrice, TOrderInfoVo tOrderInfoVo) {
        // isDraw为1时不分润
        if (tOrderInfoVo.getIsDraw() == 1) {
            return;
        }
        // Agent ids from the device record decide which levels share; a level whose id is null is
        // skipped.
        Map deviceInfoByDeviceCode = deviceMapper.findDeviceInfoByDeviceCode(deviceCode);
        Integer thirdAgentId = StringISNULLUtil.mapToInteger(deviceInfoByDeviceCode.get("thirdAgentId"));
        Integer secondAgentId = StringISNULLUtil.mapToInteger(deviceInfoByDeviceCode.get("secondAgentId"));
        Integer firstAgentId = StringISNULLUtil.mapToInteger(deviceInfoByDeviceCode.get("firstAgentId"));
        logger.info("一级代理：{}，二级代理：{}，三级代理：{}", firstAgentId, secondAgentId, thirdAgentId);

        BigDecimal thirdIncome = BigDecimal.ZERO;
        BigDecimal secondIncome = BigDecimal.ZERO;
        BigDecimal firstIncome = BigDecimal.ZERO;
        BigDecimal adminIncome = BigDecimal.ZERO;
        DbAdminUser firstLevelAgent = null;

        // The first-level agent is loaded once and reused for its share below; a null result from
        // the lookup would throw here.
        if (firstAgentId != null) {
            firstLevelAgent = adminUserService.findAdminUserById(firstAgentId);
            // 一级代理分润模式为2时，收益均记为0，不处理分润
            if (firstLevelAgent.getDistributeMode() == 2) {
                orderInfoMapper.updateOrderProfit(adminIncome, firstIncome, secondIncome, thirdIncome, 1, tOrderInfoVo.getId(), firstAgentId, secondAgentId, thirdAgentId);
                return;
            }
        }

        // 三级代理分成
        if (!Objects.isNull(thirdAgentId)) {
            // Each level's gross share is the amount times its interestRate, converted through its
            // string form to keep the decimal as printed.
            DbAdminUser adminUserById = adminUserService.findAdminUserById(thirdAgentId);
            String value = String.valueOf(adminUserById.getInterestRate());
            thirdIncome = totalPrice.multiply(new BigDecimal(value));
            adminUserService.addIncome(adminUserById.getId(), thirdIncome);
        }
        // 二级代理分成
        if (!Objects.isNull(secondAgentId)) {
            DbAdminUser adminUserById = adminUserService.findAdminUserById(secondAgentId);
            String value = String.valueOf(adminUserById.getInterestRate());
            secondIncome = totalPrice.multiply(new BigDecimal(value));
            // Third-level income is subtracted from the second level's gross share. With 10.00 and
            // rates 0.3 and 0.5, the third level gets 3.00 and the second 2.00.
            if (thirdIncome.equals(BigDecimal.ZERO)) {
                adminUserService.addIncome(adminUserById.getId(), secondIncome);
            } else {// 有三级代理,
                secondIncome = secondIncome.subtract(thirdIncome);
                adminUserService.addIncome(adminUserById.getId(), secondIncome);
            }
        }
        // 一级代理分成
        if (firstLevelAgent != null) {
            String value = String.valueOf(firstLevelAgent.getInterestRate());
            firstIncome = totalPrice.multiply(new BigDecimal(value));
            // The first level's gross share loses the second level's net share. At rate 0.6 this
            // gives 6.00 − 2.00 = 4.00.
            if (secondIncome.equals(BigDecimal.ZERO)) {
                adminUserService.addIncome(firstLevelAgent.getId(), firstIncome);
            } else {
                // 有二级代理，一级代理分成减少
                firstIncome = firstIncome.subtract(secondIncome);
                adminUserService.addIncome(firstLevelAgent.getId(), firstIncome);
            }
        }

        // 计算管理员的金额 为总金额-一级二级三级利润
        adminIncome = totalPrice.subtract(firstIncome.add(secondIncome).add(thirdIncome));
        // The admin takes the remainder: 10.00 − (4.00 + 2.00 + 3.00) = 1.00. All four figures and
        // the agent ids are then written to the order.
        logger.info("一级代理收益：{}，二级代理收益：{}，三级代理收益：{}，管理员收益：{}", firstIncome, secondIncome, thirdIncome, adminIncome);
        // 更新订单收益信息
        orderInfoMapper.updateOrderProfit(adminIncome, firstIncome, secondIncome, thirdIncome, 1, tOrderInfoVo.getId(), firstAgentId, secondAgentId, thirdAgentId);
    }

    /**
     * True while a close call for this order code is between registering the code and its finally
     * block.
     */
    public boolean isOrderInSettlement(String orderCode) {
        return inSettlementOrder.containsKey(orderCode);
    }

}
