/*
 * Serves the mini-program's order endpoints for charging devices: creating an order and starting a
 * port, listing and looking up orders, stopping an order, and reporting today's used minutes or
 * energy. saveOrder checks the user, the device port and any pending order, then tries an annual
 * package, then a monthly package, and otherwise checks the wallet balance and decides whether the
 * order is a draw order. It stores an OrderInfo, builds a hex command frame with a CRC, sends it
 * through messageService to "/down/" plus the device code, and echoes the command to that device's
 * WebSocket listeners. closeOrder follows the same frame-and-send path with a stop frame.
 * canUseAnnual and canUseMonthly share getUsedMinute to apply daily caps from today's orders.
 */
package com.miratia.szcp.controller.app;

import com.alibaba.druid.support.json.JSONUtils;
import com.miratia.szcp.config.jwt.JwtIgnore;
import com.miratia.szcp.entity.NetworkDot;
import com.miratia.szcp.entity.OrderInfo;
import com.miratia.szcp.entity.TAnnualUser;
import com.miratia.szcp.entity.TAppUser;
import com.miratia.szcp.entity.TMonthly;
import com.miratia.szcp.entityVo.TOrderInfoVo;
import com.miratia.szcp.mapper.TPowerRecordMapper;
import com.miratia.szcp.service.SharingConfigService;
import com.miratia.szcp.service.TAnnualService;
import com.miratia.szcp.service.TAppUserService;
import com.miratia.szcp.service.TDeviceService;
import com.miratia.szcp.service.TMonthlyService;
import com.miratia.szcp.service.TNetworkDotService;
import com.miratia.szcp.service.TOrderInfoService;
import com.miratia.szcp.service.device.MessageService;
import com.miratia.szcp.utils.CrcTest;
import com.miratia.szcp.utils.HexUtils;
import com.miratia.szcp.utils.ResultUtil;
import com.miratia.szcp.utils.StringISNULLUtil;
import com.miratia.szcp.websocket.WebSocketServer;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 小程序端订单接口
 */
@Controller
@RequestMapping(value = "app/order")
public class TAppOrderController {

    static Logger logger = LoggerFactory.getLogger(TAppOrderController.class);

    @Autowired
    private TAppUserService userService;
    @Autowired
    private TDeviceService deviceService;
    @Autowired
    private TNetworkDotService networkDotService;
    @Autowired
    private TOrderInfoService tOrderInfoService;
    /**
     * Sends raw command bytes to a device topic; saveOrder and closeOrder both build their frames
     * for it.
     */
    @Autowired
    public MessageService messageService;
    @Autowired
    public TPowerRecordMapper powerRecordMapper;
    @Autowired
    private TMonthlyService tMonthlyService;
    @Autowired
    private TAnnualService annualService;
    @Autowired
    private SharingConfigService configService;

    /**
     * 添加订单
     *
     * @param userId     用户id
     * @param deviceCode 设备码
     * @param totalPrice 总价
     * @param devicePort 端口
     * @param orderType  订单类型（0:金额订单,，1:功率订单 2:时长订单 3:周期充电 4:年度会员充电）
     * @param hour       订单分钟（按电量时为度数）
     * @param type       0:按功率   1按电量 2联动 ，3固定功率
     * @param isFullStop 0:充满停机，1不用充满就停
     * @return
     */
    @RequestMapping(value = "saveOrder")
    @JwtIgnore
    @ResponseBody
    @Transactional
    public ResultUtil saveOrder(@RequestParam("userId") Integer userId,
                                @RequestParam("deviceCode") String deviceCode,
                                @RequestParam("totalPrice") Double totalPrice,
                                @RequestParam("devicePort") Integer devicePort,
                                @RequestParam("orderType") Integer orderType,
                                @RequestParam("hour") Integer hour,
                                @RequestParam("type") String type,
                                @RequestParam(value = "isFullStop", required = false, defaultValue = "1") Integer isFullStop,
                                @RequestParam(value = "insuranceFee", required = false, defaultValue = "0") Double insuranceFee) {
        // 校验参数合法性
        if (Objects.isNull(userId) || StringUtils.isBlank(deviceCode)
                || Objects.isNull(totalPrice) || Objects.isNull(devicePort)
                || Objects.isNull(orderType) || Objects.isNull(hour)) {
            // Returned before any lookup or insert, so no order row is written when a required
            // parameter is missing.
            return ResultUtil.error("参数不合格");
        }
        // Caps the requested value at 720 before any package clamping, so a request of 1000 goes
        // on as 720; for type "01" this cap applies to energy units rather than minutes.
        if (hour > 720) {
            hour = 720;
        }
        // 查询用户信息
        TAppUser appUser = userService.findAppUserById(userId);
        if (Objects.isNull(appUser)) {
            return ResultUtil.error("用户不存在");
        }
        //查询到设备的信息
        Map device = deviceService.findDeviceInfoByDeviceCode(deviceCode);
        if (Objects.isNull(device)) {
            return ResultUtil.error("设备未录入");
        }
        // 查询设备的端口状态
        Integer portStatus = (Integer) device.get("port" + devicePort);
        // 如果1为使用状态
        if (portStatus == 1) {
            // The port state is read from the device map under "port" plus the port number, e.g.
            // "port2" for port 2; a value of 1 rejects the request.
            return ResultUtil.error("端口" + devicePort + "正在使用状态");
        }
        // Looks for an existing status-0 order on the same device and port; limit 1 is enough
        // because only presence matters, and any hit blocks a second submission.
        Map orderMap = new HashMap<>();
        orderMap.put("orderStatus", 0);
        orderMap.put("page", 0);
        orderMap.put("limit", 1);
        orderMap.put("deviceCode", deviceCode);
        orderMap.put("port", devicePort);
        // 查询是否有正在提交的订单
        List<TOrderInfoVo> orderList = tOrderInfoService.findAppOrderList(orderMap);
        if (orderList.size() > 0) {
            return ResultUtil.error("已提交订单，请勿重复提交");
        }
        // isDraw stays 0 for package orders, because the draw decision is made only in the
        // non-package branch.
        int isDraw = 0;
        // 检查用户是否可以使用包年或包月充电
        boolean canUseMonthly = false;
        // Annual eligibility is checked first and wins; monthly is only consulted when annual is
        // refused. On success the order type becomes 4 or 3, type becomes "00", and hour is
        // replaced by the package-clamped minutes.
        Map<String, Object> annualMap = this.canUseAnnual(userId, device, hour);
        boolean canUseAnnual = (boolean) annualMap.get("canUseAnnual");
        if (canUseAnnual) {
            logger.info("用户{}使用包年充电{}分钟", userId, hour);
            orderType = 4;
            // 包年类型直接转换为固定功率
            type = "00";
            hour = (int) annualMap.get("hour");
        } else {
            Map<String, Object> monthlyMap = this.canUseMonthly(userId, device, hour);
            canUseMonthly = (boolean) monthlyMap.get("canUseMonthly");
            if (canUseMonthly) {
                logger.info("用户{}使用包月充电{}分钟", userId, hour);
                orderType = 3;
                // 包月类型直接转换为固定功率
                type = "00";
                hour = (int) monthlyMap.get("hour");
            } else {
                // 类型不为3的时候才判断订单金额大于余额则提示
                if (!"03".equals(type)) {
                    // 使用bigdecimal比较，避免double精度问题
                    if (BigDecimal.valueOf(appUser.getCash()).compareTo(BigDecimal.valueOf(totalPrice)) < 0) {
                        // This first check compares the balance against this order's price alone.
                        return ResultUtil.error("订单金额不能大于余额，请充值");
                    }
                    // The second check also subtracts the amount findAppOrderSumPrice returns for
                    // this user: cash 10.00, sum 6.00 and price 5.00 give a remainder of 4.00,
                    // below 5.00, so the order is refused although 10 covers 5.
                    double appOrderSumPrice = tOrderInfoService.findAppOrderSumPrice(userId);
                    BigDecimal remain = BigDecimal.valueOf(appUser.getCash()).subtract(new BigDecimal(appOrderSumPrice));
                    if (remain.doubleValue() < totalPrice) {
                        return ResultUtil.error("当前已有订单在充电,余额不足开启其他端口,请充值");
                    }
                } else {
                    // 校验设备启动最低余额限制
                    String minBalance = configService.getGlobalConfig("CHARGING_START_BALANCE");
                    // For type "03" the price is not compared at all; only the global
                    // CHARGING_START_BALANCE threshold, parsed with Double.valueOf, applies.
                    if (appUser.getCash().compareTo(Double.valueOf(minBalance)) < 0) {
                        return ResultUtil.error("余额小于启动充电最低余额" + minBalance + "元,请充值");
                    }
                }
                // 是否抽奖 0为不是抽奖订单  根据设备订单数控制
                // 查询已有订单数判断是否抽奖
                int orderCount = tOrderInfoService.getOrderCountByDeviceCode(deviceCode);
                // 对应网点抽奖数
                NetworkDot networkDot = networkDotService.findNetworkDotInfoById(StringISNULLUtil.mapToInteger(device.get("networkDotId")));
                // The network dot's own draw interval is used when present; the global
                // DRAW_ORDER_NUMBER is read only when the dot has none.
                Integer drawOrderNumber = networkDot.getDrawNumber();
                if (drawOrderNumber == null) {
                    drawOrderNumber = Integer.valueOf(configService.getGlobalConfig("DRAW_ORDER_NUMBER"));
                }
                // The new order is the (orderCount + 1)th for this device: with an interval of 10
                // and 19 existing orders, 20 % 10 == 0 marks it as a draw order.
                if ((orderCount + 1) % drawOrderNumber == 0) {
                    isDraw = 1;
                }
            }

        }
        // The order code is 14 timestamp digits followed by a 7-digit number, since (random * 9 +
        // 1) * 1000000 lies between 1000000 and 9999999; random 0.5 gives 5500000.
        DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        Calendar calendar = Calendar.getInstance();
        String dateName = df.format(calendar.getTime());
        int randomSuffix = (int) ((Math.random() * 9 + 1) * 1000000);
        String outTradeNo = dateName + randomSuffix;

        //添加订单信息

        OrderInfo orderInfoMy = new OrderInfo();
        orderInfoMy.setOrderCode(outTradeNo);//订单号
        orderInfoMy.setUserId(appUser.getId());//用户id
        orderInfoMy.setDeviceId(StringISNULLUtil.mapToInteger(device.get("id")));//设备id
        orderInfoMy.setTotalPrice(BigDecimal.valueOf(totalPrice));//总价
        orderInfoMy.setDeviceCode(deviceCode);//设备码
        orderInfoMy.setDevicePort(devicePort);//设备端口
        orderInfoMy.setOrderType(orderType);//订单类型（0:金额订单,，1:功率订单 2:时长订单 3:周期充电 4:年度会员充电）
        // New orders start with status 0 and pay status 1; status 0 is also what the duplicate
        // check above searches for.
        orderInfoMy.setOrderStatus(0);//订单状态
        orderInfoMy.setPayStatus(1);//支付状态 0 ：未支付 1：已支付2：支付失败3：退款
        // Continued charging is decided from type before the switch below rewrites it, so "03"
        // orders are flagged even though they are sent as "00".
        if (orderType == 3 || orderType == 4 || "03".equals(type)) {
            orderInfoMy.setIsContinued(1);//是否续充，0,不续充，1：续充
        } else {
            orderInfoMy.setIsContinued(0);//是否续充，0,不续充，1：续充
        }
        orderInfoMy.setIsDraw(isDraw);//是否抽奖，0,不抽奖，1：抽奖
        orderInfoMy.setInsuranceFee(insuranceFee);
        // The price type is saved from the type string as it stands here, e.g. "02" stores 2,
        // while the command frame uses whatever the switch below leaves in type.
        orderInfoMy.setPriceType(Integer.parseInt(type));//计费类型,0:按功率   1按电量 2联动 ，3固定功率
        Calendar ca = Calendar.getInstance();
        //订单创建时间
        orderInfoMy.setCreateTime(ca.getTime());
        orderInfoMy.setStartTime(ca.getTime());
        // Package orders skip the switch, because type is already "00" and hour already holds
        // clamped minutes.
        if (canUseAnnual || canUseMonthly) {
            ca.add(Calendar.MINUTE, hour);
        } else {
            switch (type) {
                case "01":
                    // 按电量：hour为度数，下发和保存都以0.01度计，报文中只有两个字节
                    hour = Math.min(hour * 100, 0xFFFF);
                    break;
                case "02":
                    // Type "02" is sent as "00" with a fixed value of 25, whatever hour was
                    // requested.
                    type = "00";
                    hour = 25;
                    break;
                case "03":
                    type = "00";
                    break;
                case "00":
                default:
                    //则为功率类型的订单
                    break;
            }
            // The end time adds hour as minutes after the switch, so it uses the value the switch
            // left, including the scaled value for "01".
            ca.add(Calendar.MINUTE, hour);
        }
        // 使用分钟运算(hour为分钟)
        orderInfoMy.setEndTime(ca.getTime());//订单结束时间
        // The stored hour is the same number written into the command frame.
        orderInfoMy.setHour(hour + "");//订单的分钟数
        // The insert precedes the command; under @Transactional a runtime exception thrown after
        // this point rolls the insert back by Spring's default, but a frame already sent stays
        // sent.
        tOrderInfoService.addOrderInfo(orderInfoMy);
        // 将端口启动
        Integer port = devicePort;
        // When isFullStop is 0 the port byte gets its high bit set, e.g. port 3 becomes 0x83 and
        // is written as "83".
        if (isFullStop == 0) {
            port = devicePort | 0x80;
        }
        String ports = String.format("%02x", port);
        // Frame text is the fixed prefix, two hex digits of port, the type string inserted
        // verbatim, and hour as four lowercase hex digits; type "01" with hour 500 appends "83",
        // "01", "01f4". A type that is not two characters long shifts every following byte.
        String head = "2A0AAE" + ports + type + String.format("%04x", hour);
        byte[] bytes = HexUtils.hexStringToBytes(head);
        // The CRC covers the bytes of head only; its text passes through HighAndLowSwap before
        // being appended, followed by the closing "23".
        String crc = CrcTest.getCRC(bytes);
        System.out.println("CRC:" + crc);
        String crcs = HexUtils.HighAndLowSwap(crc);
        String cmd = head + crcs + "23";
        //发送启动充电指令
        messageService.sendMqttMessage("/down/" + deviceCode, 1, HexUtils.hexStringToBytes(cmd));
        // The WebSocket payload wraps the command details under messageData with messageType 1;
        // closeOrder sends its details without this wrapper.
        Map map = new HashMap();
        Map data = new HashMap();
        data.put("messageType", 1);
        map.put("deviceCode", deviceCode);
        map.put("devicePort", devicePort);
        map.put("type", 1);
        map.put("commandContent", cmd);
        map.put("createTime", new Date());
        map.put("commandRemarks", "启动" + devicePort + "端口");
        data.put("messageData", map);
        WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));
        return ResultUtil.success("执行成功!");
    }

    /**
     * 查询设备端口的订单列表
     *
     * @param deviceCode
     * @param port
     * @param page
     * @param limit
     * @param userId
     * @param orderStatus 订单状态
     * @return
     */
    @RequestMapping(value = "getOrderList")
    @JwtIgnore
    @ResponseBody
    public ResultUtil getOrderList(@RequestParam("deviceCode") String deviceCode,
                                   @RequestParam("port") Integer port,
                                   @RequestParam("page") Integer page,
                                   @RequestParam("limit") Integer limit,
                                   @RequestParam("userId") Integer userId,
                                   @RequestParam("orderStatus") Integer orderStatus) {

        //校验参数的合法性
        if (StringUtils.isBlank(deviceCode) || Objects.isNull(userId) || Objects.isNull(port) || Objects.isNull(page)
                || Objects.isNull(limit) || Objects.isNull(orderStatus)
        ) {
            return ResultUtil.error("参数不合格");
        } else {
            try {
                Map orderMap = new HashMap<>();
                orderMap.put("deviceCode", deviceCode);
                orderMap.put("port", port);
                orderMap.put("orderStatus", orderStatus);
                // page is 1-based and turned into a row offset, e.g. page 3 with limit 10 becomes
                // offset 20.
                orderMap.put("page", ((page - 1) * limit));
                orderMap.put("limit", limit);
                orderMap.put("userId", userId);
                List<TOrderInfoVo> appOrderList = tOrderInfoService.findAppOrderList(orderMap);
                return ResultUtil.success(appOrderList);
            } catch (Exception e) {
                // Any exception from the query becomes this fixed message, so the caller gets no
                // detail.
                return ResultUtil.error("查询设备信息失败");
            }
        }
    }

    /**
     * 根据订单号查询订单详情
     *
     * @param orderCode
     * @return
     */
    @RequestMapping(value = "getOrderListByOrderCode")
    @JwtIgnore
    @ResponseBody
    public ResultUtil getOrderListByOrderCode(@RequestParam("orderCode") String orderCode) {

        //校验参数的合法性
        if (Objects.isNull(orderCode)
        ) {
            return ResultUtil.error("参数不合格");
        } else {
            try {
                Map orderMap = new HashMap<>();
                orderMap.put("orderCode", orderCode);
                // 查询订单信息
                TOrderInfoVo order = tOrderInfoService.findAppOrderByOrderCode(orderMap);
                return ResultUtil.success(order);
            } catch (Exception e) {
                return ResultUtil.error("查询订单详情失败");
            }
        }
    }

    /**
     * 分页查询订单信息
     *
     * @param page        第几页
     * @param limit       每页显示多少条
     * @param userId      用户id
     * @param orderStatus 订单状态
     * @return
     */
    @RequestMapping(value = "getAppOrderListTable")
    @JwtIgnore
    @ResponseBody
    public ResultUtil findAppOrderListTable(@RequestParam("page") Integer page,
                                            @RequestParam("limit") Integer limit,
                                            @RequestParam("userId") Integer userId,
                                            @RequestParam("orderStatus") Integer orderStatus) {
        //校验参数的合法性
        if (Objects.isNull(page)
                || Objects.isNull(limit) || Objects.isNull(orderStatus)
        ) {
            return ResultUtil.error("参数不合格");
        } else {
            try {
                Map orderMap = new HashMap<>();
                orderMap.put("orderStatus", orderStatus);
                // Same 1-based page-to-offset conversion as getOrderList; userId is passed through
                // as given.
                orderMap.put("page", ((page - 1) * limit));
                orderMap.put("limit", limit);
                orderMap.put("userId", userId);
                List<TOrderInfoVo> appOrderList = tOrderInfoService.findAppOrderListTable(orderMap);
                return ResultUtil.success(appOrderList);
            } catch (Exception e) {
                return ResultUtil.error("查询订单列表失败");
            }
        }
    }

    /**
     * 通过订单号关闭订单
     *
     * @param orderCode  订单编号
     * @param deviceCat  设备种类
     * @return
     */
    @RequestMapping(value = "closeOrder")
    @JwtIgnore
    @ResponseBody
    public ResultUtil closeOrder(@RequestParam("orderCode") String orderCode,
                                 @RequestParam(value = "deviceCat",defaultValue = "0") Integer deviceCat) {
        if (StringUtils.isBlank(orderCode)) {
            return ResultUtil.error("参数不合格");
        }
        try {
            Map orderMap = new HashMap<>();
            orderMap.put("orderCode", orderCode);
            // 查询订单
            TOrderInfoVo order = tOrderInfoService.findAppOrderByOrderCode(orderMap);
            // Only orders in status 1 can be ended; other statuses are refused before any stop
            // type is written or any frame is sent.
            if (order.getOrderStatus() != 1) {
                return ResultUtil.error("订单不可结束");
            }
            // 修改订单状态为人为停机，
            tOrderInfoService.updateStopType(order.getId(), 9, "");
            // 向硬件发送关闭充电指令
            String ports = String.format("%02x", order.getDevicePort());
            // Shorter stop frame: fixed prefix plus port, then the swapped CRC and "23", built the
            // same way as in saveOrder.
            String head = "2A07AF" + ports;
            byte[] bytes = HexUtils.hexStringToBytes(head);
            String crc = CrcTest.getCRC(bytes);
            String crcs = HexUtils.HighAndLowSwap(crc);
            String cmd = head + crcs + "23";
            logger.info("用户结束充电，订单号：{}，关闭端口报文：{}", orderCode, cmd);
            //关闭订单
            messageService.sendMqttMessage("/down/" + order.getDeviceCode(), 1, HexUtils.hexStringToBytes(cmd));
            //服务器通知前台关闭定时器
            Map map = new HashMap<>();
            map.put("deviceCode",order.getDeviceCode());
            map.put("type",1);
            map.put("commandContent",cmd);
            // The remark uses the two-digit hex text of the port, not the decimal number.
            map.put("commandRemarks", "关闭订单"+ports+"端口");
            WebSocketServer.sendMsg(order.getDeviceCode(), JSONUtils.toJSONString(map));
            return ResultUtil.success();
        } catch (Exception e) {
            // The catch covers the lookup, the stop-type update and the send, so all of them end
            // in this one message.
            return ResultUtil.error("取消订单失败");
        }
    }

    /**
     * 查询当天订单已充电分钟数
     *
     * @param userId    用户id
     * @param orderType 0:金额订单,，1:功率订单 2:时长订单 3:周期充电 4:年度会员充电
     * @return
     */
    @RequestMapping(value = "getOrderSumHourByTime")
    @JwtIgnore
    @ResponseBody
    public ResultUtil getOrderSumHourByTime(@RequestParam("userId") Integer userId,
                                            @RequestParam("orderType") Integer orderType) {
        // 参数校验
        if (Objects.isNull(userId) || Objects.isNull(orderType)) {
            return ResultUtil.error("参数不合格");
        }
        try {
            // Returns today's summed minutes for the given order type, counted from local midnight
            // through getUsedMinute.
            return ResultUtil.success(getUsedMinute(userId, orderType));
        } catch (Exception e) {
            return ResultUtil.error("查询订单已充电分钟失败");
        }
    }

    /**
     * 查询当天订单已用电量
     *
     * @param userId    用户id
     * @param orderType 0:金额订单,，1:功率订单 2:时长订单 3:周期充电 4:年度会员充电
     * @return
     */
    @RequestMapping(value = "getOrderUsedDegree")
    @JwtIgnore
    @ResponseBody
    public ResultUtil getOrderUsedDegree(@RequestParam("userId") Integer userId,
                                         @RequestParam("orderType") Integer orderType) {
        // 参数校验
        if (Objects.isNull(userId) || Objects.isNull(orderType)) {
            return ResultUtil.error("参数不合格");
        }
        try {
            // Same daily window as above, but summing energy through getUsedDegree.
            return ResultUtil.success(getUsedDegree(userId, orderType));
        } catch (Exception e) {
            return ResultUtil.error("查询订单已充电分钟失败");
        }
    }

    /**
     * 检查用户升级成包月后是否可以使用 并且返回最小可用分钟数
     *
     * @param userId 用户id
     * @param device 设备对象
     * @return Map对象 可用为true 不可用为false 对应分钟最小值
     */
    private Map<String, Object> canUseMonthly(Integer userId, Map<String, Object> device, int hour) {
        Map<String, Object> result = new HashMap<>();
        boolean canUseMonthly = false;
        // 查询用户充电是否大于包月充电功率上限
        TAppUser user = userService.findAppUserById(userId);
        // 查询用户是否有包月
        TMonthly monthly = tMonthlyService.getMonthlyByUserId(userId);
        if (Objects.nonNull(monthly)) {
            Boolean hasMonthCard = false;
            // The flag is read through toString and parsed, so the column may hold a number or
            // numeric text; only the value 1 enables monthly use.
            if (Integer.valueOf(device.get("hasMonthCard").toString()) == 1) {
                hasMonthCard = true;
            }
            logger.info("设备是否开启包月：{}，用户包月是否有效：{}", hasMonthCard, monthly.isAvailable());
            // All three must hold: the device allows monthly cards, the package is available, and
            // its network dot matches the device's.
            canUseMonthly = hasMonthCard && monthly.isAvailable()
                    && monthly.getNetworkDotId().equals(Integer.valueOf(device.get("networkDotId").toString()));
            if (canUseMonthly) {
                // 包月剩余分钟数
                long remainMinute = monthly.getTime() - monthly.getUsedTime();
                logger.info("用户{}包月剩余{}分钟，当前订单充电{}分钟", userId, remainMinute, hour);
                if (remainMinute <= 0) {
                    canUseMonthly = false;
                } else if (user.getChargingPower() != null && monthly.getPowerUpper() != null
                        && user.getChargingPower().compareTo(monthly.getPowerUpper()) > 0) {
                    canUseMonthly = false;
                } else {
                    // With no daily cap only the total remainder clamps: a remainder of 40 and a
                    // request of 60 give 40.
                    if (Objects.isNull(monthly.getDailyTime())) {
                        if (remainMinute < hour) {
                            hour = (int) remainMinute;
                        }
                    } else {
                        // 每日封顶时长不为空，先查询这天已经使用时长
                        long usedMinute = getUsedMinute(userId, 3);
                        // 今日包月充电剩余分钟数
                        int toDayCanUseTime = (int) (monthly.getDailyTime() - usedMinute);
                        logger.info("用户{}包月每日限免时长：{}，今日已使用包月时长：{}", userId, monthly.getDailyTime(), usedMinute);
                        if (toDayCanUseTime <= 0) {
                            logger.info("用户{}包月每日限免时长已用完", userId);
                            canUseMonthly = false;
                        } else {
                            // Example: daily cap 120, used 90, remainder 200 and request 60 give
                            // min(30, 200) = 30, so hour becomes 30.
                            int chargeMinute = Math.min(toDayCanUseTime, (int) remainMinute);
                            if (chargeMinute < hour) {
                                //当前充电分钟数要小于剩余时长
                                hour = chargeMinute;
                            }
                        }
                    }
                }
            }
        }
        result.put("canUseMonthly", canUseMonthly);
        // hour is changed only on the usable path; saveOrder reads it only when the flag is true.
        result.put("hour", hour);
        return result;
    }


    /**
     * 检查用户升级成包年后是否可以使用 并且返回最小可用分钟数
     *
     * @param userId 用户id
     * @param device 设备对象
     * @return Map对象 可用为true 不可用为false 对应分钟最小值
     */
    private Map<String, Object> canUseAnnual(Integer userId, Map<String, Object> device, int hour) {
        Map<String, Object> result = new HashMap<>();
        boolean canUseAnnual = false;
        // 查询用户是否有包年
        TAnnualUser annualUser = annualService.getAnnualUserByUserId(userId);
        if (Objects.nonNull(annualUser)) {
            Boolean hasAnnualCard = false;
            // Same parsing as the monthly flag; only the value 1 enables annual use.
            if (Integer.valueOf(device.get("hasAnnualCard").toString()) == 1) {
                hasAnnualCard = true;
            }
            logger.info("设备是否开启包年：{}，用户包年是否有效：{}", hasAnnualCard, annualUser.isAvailable());
            // Unlike the monthly check, no charging-power limit is applied here.
            canUseAnnual = hasAnnualCard && annualUser.isAvailable()
                    && annualUser.getNetworkDotId().equals(Integer.valueOf(device.get("networkDotId").toString()));
            if (canUseAnnual) {
                // 包年剩余分钟数
                long remainMinute = annualUser.getTotalMinute() - annualUser.getUsedMinute();
                logger.info("用户{}包年剩余{}分钟，当前订单充电{}分钟", userId, remainMinute, hour);
                if (remainMinute <= 0) {
                    canUseAnnual = false;
                } else {
                    if (Objects.isNull(annualUser.getDailyMinute())) {
                        if (remainMinute < hour) {
                            hour = (int) remainMinute;
                        }
                    } else {
                        // 每日封顶时长不为空，先查询这天已经使用时长
                        long usedMinute = getUsedMinute(userId, 4);
                        // 包年充电剩余分钟数
                        int todayCanUseMinute = (int) (annualUser.getDailyMinute() - usedMinute);
                        logger.info("用户{}包年每日限免时长：{}，当天已使用时长：{}", userId, annualUser.getDailyMinute(), usedMinute);
                        if (todayCanUseMinute <= 0) {
                            logger.info("用户{}包年每日限免时长已用完", userId);
                            canUseAnnual = false;
                        } else {
                            // Example: daily cap 60, used 50, remainder 300 and request 30 give
                            // min(10, 300) = 10, so hour becomes 10.
                            int chargeMinute = Math.min(todayCanUseMinute, (int) remainMinute);
                            if (chargeMinute < hour) {
                                //当前充电分钟数要小于剩余时长
                                hour = chargeMinute;
                            }
                        }
                    }
                }
            }
        }
        result.put("canUseAnnual", canUseAnnual);
        // As in canUseMonthly, the caller uses hour only when canUseAnnual is true.
        result.put("hour", hour);
        return result;
    }

    /**
     * 查询当天指定类型的时间已用分钟
     *
     * @param userId    用户id
     * @param orderType
     * @return
     */
    private long getUsedMinute(Integer userId, Integer orderType) {
        // 查询这天已经使用时长
        Calendar calendar = Calendar.getInstance();
        // 把开始时间设置为今天的0点
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        // Clearing minute, second and millisecond along with the hour sets the start to local
        // midnight in the JVM's default time zone.
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date startTime = calendar.getTime();
        // 表示到了第二天零点
        calendar.add(Calendar.DATE, 1);
        Date endTime = calendar.getTime();
        // The service sums this user's minutes for the order type between the two bounds.
        return tOrderInfoService.getOrderSumHourByTime(userId, orderType, startTime, endTime);
    }

    /**
     * 查询当天指定类型的已用电量
     *
     * @param userId    用户id
     * @param orderType
     * @return
     */
    private double getUsedDegree(Integer userId, Integer orderType) {
        // 查询这天已经使用电量
        Calendar calendar = Calendar.getInstance();
        // 把开始时间设置为今天的0点
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        // Same local-midnight window as getUsedMinute.
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date startTime = calendar.getTime();
        // 表示到了第二天零点
        calendar.add(Calendar.DATE, 1);
        Date endTime = calendar.getTime();
        // Returns the energy total as a double rather than a long minute count.
        return tOrderInfoService.getOrderTotalPowerByTime(userId, orderType, startTime, endTime);
    }
}
