/*
 * Handles hex-text frames that charging devices publish over MQTT, and answers them on /down/ plus
 * the device code. receiveMessage reads each frame's length and command bytes, updates device,
 * card and order rows through the mappers, and pushes a JSON record of each received and sent
 * frame to the device's WebSocket channel; a joined payload is cut into frames first. Power
 * reports go to receivePower, which keeps per-port state in powerMap and lowPowerMap under the key
 * deviceCode_port, extends charging and stops ports through closePort. Outbound frames are a hex
 * head, its CRC passed through HexUtils.HighAndLowSwap, and 23, published by sendMqttMessage.
 */
package com.miratia.szcp.service.device;

import com.alibaba.druid.support.json.JSONUtils;
import com.miratia.szcp.entity.Device;
import com.miratia.szcp.entity.DeviceStatusRecord;
import com.miratia.szcp.entity.OrderInfo;
import com.miratia.szcp.entity.PowerRecord;
import com.miratia.szcp.entity.PriceContent;
import com.miratia.szcp.entity.TMonthly;
import com.miratia.szcp.entityVo.TOrderInfoVo;
import com.miratia.szcp.mapper.TCardMapper;
import com.miratia.szcp.mapper.TDeviceMapper;
import com.miratia.szcp.mapper.TOrderInfoMapper;
import com.miratia.szcp.mapper.TPowerRecordMapper;
import com.miratia.szcp.mqtt.MqttConfig;
import com.miratia.szcp.service.DbAdminUserService;
import com.miratia.szcp.service.TAppUserService;
import com.miratia.szcp.service.TDeviceService;
import com.miratia.szcp.service.TDeviceStatusRecordService;
import com.miratia.szcp.service.TMonthlyService;
import com.miratia.szcp.utils.CrcTest;
import com.miratia.szcp.utils.DateUtil;
import com.miratia.szcp.utils.HexUtils;
import com.miratia.szcp.utils.MessagePush;
import com.miratia.szcp.utils.StringISNULLUtil;
import com.miratia.szcp.websocket.WebSocketServer;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.fusesource.mqtt.client.Callback;
import org.fusesource.mqtt.client.CallbackConnection;
import org.fusesource.mqtt.client.QoS;
import org.omg.CORBA.SystemException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestParam;

@Service("messageService")
public class MessageServiceImpl implements MessageService {
    Logger logger = LogManager.getLogger(MessageServiceImpl.class);
    /**
     * Supplies the CallbackConnection that sendMqttMessage publishes on. Every acknowledgement,
     * card reply, start, continuation, SIM query and close frame built in this class goes out
     * through it.
     */
    @Autowired
    public MqttConfig mqttConfig;
    /**
     * Every device update here passes updateDeviceByDeviceCode a map holding deviceCode plus the
     * fields one frame carried, for example port5 set to 1 or deviceSignal. findDeviceMessagePush
     * supplies the alert recipients for cases 22 and 23, and updateSimCard is used by deviceOnline
     * and case 18.
     */
    @Autowired
    public TDeviceMapper deviceMapper;

    /**
     * Each lookup through findLastOrderByDeviceAndProt passes page 0, limit 1, the port and an
     * orderStatus: 0 for an order whose start is not yet confirmed, 1 for a running one. Only
     * element 0 of the result is used, so each handler acts on at most one order per port.
     */
    @Autowired
    public TOrderInfoMapper orderInfoMapper;
    @Autowired
    public TAppUserService appUserService;
    /**
     * Used only by case 2F of the joined-payload path, which asks it to send the upgrade file for
     * the version string the device reported.
     */
    @Autowired
    public TDeviceService tDeviceService;
    /**
     * Receives one PowerRecord for each positive power report on a port with a running order, but
     * only while that port's run of low readings is shorter than ten.
     */
    @Autowired
    public TPowerRecordMapper powerRecordMapper;
    @Autowired
    public DbAdminUserService adminUserService;
    /**
     * findCardByCardNo is queried with the ten hex characters cut from the frame, unchanged. A
     * null result is treated as an unknown card by both case 2C and case 20.
     */
    @Autowired
    public TCardMapper cardMapper;

    /**
     * Cases 1F and 21 hand their close confirmations here with the decimal port, the raw success
     * byte and the whole frame: userClose serves 1F and deviceClose serves 21. Neither case builds
     * a reply or record of its own.
     */
    @Autowired
    public PriceSumService priceSumService;
    /**
     * deviceOnline adds a TYPE_ONLINE record through this service when a heartbeat arrives from a
     * device whose status is 0.
     */
    @Autowired
    private TDeviceStatusRecordService recordService;
    /**
     * receivePower reads the user's monthly plan here for orders of orderType 3 and compares the
     * live power with the plan's powerUpper.
     */
    @Autowired
    private TMonthlyService monthlyService;
    /**
     * 端口实时功率信息
     */
    private final Map<String, Map<String, Object>> powerMap = new HashMap<>();
    /**
     * 低于功率下限次数记录
     */
    private final Map<String, List<Integer>> lowPowerMap = new HashMap<>();

    /**
     * Frames arrive as hex text. Characters 2..4 hold the length byte and characters 4..6 the
     * command code. One frame whose declared length matches length is handled directly. Anything
     * else is cut into frames by their length bytes and each piece is handled in turn.
     */
    @Override
    public void receiveMessage(String deviceCode, String mqttMessages, int length) {
        logger.info("接收到设备{}mqtt 消息：{}", deviceCode, mqttMessages);
        // Any exception below ends the whole call, skipping any later frames of a joined payload.
        // Examples are a substring past the end of a frame that is shorter than its command
        // expects, or a NumberFormatException from a parse. It only reaches printStackTrace at the
        // end.
        try {
            String cmd;
            // Loaded once and shared by every frame of this call. Heartbeat, card swipe and power
            // handling read its status, prices and limits, and updates that frames make to the
            // device row are not reflected back into this object.
            Device device = deviceMapper.findDeviceByDeviceCode(deviceCode);
            //获取指令长度
            String declaredLength = new BigInteger(mqttMessages.substring(2, 4), 16).toString();
            // The length byte counts bytes, so doubling it gives hex characters. For example,
            // "2A07..." gives 7 × 2 = 14. length must therefore be the hex character count of
            // mqttMessages for the single-frame path to run.
            int len = Integer.valueOf(declaredLength) * 2;
            //获取指令
            cmd = mqttMessages.substring(4, 6);
            logger.info("指令：{}，消息：{}，报文长度：{}，参数lenght：{}", cmd, mqttMessages, len, length);
            // WebSocket envelope reused for every push of this call. messageType is 1 except while
            // case 1E of the single-frame path reports its start result. messageData is replaced
            // before each send, so each push carries only the latest record.
            Map data = new HashMap();
            data.put("messageType", 1);
            // Shared by cases 1E and 25, and in the joined-payload path by every frame of the
            // call. Keys set by an earlier use, such as isSuccess from 1E, therefore also appear
            // in later records built on it.
            Map commentMap = new HashMap();
            if (len == length) {
                // Fields are read at fixed hex-character offsets from mqttMessages, starting at 6
                // just after the command code. Codes with no case here fall to default and produce
                // no push and no reply.
                switch (cmd) {
                    // Heartbeat steps in order: the device is marked online first, and on its
                    // first heartbeat the SIM number is also requested. The frame is then recorded
                    // as type 0, and a fixed acknowledgement is sent and recorded as type 1.
                    case "11": {
                        deviceOnline(device, "未知", 0);
                        Map map = new HashMap();
                        map.put("deviceCode", deviceCode);
                        //向客户端推送指令信息
                        map.put("type", 0);
                        map.put("commandContent", mqttMessages);
                        map.put("commandRemarks", "设备心跳数据上报");
                        map.put("createTime", new Date());
                        data.put("messageData", map);
                        WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));
                        // The acknowledgement head is constant, so the same bytes go out on every
                        // heartbeat. The recipe of head, CRC through HighAndLowSwap, then 23
                        // builds every outbound frame in this class, including closePort and the
                        // continuation frame.
                        String head = "2A07A101";
                        byte[] bytes = HexUtils.hexStringToBytes(head);
                        String crc = CrcTest.getCRC(bytes);
                        String crcs = HexUtils.HighAndLowSwap(crc);
                        sendMqttMessage("/down/" + deviceCode, 1, HexUtils.hexStringToBytes(head + crcs + "23"));
                        // The same map is reused for the reply record. type changes from 0, used
                        // here for frames received, to 1, used for frames sent, and commandContent
                        // becomes the sent frame.
                        map.put("deviceCode", deviceCode);
                        map.put("type", 1);
                        map.put("commandContent", head + crcs + "23");
                        map.put("commandRemarks", "心跳回复" + head + crcs + "23");
                        map.put("createTime", new Date());
                        data.put("messageData", map);
                        WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));
                        break;
                    }
                    case "13":
                    case "14": {
                        // Voice setting replies 13 and 14 share one handler. The byte is read with
                        // Integer.valueOf in base 10, so it parses only when both characters are
                        // digits: 01 gives 1, while 0A throws and ends the call through the outer
                        // catch.
                        String voiceEnable = mqttMessages.substring(6, 8);
                        Map deviceParam = new HashMap();
                        deviceParam.put("deviceCode", deviceCode);
                        deviceParam.put("voiceEnable", Integer.valueOf(voiceEnable));
                        deviceMapper.updateDeviceByDeviceCode(deviceParam);
                        Map map = new HashMap();
                        map.put("deviceCode", deviceCode);
                        map.put("type", 0);
                        map.put("commandContent", mqttMessages);
                        map.put("commandRemarks", "设备端语音配置返回" + mqttMessages);
                        map.put("createTime", new Date());
                        data.put("messageData", map);
                        WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));
                        break;
                    }
                    case "1E": {
                        //接收开启设备返回消息

                        String portHex = mqttMessages.substring(6, 8);
                        // The port number is the byte in decimal, for example 0C gives 12. That
                        // decimal text names the device column set below (port12) and is the port
                        // value in the order query.
                        String port = new BigInteger(portHex, 16).toString();
                        String isSuccess = mqttMessages.substring(8, 10);
                        Map maps = new HashMap();
                        maps.put("deviceCode", deviceCode);
                        // Only the exact string 01 counts as success. Success sets the device's
                        // port column to 1 and pushes messageType 2 with isSuccess 1. Any other
                        // byte pushes isSuccess 0 and changes no device column, though the order
                        // lookup below still runs.
                        if (isSuccess.equals("01")) {
                            maps.put("port" + port, 1);
                            deviceMapper.updateDeviceByDeviceCode(maps);
                            data.put("messageType", 2);

                            commentMap.put("isSuccess", 1);
                            data.put("messageData", commentMap);
                            WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));
                        } else {
                            data.put("messageType", 2);
                            commentMap.put("isSuccess", 0);
                            data.put("messageData", commentMap);
                            WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));
                        }
                        //获取未开启成功的订单
                        maps.put("orderStatus", 0);
                        // maps still holds deviceCode and, after a success, the portN flag while
                        // it is reused as the query parameters. orderStatus 0 selects an order
                        // whose start has not been confirmed yet.
                        maps.put("page", 0);
                        maps.put("limit", 1);
                        maps.put("port", port);
                        // After a successful start, the newest order on this port that is still
                        // in status 0 is moved to status 1.
                        List<TOrderInfoVo> lastOrders = orderInfoMapper.findLastOrderByDeviceAndProt(maps);
                        if (isSuccess.equals("01") && !lastOrders.isEmpty()) {
                            TOrderInfoVo tOrderInfoVo = lastOrders.get(0);
                            orderInfoMapper.updateOrderStatus(lastOrders.get(0).getId(), 1);
                        }
                        // Switching back to messageType 1 makes this push, and any later push of
                        // the call, an ordinary frame record. commentMap still holds isSuccess
                        // from the start-result push above.
                        data.put("messageType", 1);
                        commentMap.put("deviceCode", deviceCode);
                        commentMap.put("type", 0);
                        commentMap.put("commandContent", mqttMessages);
                        commentMap.put("commandRemarks", "启动" + port + "端口");
                        commentMap.put("createTime", new Date());
                        data.put("messageData", commentMap);
                        WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));


                        break;
                    }
                    case "1F": {//关闭端口
                        String portHex = mqttMessages.substring(6, 8);
                        // Close confirmations raised by a user go to priceSumService.userClose
                        // with the decimal port and the raw success byte. This branch sends no
                        // reply frame and pushes nothing to the WebSocket itself.
                        String port = new BigInteger(portHex, 16).toString();
                        String isSuccess = mqttMessages.substring(8, 10);
                        priceSumService.userClose(deviceCode, isSuccess, port, mqttMessages);
                        break;
                    }
                    case "1B": {//收到功率后判断是否进行续充
                        // The power report is parsed, cached and acted on in receivePower, which
                        // may send a continuation frame or a close frame back to the device.
                        receivePower(deviceCode, device, mqttMessages);
                        break;
                    }
                    case "21": {//关闭端口
                        String portHex = mqttMessages.substring(6, 8);
                        // Device-side close reports go to priceSumService.deviceClose with the
                        // same four arguments that case 1F passes to userClose.
                        String port = new BigInteger(portHex, 16).toString();
                        String isSuccess = mqttMessages.substring(8, 10);
                        priceSumService.deviceClose(deviceCode,isSuccess,port, mqttMessages);
                        break;
                    }
                    case "22": {  //总功率异常上报
                        // Two bytes of total power at characters 6..10 become decimal text, for
                        // example 0DAC gives 3500. This text is the value each alert carries and
                        // is shown in the record.
                        String totalPower = mqttMessages.substring(6, 10);
                        totalPower = new BigInteger(totalPower, 16).toString();
                        String head = "2A06B2";
                        byte[] bytes = HexUtils.hexStringToBytes(head);
                        String crc = CrcTest.getCRC(bytes);
                        String crcs = HexUtils.HighAndLowSwap(crc);
                        // Up to three recipients are read from findDeviceMessagePush. Each slot
                        // whose openId is blank is skipped, so a device with no recipients only
                        // gets the acknowledgement and the WebSocket record.
                        Map deviceMessagePush = deviceMapper.findDeviceMessagePush(deviceCode);
                        String firstOpenId = StringISNULLUtil.mapToString(deviceMessagePush.get("firstOpenId"));
                        String secondOpenId = StringISNULLUtil.mapToString(deviceMessagePush.get("secondOpenId"));
                        String threeOpenId = StringISNULLUtil.mapToString(deviceMessagePush.get("threeOpenId"));
                        String networkAddress = StringISNULLUtil.mapToString(deviceMessagePush.get("networkAddress"));
                        if (!StringUtils.isBlank(firstOpenId)) {
                            MessagePush.messageSBBJ(firstOpenId, deviceCode, "功率异常", totalPower, new Date(), networkAddress);
                        }
                        if (!StringUtils.isBlank(secondOpenId)) {
                            MessagePush.messageSBBJ(secondOpenId, deviceCode, "功率异常", totalPower, new Date(), networkAddress);
                        }
                        if (!StringUtils.isBlank(threeOpenId)) {
                            MessagePush.messageSBBJ(threeOpenId, deviceCode, "功率异常", totalPower, new Date(), networkAddress);
                        }
                        Map map = new HashMap<>();
                        map.put("deviceCode", deviceCode);
                        map.put("type", 0);
                        map.put("commandContent", mqttMessages);
                        map.put("commandRemarks", "总功率:" + totalPower + "异常主动上报");
                        map.put("createTime", new Date());
                        data.put("messageData", map);
                        // The acknowledgement from head 2A06B2 goes out before the WebSocket push.
                        // Unlike the heartbeat reply, it is not recorded as a type 1 entry.
                        sendMqttMessage("/down/" + deviceCode, 1, HexUtils.hexStringToBytes(head + crcs + "23"));
                        WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));
                        break;
                    }
                    case "23": {//温度异常上报
                        // The value sent in the alerts is the byte minus 60: 5A is 90 and gives
                        // 30, and a byte below 3C gives a negative number.
                        String deviceTemperature = mqttMessages.substring(6, 8);
                        deviceTemperature = new BigInteger(deviceTemperature, 16).toString();
                        String isSuccess = mqttMessages.substring(8, 10);
                        //有用户关注该设备则进行模版消息推送
                        Map deviceMessagePush = deviceMapper.findDeviceMessagePush(deviceCode);
                        String firstOpenId = StringISNULLUtil.mapToString(deviceMessagePush.get("firstOpenId"));
                        String secondOpenId = StringISNULLUtil.mapToString(deviceMessagePush.get("secondOpenId"));
                        String threeOpenId = StringISNULLUtil.mapToString(deviceMessagePush.get("threeOpenId"));
                        String networkAddress = StringISNULLUtil.mapToString(deviceMessagePush.get("networkAddress"));
                        if (!StringUtils.isBlank(firstOpenId)) {
                            MessagePush.messageSBBJ(firstOpenId, deviceCode, "温度报警", Integer.valueOf(deviceTemperature) - 60 + "", new Date(), networkAddress);
                        }
                        if (!StringUtils.isBlank(secondOpenId)) {
                            MessagePush.messageSBBJ(secondOpenId, deviceCode, "温度报警", Integer.valueOf(deviceTemperature) - 60 + "", new Date(), networkAddress);
                        }
                        if (!StringUtils.isBlank(threeOpenId)) {
                            MessagePush.messageSBBJ(threeOpenId, deviceCode, "温度报警", Integer.valueOf(deviceTemperature) - 60 + "", new Date(), networkAddress);
                        }
                        Map map = new HashMap<>();
                        map.put("deviceCode", deviceCode);
                        map.put("type", 0);
                        map.put("commandContent", mqttMessages);
                        map.put("commandRemarks", "机箱温度异常主动上报服务器");
                        map.put("createTime", new Date());
                        data.put("messageData", map);
                        //向设备返回应答指令
                        String head = "2A06B3";
                        byte[] bytes = HexUtils.hexStringToBytes(head);
                        String crc = CrcTest.getCRC(bytes);
                        String crcs = HexUtils.HighAndLowSwap(crc);
                        sendMqttMessage("/down/" + deviceCode, 1, HexUtils.hexStringToBytes(head + crcs + "23"));
                        WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));
                        break;
                    }
                    case "2C": { //设备卡号查询
                        // The card number is the ten hex characters at 6..16, passed unchanged to
                        // findCardByCardNo.
                        String icCard = mqttMessages.substring(6, 16);
                        Map map = new HashMap<>();
                        map.put("deviceCode", deviceCode);
                        map.put("type", 0);
                        map.put("commandContent", mqttMessages);
                        map.put("commandRemarks", "查询IC卡余额");
                        map.put("createTime", new Date());
                        data.put("messageData", map);
                        // The query is recorded before the card is looked up, so every 2C frame
                        // yields at least this record, whether or not the card exists.
                        WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));
                        //判断是否是非法卡：
                        Map cardByCardNo = cardMapper.findCardByCardNo(icCard);
                        //合法卡回复：
                        if (cardByCardNo != null) {
                            // The balance is multiplied by 10, truncated to an int and written as
                            // four lowercase hex digits: 12.5 becomes 125, that is 007d. Balances
                            // of 6553.6 or more give five hex digits.
                            Double cardCash = StringISNULLUtil.mapToDouble(cardByCardNo.get("cardCash")) * 10;
                            String balanceHex = String.format("%04x", cardCash.intValue());
                            String head = "2A08BC" + balanceHex;
                            byte[] bytes = HexUtils.hexStringToBytes(head);
                            String crc = CrcTest.getCRC(bytes);
                            String crcs = HexUtils.HighAndLowSwap(crc);
                            sendMqttMessage("/down/" + deviceCode, 1, HexUtils.hexStringToBytes(head + crcs + "23"));
                            map.put("deviceCode", deviceCode);
                            map.put("type", 1);
                            map.put("commandContent", head + crcs + "23");
                            map.put("commandRemarks", "查询余额-->卡号:" + icCard + ";余额" + cardCash);
                            map.put("createTime", new Date());
                            data.put("messageData", map);
                            WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));
                        } else {
                            // Unknown card: nothing is sent to the device. Only a type 1 record
                            // carrying the received frame and the text 卡号不存在 is pushed.
                            map.put("deviceCode", deviceCode);
                            map.put("type", 1);
                            map.put("commandContent", mqttMessages);
                            map.put("createTime", new Date());
                            map.put("commandRemarks", "卡号不存在");
                            data.put("messageData", map);
                            WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));
                        }
                        break;
                    }
                    case "20": { //刷卡操作
                        // Swipe frame layout: card number at 6..16, a port byte at 16..18 kept as
                        // hex text for the reply heads, and a one-byte amount at 18..20 read as 0
                        // to 255, so 02 gives 2.
                        String icCard = mqttMessages.substring(6, 16);
                        //刷卡端口号
                        String portHex = mqttMessages.substring(16, 18);
                        //10进制刷卡金额
                        Integer count = Integer.valueOf(
                                new BigInteger(mqttMessages.substring(18, 20), 16).toString());
                        //非法卡片
                        Map cardByCardNo = cardMapper.findCardByCardNo(icCard);
                        if (null == cardByCardNo) {
                            // Unknown card: the reply is head 2A0CB0000000, the port byte and
                            // 0000. It is pushed as a type 0 record of the swipe and then a type 1
                            // record of the reply, both on the same reused map.
                            String head = "2A0CB0000000" + portHex + "0000";
                            byte[] bytes = HexUtils.hexStringToBytes(head);
                            String crc = CrcTest.getCRC(bytes);
                            String crcs = HexUtils.HighAndLowSwap(crc);
                            Map map = new HashMap<>();
                            map.put("deviceCode", deviceCode);
                            map.put("type", 0);
                            map.put("commandContent", mqttMessages);
                            map.put("commandRemarks", "刷卡操作-->卡号:" + icCard + ";非法卡片");
                            map.put("createTime", new Date());
                            data.put("messageData", map);
                            WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));
                            sendMqttMessage("/down/" + deviceCode, 1, HexUtils.hexStringToBytes(head + crcs + "23"));
                            map.put("deviceCode", deviceCode);
                            map.put("type", 1);
                            map.put("commandContent", head + crcs + "23");
                            map.put("commandRemarks", "刷卡应答-->卡号:" + icCard + ";指令" + head + crcs + "23");
                            map.put("createTime", new Date());
                            data.put("messageData", map);

                            WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));
                            break;
                        } else {
                            //判断该端口是否存在进行中订单
                            Map orderMap = new HashMap();
                            // The port byte is parsed as hex here, so 0C queries port 12. A
                            // running order (status 1) on that port ends the swipe with a
                            // WebSocket record only: no reply frame and no new order.
                            orderMap.put("deviceCode", deviceCode);
                            orderMap.put("port", Integer.valueOf(portHex, 16));
                            orderMap.put("orderStatus", 1);
                            orderMap.put("page", 0);
                            orderMap.put("limit", 1);
                            List<TOrderInfoVo> orderList = orderInfoMapper.findLastOrderByDeviceAndProt(orderMap);
                            if (orderList.size() > 0) {
                                Map map = new HashMap<>();
                                map.put("deviceCode", deviceCode);
                                map.put("type", 0);
                                map.put("commandContent", mqttMessages);
                                map.put("createTime", new Date());
                                map.put("commandRemarks", "该端口存在进行中订单");
                                data.put("messageData", map);
                                WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));
                                break;
                            }
                            //判断余额是否不足
                            Double cardCash = StringISNULLUtil.mapToDouble(cardByCardNo.get("cardCash"));
                            // Balance and amount are compared in the same unit, without the ×10
                            // scaling used by the 2C balance reply. For example, cardCash 1.5
                            // against count 2 is refused with head 2A0CB0010000, the port byte and
                            // 0000.
                            if (cardCash < count) {

                                String head = "2A0CB0010000" + portHex + "0000";
                                byte[] bytes = HexUtils.hexStringToBytes(head);
                                String crc = CrcTest.getCRC(bytes);
                                String crcs = HexUtils.HighAndLowSwap(crc);
                                Map map = new HashMap<>();
                                map.put("deviceCode", deviceCode);
                                map.put("type", 0);
                                map.put("commandContent", mqttMessages);
                                map.put("commandRemarks", "刷卡操作-->卡号:" + icCard + ";余额不足");
                                map.put("createTime", new Date());
                                data.put("messageData", map);
                                WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));
                                sendMqttMessage("/down/" + deviceCode, 1, HexUtils.hexStringToBytes(head + crcs + "23"));
                                map.put("deviceCode", deviceCode);
                                map.put("type", 1);
                                map.put("commandContent", head + crcs + "23");
                                map.put("commandRemarks", "刷卡应答-->卡号:" + icCard + ";指令" + head + crcs + "23");
                                map.put("createTime", new Date());
                                data.put("messageData", map);
                                WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));
                                break;
                            } else {
                                // The order code is fourteen digits of the current date and time
                                // followed by seven random digits. Two swipes in the same second
                                // can differ only in the random part.
                                DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
                                Calendar calendar = Calendar.getInstance();
                                String dateName = df.format(calendar.getTime());
                                // Math.random() lies in [0, 1), so this lies in [1000000,
                                // 10000000). After the cast to int it always has exactly seven
                                // digits.
                                int randomPart = (int) ((Math.random() * 9 + 1) * 1000000);
                                //生成订单号
                                String outTradeNo = dateName + randomPart;
                                // The order is created already running and paid: orderStatus 1,
                                // payStatus 1, orderType 0, totalPrice equal to the swiped amount,
                                // and start and creation time both set to now.
                                OrderInfo orderInfo = new OrderInfo();
                                orderInfo.setOrderCode(outTradeNo);
                                orderInfo.setCardNo(icCard);
                                orderInfo.setDeviceId(device.getId());
                                orderInfo.setTotalPrice(BigDecimal.valueOf(count));
                                orderInfo.setDeviceCode(deviceCode);
                                orderInfo.setDevicePort(Integer.valueOf(portHex, 16));
                                orderInfo.setOrderType(0);
                                orderInfo.setOrderStatus(1);
                                orderInfo.setPayStatus(1);
                                Date date = new Date();
                                orderInfo.setCreateTime(date);
                                orderInfo.setStartTime(date);

                                // Only entry 0 of the price list is used below, for priceType 1
                                // and for the last branch, so those branches need a non-empty
                                // list. priceType 2 does not read the list here.
                                List<PriceContent> priceContentList = device.getPriceContentList();
                                Calendar ca = Calendar.getInstance();
                                ca.setTime(date);
                                // Minutes depend on the tariff. priceType 2 gives a fixed 25
                                // minutes, or 720 with the order pre-marked as continued when
                                // isElectricityCharge is 1. Every other priceType scales entry 0's
                                // duration by the swiped amount.
                                Integer minute;
                                //包干，功率范围，不续充
                                if (device.getPriceType() == 2 && device.getIsElectricityCharge() == 0) {
                                    minute = 25;
                                    //包干，功率范围，续充
                                } else if (device.getPriceType() == 2 && device.getIsElectricityCharge() == 1) {
                                    minute = 720;
                                    orderInfo.setIsContinued(1);
                                } else if (device.getPriceType() == 1) {
                                    // priceType 1: duration × 100 is divided by money and rounded
                                    // half-up to two decimals, then multiplied by count and
                                    // truncated. Duration 4, money 1.0 and count 2 give 400.00 × 2
                                    // = 800 minutes.
                                    minute = new BigDecimal(priceContentList.get(0).getDuration()).multiply(BigDecimal.valueOf(100)).divide(BigDecimal.valueOf(priceContentList.get(0).getMoney().doubleValue()), 2, RoundingMode.HALF_UP).multiply(BigDecimal.valueOf(count)).intValue();
                                } else {
                                    // Remaining types: duration × 60 is divided by money and
                                    // rounded to two decimals, then multiplied by count and
                                    // truncated. Duration 4, money 7 and count 3 give 240/7 =
                                    // 34.29, then 102.87, so 102 minutes; rounding happens before
                                    // the multiply.
                                    minute = new BigDecimal(priceContentList.get(0).getDuration()).multiply(BigDecimal.valueOf(60)).divide(BigDecimal.valueOf(priceContentList.get(0).getMoney().doubleValue()), 2, RoundingMode.HALF_UP).multiply(BigDecimal.valueOf(count)).intValue();
                                }
                                ca.add(Calendar.MINUTE, minute);
                                Date end = ca.getTime();
                                orderInfo.setEndTime(end);
                                orderInfo.setHour(String.valueOf(minute));
                                // With isElectricityCharge 1 the order gets priceType 3 whatever
                                // the device's own type. receivePower records a continuation power
                                // only for priceType 3, and auto-continues only priceType 2 orders
                                // whose isContinued is 0.
                                if (device.getIsElectricityCharge() == 1) {
                                    orderInfo.setPriceType(3);
                                } else {
                                    orderInfo.setPriceType(device.getPriceType());
                                }

                                orderInfo.setInsuranceFee(0.00);
                                // The order is inserted before the start frame is sent, so the
                                // first 1B power report from this port already finds it as the
                                // running order. Because it starts at status 1, a later 1E reply
                                // for this port will not find it among status 0 orders.
                                orderInfoMapper.addOrderInfo(orderInfo);
                                //下发刷卡指令：
                                Map map = new HashMap<>();
                                map.put("deviceCode", deviceCode);
                                map.put("type", 0);
                                map.put("commandContent", mqttMessages);
                                map.put("commandRemarks", "刷卡操作-->卡号:" + icCard + ";刷卡成功开始充电");
                                map.put("createTime", new Date());
                                data.put("messageData", map);
                                WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));
                                // The charge mode byte is 00 only when deviceChargePattern is 0;
                                // any other value sends 01.
                                String chargeModeHex = device.getDeviceChargePattern() == 0 ? "00" : "01";
                                // Minutes are written as four uppercase hex digits: 480 gives
                                // 01E0, 25 gives 0019 and 720 gives 02D0. Counts above 65535
                                // produce more than four digits.
                                String minutesHex = String.format("%04X", minute);


                                // The start frame is a fixed prefix, the mode byte, the port byte
                                // exactly as swiped and the minute count. It is recorded as type 1
                                // after a type 0 record of the swipe.
                                String head = "2A0CB00101" + chargeModeHex + portHex + minutesHex;
                                byte[] bytes = HexUtils.hexStringToBytes(head);
                                String crc = CrcTest.getCRC(bytes);
                                String crcs = HexUtils.HighAndLowSwap(crc);
                                sendMqttMessage("/down/" + deviceCode, 1, HexUtils.hexStringToBytes(head + crcs + "23"));
                                map.put("deviceCode", deviceCode);
                                map.put("type", 1);
                                map.put("commandContent", head + crcs + "23");
                                map.put("commandRemarks", "刷卡应答-->卡号:" + icCard + ";指令" + head + crcs + "23");
                                map.put("createTime", new Date());
                                data.put("messageData", map);
                                WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));

                            }
                        }
                        break;
                    }
                    case "12": {

                        // The signal byte is stored and shown in decimal, for example 1F gives 31.
                        String gprs = mqttMessages.substring(6, 8);
                        String signal = new BigInteger(gprs, 16).toString();
                        Map deviceParam = new HashMap();
                        deviceParam.put("deviceSignal", signal);
                        deviceParam.put("deviceCode", deviceCode);
                        deviceMapper.updateDeviceByDeviceCode(deviceParam);
                        Map map = new HashMap();

                        map.put("deviceCode", deviceCode);
                        map.put("type", 0);
                        map.put("commandContent", mqttMessages);
                        map.put("commandRemarks", "GPRS信号强度:" + signal);
                        map.put("createTime", new Date());
                        data.put("messageData", map);
                        WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));
                        break;
                    }
                    case "16": {


                        // Parameter reply layout in hex characters: mode 6..8, wait time 8..10,
                        // total power limit 10..14, per-port upper 14..18, per-port lower 18..20,
                        // high-power upper 20..24 and lower 24..26. Three temperature bytes follow
                        // at 26..32, then heartbeat interval 32..36, port count 36..38 and trickle
                        // time 38..40, so the frame must reach character 40.
                        String chargeType = new BigInteger(mqttMessages.substring(6, 8), 16).toString();
                        String waitTime = new BigInteger(mqttMessages.substring(8, 10), 16).toString();
                        String totalPowerUpper = new BigInteger(mqttMessages.substring(10, 14), 16).toString();
                        String powerUpper = new BigInteger(mqttMessages.substring(14, 18), 16).toString();
                        String powerLower = new BigInteger(mqttMessages.substring(18, 20), 16).toString();
                        String highPowerUpper = new BigInteger(mqttMessages.substring(20, 24), 16).toString();

                        String highPowerLower = new BigInteger(mqttMessages.substring(24, 26), 16).toString();

                        String lowTemperature = new BigInteger(mqttMessages.substring(26, 28), 16).toString();

                        String warningTemperature = new BigInteger(mqttMessages.substring(28, 30), 16).toString();

                        String highTemperature = new BigInteger(mqttMessages.substring(30, 32), 16).toString();

                        String deviceHeartbeatTime = new BigInteger(mqttMessages.substring(32, 36), 16).toString();

                        String portCount = new BigInteger(mqttMessages.substring(36, 38), 16).toString();

                        // Integer.valueOf with radix 16 parses the byte directly, giving the same
                        // number that the BigInteger round trip gives for the other fields.
                        Integer trickleTime = Integer.valueOf(mqttMessages.substring(38, 40), 16);

                        Map deviceParm = new HashMap();
                        deviceParm.put("totalPowerUpper", totalPowerUpper);
                        deviceParm.put("powerUpper", powerUpper);
                        deviceParm.put("powerLower", powerLower);
                        // The low temperature is stored as text with a minus sign added, so 0A
                        // gives "-10". The warning and over-temperature bytes instead have 60
                        // subtracted, so 5A gives 30.
                        deviceParm.put("lowTemperature", "-" + lowTemperature);
                        deviceParm.put("warningTemperature", Integer.valueOf(warningTemperature) - 60);
                        deviceParm.put("highTemperature", Integer.valueOf(highTemperature) - 60);
                        deviceParm.put("deviceHeartbeatTime", deviceHeartbeatTime);
                        deviceParm.put("deviceCode", deviceCode);
                        deviceParm.put("waitTime", waitTime);
                        deviceParm.put("deviceChargePattern", chargeType);
                        deviceParm.put("highPowerUpper", highPowerUpper);
                        deviceParm.put("highPowerLower", highPowerLower);
                        deviceParm.put("portCount", portCount);
                        deviceParm.put("trickleTime", trickleTime);

                        deviceMapper.updateDeviceByDeviceCode(deviceParm);

                        Map map = new HashMap();
                        map.put("deviceCode", deviceCode);
                        map.put("type", 0);
                        map.put("commandContent", mqttMessages);
                        map.put("commandRemarks", "总功率:" + totalPowerUpper +
                                ";单路功率上限" + powerUpper +
                                ";单路功率下限:" + powerLower +
                                ";大功率端口上限" + highPowerUpper +
                                ";大功率端口下限：" + highPowerLower +
                                ";低温温度值:" + lowTemperature +
                                ";报警温度:" + (Integer.parseInt(warningTemperature) - 60) +
                                ";超温温度:" + (Integer.parseInt(highTemperature) - 60) +
                                ";端口数:" + portCount +
                                ";涓流时间:" + trickleTime +
                                ";心跳时间:" + deviceHeartbeatTime +
                                ";工作模式:" + chargeType + ";等待时间:" + waitTime);

                        map.put("createTime", new Date());
                        data.put("messageData", map);
                        WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));
                        break;
                    }
                    case "17": {
                        // The cabinet temperature is the byte minus 60, in both the device row and
                        // the record: 50 is 80 and gives 20.
                        String deviceTemperature = mqttMessages.substring(6, 8);
                        String temperature = new BigInteger(deviceTemperature, 16).toString();
                        Map deviceParam = new HashMap();
                        deviceParam.put("deviceTemperature", Integer.valueOf(temperature) - 60);
                        deviceParam.put("deviceCode", deviceCode);
                        deviceMapper.updateDeviceByDeviceCode(deviceParam);
                        Map map = new HashMap();
                        map.put("deviceCode", deviceCode);
                        map.put("type", 0);
                        map.put("commandContent", mqttMessages);
                        map.put("commandRemarks", "设备机箱实时温度值:" + (Integer.valueOf(temperature) - 60));
                        map.put("createTime", new Date());
                        data.put("messageData", map);
                        WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));
                        break;
                    }
                    case "18": {
                        // Answer to the query that queryDeviceSimCard sends on a first heartbeat.
                        // The 20 bytes at 6..46 go through HexUtils.hexAscllStr and are saved with
                        // updateSimCard.
                        String simNu = HexUtils.hexAscllStr(mqttMessages.substring(6, 46));
                        logger.info("接收设备{}返回SIM卡号：{}，报文：{}", deviceCode, simNu, mqttMessages);
                        Map simMap = new HashMap<>();
                        simMap.put("deviceCode", deviceCode);
                        simMap.put("simNu", simNu);
                        deviceMapper.updateSimCard(simMap);
                        Map map = new HashMap();
                        map.put("deviceCode", deviceCode);
                        map.put("type", 0);
                        map.put("commandContent", mqttMessages);
                        map.put("commandRemarks", "设备SIM卡号:" + simNu);
                        map.put("createTime", new Date());
                        data.put("messageData", map);
                        WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));
                        break;
                    }
                    case "19": {

                        // Lifetime energy is four bytes at 6..14 scaled by 0.01, so 00003039 is
                        // 12345 and gives about 123.45. Values above 7FFFFFFF do not fit
                        // Integer.valueOf and throw, which ends the call.
                        String totalElectricity = mqttMessages.substring(6, 14);

                        String electricity = new BigInteger(totalElectricity, 16).toString();
                        Map deviceParam = new HashMap();
                        deviceParam.put("deviceElectricity", Integer.valueOf(electricity) * 0.01);
                        deviceParam.put("deviceCode", deviceCode);
                        deviceMapper.updateDeviceByDeviceCode(deviceParam);
                        Map map = new HashMap();

                        map.put("deviceCode", deviceCode);
                        map.put("type", 0);
                        map.put("commandContent", mqttMessages);
                        map.put("commandRemarks", "设备历史总电量:" + Integer.valueOf(electricity) * 0.01);
                        map.put("createTime", new Date());
                        data.put("messageData", map);
                        WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));
                        break;
                    }
                    case "1A": {
                        // Total power is two bytes stored as decimal text without scaling, for
                        // example 01F4 gives 500.
                        String totalPower = mqttMessages.substring(6, 10);
                        String power = new BigInteger(totalPower, 16).toString();
                        Map deviceParam = new HashMap();
                        deviceParam.put("deviceTotalPower", power);
                        deviceParam.put("deviceCode", deviceCode);
                        deviceMapper.updateDeviceByDeviceCode(deviceParam);
                        Map map = new HashMap();
                        map.put("deviceCode", deviceCode);
                        map.put("type", 0);
                        map.put("commandContent", mqttMessages);
                        map.put("commandRemarks", "设备实时总功率:" + power);
                        map.put("createTime", new Date());
                        data.put("messageData", map);
                        WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));
                        break;
                    }
                    case "25": {
                        //续充设备是否成功
                        String port = new BigInteger(mqttMessages.substring(6, 8), 16).toString();
                        String isSuccess = mqttMessages.substring(8, 10);
                        Map deviceParam = new HashMap();
                        deviceParam.put("deviceCode", deviceCode);
                        deviceParam.put("port" + port, 1);
                        deviceMapper.updateDeviceByDeviceCode(deviceParam);
                        Map map = new HashMap();

                        //判断该端口是否存在进行中订单
                        map.put("deviceCode", deviceCode);

                        map.put("orderStatus", 1);
                        map.put("page", 0);
                        map.put("limit", 1);
                        map.put("port", port);

                        //修改续充标志：
                        List<TOrderInfoVo> lastOrders = orderInfoMapper.findLastOrderByDeviceAndProt(map);
                        // Setting isContinued to 1 on the running order is what stops receivePower
                        // from sending the continuation frame again on later power reports. An
                        // order already at 1 is left alone.
                        if (!lastOrders.isEmpty() && lastOrders.get(0).getIsContinued() == 0) {
                            orderInfoMapper.updateIsContinued(lastOrders.get(0).getOrderCode(), 1);
                        }
                        commentMap.put("deviceCode", deviceCode);
                        commentMap.put("type", 0);
                        commentMap.put("commandContent", mqttMessages);
                        commentMap.put("commandRemarks", "续充设备" + port + "是否成功:" + (isSuccess.equals("01") ? "成功" : "失败") + "");
                        commentMap.put("createTime", new Date());
                        data.put("messageData", commentMap);
                        WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));
                        break;
                    }

                    case "26": {//返回imei

                        // The IMEI is 15 bytes at 6..36. It is converted through
                        // HexUtils.hexAscllStr once for the device row and again for the record.
                        String IMEI = mqttMessages.substring(6, 36);
                        Map deviceParam = new HashMap();
                        deviceParam.put("deviceImei", HexUtils.hexAscllStr(IMEI));
                        deviceParam.put("deviceCode", deviceCode);
                        deviceMapper.updateDeviceByDeviceCode(deviceParam);
                        Map map = new HashMap();
                        map.put("deviceCode", deviceCode);
                        map.put("type", 0);
                        map.put("commandContent", mqttMessages);
                        map.put("commandRemarks", "设备IMEI:" + HexUtils.hexAscllStr(IMEI));
                        map.put("createTime", new Date());
                        data.put("messageData", map);
                        WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));
                        break;
                    }
                    case "29": { //返回端口信息，每个字节的各位对应一个端口状态
                        // Port status bytes, in frame order: ports 9 and 10 in bits 0 and 1, ports
                        // 1 to 8 in bits 0 to 7, ports 19 and 20 in bits 0 and 1, then ports 11 to
                        // 18 in bits 0 to 7. Higher bits of the two short bytes are ignored.
                        String devicePort = mqttMessages.substring(6, 8);
                        String hexport = new BigInteger(devicePort, 16).toString();

                        // Example: 03FF0104 gives ports 9 and 10 on and ports 1 to 8 on. It also
                        // gives port 19 on and port 20 off, and from 04 only port 13 on among
                        // ports 11 to 18.
                        int statusBits9To10 = Integer.valueOf(hexport);
                        int port9 = (statusBits9To10 >> 0) & 1;
                        int port10 = (statusBits9To10 >> 1) & 1;


                        String devicePort08 = mqttMessages.substring(8, 10);
                        String hex08 = new BigInteger(devicePort08, 16).toString();

                        int statusBits1To8 = Integer.valueOf(hex08);
                        int port1 = (statusBits1To8 >> 0) & 1;
                        int port2 = (statusBits1To8 >> 1) & 1;
                        int port3 = (statusBits1To8 >> 2) & 1;
                        int port4 = (statusBits1To8 >> 3) & 1;
                        int port5 = (statusBits1To8 >> 4) & 1;
                        int port6 = (statusBits1To8 >> 5) & 1;
                        int port7 = (statusBits1To8 >> 6) & 1;
                        int port8 = (statusBits1To8 >> 7) & 1;

                        String devicePort20 = mqttMessages.substring(10, 12);
                        String hex20 = new BigInteger(devicePort20, 16).toString();

                        int statusBits19To20 = Integer.valueOf(hex20);
                        int port19 = (statusBits19To20 >> 0) & 1;
                        int port20 = (statusBits19To20 >> 1) & 1;


                        String devicePort18 = mqttMessages.substring(12, 14);
                        String hex18 = new BigInteger(devicePort18, 16).toString();

                        int statusBits11To18 = Integer.valueOf(hex18);
                        int port11 = (statusBits11To18 >> 0) & 1;
                        int port12 = (statusBits11To18 >> 1) & 1;
                        int port13 = (statusBits11To18 >> 2) & 1;
                        int port14 = (statusBits11To18 >> 3) & 1;
                        int port15 = (statusBits11To18 >> 4) & 1;
                        int port16 = (statusBits11To18 >> 5) & 1;
                        int port17 = (statusBits11To18 >> 6) & 1;
                        int port18 = (statusBits11To18 >> 7) & 1;
                        // All twenty port columns are written at once, so a port whose bit is 0 is
                        // reset to 0 in the device row rather than left as it was.
                        Map portMap = new HashMap();
                        portMap.put("port1", port1);
                        portMap.put("port2", port2);
                        portMap.put("port3", port3);
                        portMap.put("port4", port4);
                        portMap.put("port5", port5);
                        portMap.put("port6", port6);
                        portMap.put("port7", port7);
                        portMap.put("port8", port8);
                        portMap.put("port9", port9);
                        portMap.put("port10", port10);
                        portMap.put("port11", port11);
                        portMap.put("port12", port12);
                        portMap.put("port13", port13);
                        portMap.put("port14", port14);
                        portMap.put("port15", port15);
                        portMap.put("port16", port16);
                        portMap.put("port17", port17);
                        portMap.put("port18", port18);
                        portMap.put("port19", port19);
                        portMap.put("port20", port20);
                        portMap.put("deviceCode", deviceCode);
                        deviceMapper.updateDeviceByDeviceCode(portMap);

                        Map map = new HashMap();
                        map.put("deviceCode", deviceCode);
                        map.put("type", 0);
                        map.put("commandContent", mqttMessages);
                        // The record lists the four status bytes raw, in frame order, not sorted
                        // by port number.
                        map.put("commandRemarks", "端口状态返回:" + devicePort + devicePort08 + devicePort20 + devicePort18);
                        map.put("createTime", new Date());
                        data.put("messageData", map);
                        WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));
                        break;
                    }

                    case "2A": {//设备版本号返回：
                        // The version is 10 bytes at 6..26, turned into text with
                        // HexUtils.hexAscllStr for both the device row and the record.
                        String deviceVersion = mqttMessages.substring(6, 26);

                        Map deviceParam = new HashMap();
                        deviceParam.put("deviceVersion", HexUtils.hexAscllStr(deviceVersion));
                        deviceParam.put("deviceCode", deviceCode);
                        deviceMapper.updateDeviceByDeviceCode(deviceParam);
                        Map map = new HashMap();
                        map.put("deviceCode", deviceCode);
                        map.put("type", 0);
                        map.put("commandContent", mqttMessages);
                        map.put("commandRemarks", "设备版本号:" + HexUtils.hexAscllStr(deviceVersion));
                        map.put("createTime", new Date());
                        data.put("messageData", map);
                        WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));
                        break;
                    }
                    case "2B": {//重启后返回端口信息
                        // After a restart the device reports port states with the same four-byte
                        // layout as case 29, and the same twenty columns are overwritten.
                        String rdevicePort = mqttMessages.substring(6, 8);
                        String rhexport = new BigInteger(rdevicePort, 16).toString();

                        int restartBits9To10 = Integer.valueOf(rhexport);
                        int rport9 = (restartBits9To10 >> 0) & 1;
                        int rport10 = (restartBits9To10 >> 1) & 1;


                        String rdevicePort08 = mqttMessages.substring(8, 10);
                        String rhex08 = new BigInteger(rdevicePort08, 16).toString();

                        int restartBits1To8 = Integer.valueOf(rhex08);
                        int rport1 = (restartBits1To8 >> 0) & 1;
                        int rport2 = (restartBits1To8 >> 1) & 1;
                        int rport3 = (restartBits1To8 >> 2) & 1;
                        int rport4 = (restartBits1To8 >> 3) & 1;
                        int rport5 = (restartBits1To8 >> 4) & 1;
                        int rport6 = (restartBits1To8 >> 5) & 1;
                        int rport7 = (restartBits1To8 >> 6) & 1;
                        int rport8 = (restartBits1To8 >> 7) & 1;

                        String rdevicePort20 = mqttMessages.substring(10, 12);
                        String rhex20 = new BigInteger(rdevicePort20, 16).toString();

                        int restartBits19To20 = Integer.valueOf(rhex20);
                        int rport19 = (restartBits19To20 >> 0) & 1;
                        int rport20 = (restartBits19To20 >> 1) & 1;


                        String rdevicePort18 = mqttMessages.substring(12, 14);
                        String rhex18 = new BigInteger(rdevicePort18, 16).toString();

                        int restartBits11To18 = Integer.valueOf(rhex18);
                        int rport11 = (restartBits11To18 >> 0) & 1;
                        int rport12 = (restartBits11To18 >> 1) & 1;
                        int rport13 = (restartBits11To18 >> 2) & 1;
                        int rport14 = (restartBits11To18 >> 3) & 1;
                        int rport15 = (restartBits11To18 >> 4) & 1;
                        int rport16 = (restartBits11To18 >> 5) & 1;
                        int rport17 = (restartBits11To18 >> 6) & 1;
                        int rport18 = (restartBits11To18 >> 7) & 1;
                        Map rportMap = new HashMap();
                        rportMap.put("port1", rport1);
                        rportMap.put("port2", rport2);
                        rportMap.put("port3", rport3);
                        rportMap.put("port4", rport4);
                        rportMap.put("port5", rport5);
                        rportMap.put("port6", rport6);
                        rportMap.put("port7", rport7);
                        rportMap.put("port8", rport8);
                        rportMap.put("port9", rport9);
                        rportMap.put("port10", rport10);
                        rportMap.put("port11", rport11);
                        rportMap.put("port12", rport12);
                        rportMap.put("port13", rport13);
                        rportMap.put("port14", rport14);
                        rportMap.put("port15", rport15);
                        rportMap.put("port16", rport16);
                        rportMap.put("port17", rport17);
                        rportMap.put("port18", rport18);
                        rportMap.put("port19", rport19);
                        rportMap.put("port20", rport20);
                        rportMap.put("deviceCode", deviceCode);
                        deviceMapper.updateDeviceByDeviceCode(rportMap);

                        Map map = new HashMap();
                        map.put("deviceCode", deviceCode);
                        map.put("type", 0);
                        map.put("commandContent", mqttMessages);
                        map.put("commandRemarks", "重启设备端口状态返回:" + rdevicePort + rdevicePort08 + rdevicePort20 + rdevicePort18);
                        map.put("createTime", new Date());
                        data.put("messageData", map);
                        WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));
                        break;
                    }
                    case "15": {

                        // Only the raw result byte is shown; no device column changes and nothing
                        // is sent back.
                        String isSuccess = mqttMessages.substring(6, 8);
                        Map map = new HashMap();
                        map.put("deviceCode", deviceCode);
                        map.put("type", 0);
                        map.put("commandContent", mqttMessages);
                        map.put("commandRemarks", "设置参数是否成功:" + isSuccess);
                        map.put("createTime", new Date());
                        data.put("messageData", map);
                        WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));
                        break;
                    }
                    case "1D": { //启动全部端口获取端口状态
                        // This reply orders its bytes differently from 29 and 2B, three bytes in
                        // all: ports 17 to 20 in bits 0 to 3 of the first byte, ports 9 to 16 in
                        // the second, and ports 1 to 8 in the third.
                        String devicePort17 = mqttMessages.substring(6, 8);
                        String hex17 = new BigInteger(devicePort17, 16).toString();

                        // Example: 0F0001 sets ports 17 to 20 and port 1 to 1 and every other port
                        // column to 0. The record then shows 成功 for those five ports and 失败 for
                        // the other fifteen.
                        int startBits17To20 = Integer.valueOf(hex17);
                        int ports17 = (startBits17To20 >> 0) & 1;
                        int ports18 = (startBits17To20 >> 1) & 1;
                        int ports19 = (startBits17To20 >> 2) & 1;
                        int ports20 = (startBits17To20 >> 3) & 1;

                        String devicePort9 = mqttMessages.substring(8, 10);
                        String hex9 = new BigInteger(devicePort9, 16).toString();

                        int startBits9To16 = Integer.valueOf(hex9);
                        int ports9 = (startBits9To16 >> 0) & 1;
                        int ports10 = (startBits9To16 >> 1) & 1;
                        int ports11 = (startBits9To16 >> 2) & 1;
                        int ports12 = (startBits9To16 >> 3) & 1;
                        int ports13 = (startBits9To16 >> 4) & 1;
                        int ports14 = (startBits9To16 >> 5) & 1;
                        int ports15 = (startBits9To16 >> 6) & 1;
                        int ports16 = (startBits9To16 >> 7) & 1;

                        String devicePort1 = mqttMessages.substring(10, 12);
                        String hex1 = new BigInteger(devicePort1, 16).toString();

                        int startBits1To8 = Integer.valueOf(hex1);
                        int ports1 = (startBits1To8 >> 0) & 1;
                        int ports2 = (startBits1To8 >> 1) & 1;
                        int ports3 = (startBits1To8 >> 2) & 1;
                        int ports4 = (startBits1To8 >> 3) & 1;
                        int ports5 = (startBits1To8 >> 4) & 1;
                        int ports6 = (startBits1To8 >> 5) & 1;
                        int ports7 = (startBits1To8 >> 6) & 1;
                        int ports8 = (startBits1To8 >> 7) & 1;
                        Map deviceParam = new HashMap();
                        deviceParam.put("deviceCode", deviceCode);
                        deviceParam.put("port1", ports1);
                        deviceParam.put("port2", ports2);
                        deviceParam.put("port3", ports3);
                        deviceParam.put("port4", ports4);
                        deviceParam.put("port5", ports5);
                        deviceParam.put("port6", ports6);
                        deviceParam.put("port7", ports7);
                        deviceParam.put("port8", ports8);
                        deviceParam.put("port9", ports9);
                        deviceParam.put("port10", ports10);
                        deviceParam.put("port11", ports11);
                        deviceParam.put("port12", ports12);
                        deviceParam.put("port13", ports13);
                        deviceParam.put("port14", ports14);
                        deviceParam.put("port15", ports15);
                        deviceParam.put("port16", ports16);
                        deviceParam.put("port17", ports17);
                        deviceParam.put("port18", ports18);
                        deviceParam.put("port19", ports19);
                        deviceParam.put("port20", ports20);
                        deviceMapper.updateDeviceByDeviceCode(deviceParam);
                        Map map = new HashMap();
                        map.put("deviceCode", deviceCode);
                        map.put("type", 0);
                        map.put("commandContent", mqttMessages);
                        map.put("commandRemarks", "启动全部端口:端口1:" +
                                (ports1 == 1 ? "成功" : "失败") + "端口2:" +
                                (ports2 == 1 ? "成功" : "失败") + "端口3:" +
                                (ports3 == 1 ? "成功" : "失败") + "端口4:" +
                                (ports4 == 1 ? "成功" : "失败") + "端口5:" +
                                (ports5 == 1 ? "成功" : "失败") + "端口6:" +
                                (ports6 == 1 ? "成功" : "失败") + "端口7:" +
                                (ports7 == 1 ? "成功" : "失败") + "端口8:" +
                                (ports8 == 1 ? "成功" : "失败") + "端口9:" +
                                (ports9 == 1 ? "成功" : "失败") + "端口10:" +
                                (ports10 == 1 ? "成功" : "失败") + "端口11:" +
                                (ports11 == 1 ? "成功" : "失败") + "端口12:" +
                                (ports12 == 1 ? "成功" : "失败") + "端口13:" +
                                (ports13 == 1 ? "成功" : "失败") + "端口14:" +
                                (ports14 == 1 ? "成功" : "失败") + "端口15:" +
                                (ports15 == 1 ? "成功" : "失败") + "端口16:" +
                                (ports16 == 1 ? "成功" : "失败") + "端口17:" +
                                (ports17 == 1 ? "成功" : "失败") + "端口18:" +
                                (ports18 == 1 ? "成功" : "失败") + "端口19:" +
                                (ports19 == 1 ? "成功" : "失败") + "端口20:" +
                                (ports20 == 1 ? "成功" : "失败")
                        );
                        map.put("createTime", new Date());
                        data.put("messageData", map);
                        WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));
                        break;
                    }
                    case "2D": {          //远程升级应答
                        // Only 01 is read as starting an update; any other byte is shown as no
                        // update needed.
                        String isSuccess = mqttMessages.substring(6, 8);
                        Map map = new HashMap();
                        map.put("deviceCode", deviceCode);
                        map.put("type", 0);
                        map.put("commandContent", mqttMessages);
                        map.put("commandRemarks", "远程升级:" + (isSuccess.equals("01") ? "开始OTA更新" : "设备不需要OTA升级"));
                        map.put("createTime", new Date());
                        data.put("messageData", map);
                        WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));
                        break;
                    }
                    case "1C": {
                        // Energy for one port: a port byte at 6..8 and two bytes at 8..12 scaled
                        // by 0.01, so 04D2 is 1234 and gives about 12.34.
                        String port = mqttMessages.substring(6, 8);
                        port = new BigInteger(port, 16).toString();
                        String dlStr = mqttMessages.substring(8, 12);
                        Integer dl = Integer.parseInt(dlStr, 16);
                        logger.info("设备{}端口{}累计使用电量：{}", deviceCode, port, Double.valueOf(dl * 0.01));
                        Map deviceMap = new HashMap();
                        //判断该端口是否存在进行中订单
                        deviceMap.put("orderStatus", 1);
                        deviceMap.put("page", 0);
                        deviceMap.put("limit", 1);
                        deviceMap.put("port", port);
                        deviceMap.put("deviceCode", deviceCode);
                        // Only a running order is updated. Energy reported while the port has no
                        // status 1 order is logged and pushed but not stored.
                        List<TOrderInfoVo> lastOrders = orderInfoMapper.findLastOrderByDeviceAndProt(deviceMap);
                        //更新订单电量
                        if (!lastOrders.isEmpty()) {
                            TOrderInfoVo tOrderInfoVo = lastOrders.get(0);
                            orderInfoMapper.updateOrderTotalPower(tOrderInfoVo.getId(), dl * 0.01);
                        }
                        Map map = new HashMap();
                        map.put("deviceCode", deviceCode);
                        map.put("type", 0);
                        map.put("commandContent", mqttMessages);
                        map.put("commandRemarks", "电量更新 端口:" + port + ":电量:" + dl * 0.01);
                        map.put("createTime", new Date());
                        data.put("messageData", map);
                        WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));
                        break;
                    }
                    // Command codes not listed, including 2F, are ignored in the single-frame
                    // path.
                    default:
                        break;
                }
            } else {
                // Reached whenever the declared length differs from length. The pieces handled
                // below get no length check of their own.
                logger.info("设备{}接收到报文长度不一致，可能是多条报文合并在一起，内容：{}", deviceCode, mqttMessages);
                // Each frame is cut off by its own length byte (bytes of the whole frame), so a "23"
                // inside a payload or CRC stays in its frame. The pieces go without the "23" end.
                List<String> split = new ArrayList<>();
                // Example: two frames of 7 and 6 bytes joined give 26 characters. At i=0 the loop
                // reads 07, so n=14 and the piece is 0..12; at i=14 it reads 06, so n=12 and the
                // piece is 14..24; at i=26 it stops. A length byte of 00 still advances by 2, so
                // the loop always ends.
                for (int i = 0, n; i + 4 <= mqttMessages.length(); i += n) {
                    n = Math.max(Integer.parseInt(mqttMessages.substring(i + 2, i + 4), 16) * 2, 2);
                    // Math.min stops a last frame that runs past the string at the string's end.
                    // Because i+4 is at most the length, the end index is at least i+2, so
                    // substring never gets an end before its start.
                    split.add(mqttMessages.substring(i, Math.min(i + n, mqttMessages.length()) - 2));
                }

                for (String mqttMessage : split) {
                    // The terminator is put back. This keeps commandContent in wire form and the
                    // field offsets unchanged.
                    mqttMessage += "23";
                    // Anything shorter than 6 characters after the terminator is put back has no
                    // command code. It is logged and skipped, so a trailing fragment does not stop
                    // the loop.
                    if (mqttMessage.length() < 6) {
                        logger.error("报文错误：{}", mqttMessage);
                        continue;
                    }
                    // Only the command is read here. The handlers below read their fields from the
                    // piece at the same offsets as the single-frame switch.
                    cmd = mqttMessage.substring(4, 6);
                    // This switch handles a subset of the codes above plus 2F. Card swipe 20,
                    // voice replies 13 and 14, and the restart report 2B have no case here and are
                    // dropped without a record; there is no default branch.
                    switch (cmd) {
                        // Same steps as the single-frame heartbeat, with different record wording.
                        case "11": {
                            deviceOnline(device, "未知", 0);
                            Map map = new HashMap();
                            map.put("deviceCode", deviceCode);
                            //向客户端推送指令信息
                            map.put("type", 0);
                            map.put("commandContent", mqttMessage);
                            map.put("commandRemarks", "心跳数据");
                            map.put("createTime", new Date());
                            data.put("messageData", map);
                            WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));
                            String head = "2A07A101";
                            byte[] bytes = HexUtils.hexStringToBytes(head);
                            String crc = CrcTest.getCRC(bytes);
                            String crcs = HexUtils.HighAndLowSwap(crc);
                            sendMqttMessage("/down/" + deviceCode, 1, HexUtils.hexStringToBytes(head + crcs + "23"));
                            map.put("deviceCode", deviceCode);
                            map.put("type", 1);
                            map.put("commandContent", head + crcs + "23");
                            map.put("commandRemarks", "心跳回复" + head + crcs + "23");
                            map.put("createTime", new Date());
                            data.put("messageData", map);
                            WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));
                            break;
                        }
                        case "1E": {
                            //接收开启设备返回消息
                            String portHex = mqttMessage.substring(6, 8);
                            String port = new BigInteger(portHex, 16).toString();
                            String isSuccess = mqttMessage.substring(8, 10);
                            Map maps = new HashMap();
                            maps.put("deviceCode", deviceCode);
                            // Unlike the single-frame path, no messageType 2 start-result push is
                            // made here. The device row is still touched only on success.
                            if (isSuccess.equals("01")) {
                                maps.put("port" + port, 1);
                                deviceMapper.updateDeviceByDeviceCode(maps);
                            }
                            //获取未开启成功的订单
                            maps.put("orderStatus", 0);
                            maps.put("page", 0);
                            maps.put("limit", 1);
                            maps.put("port", port);
                            List<TOrderInfoVo> lastOrders = orderInfoMapper.findLastOrderByDeviceAndProt(maps);
                            if (isSuccess.equals("01") && !lastOrders.isEmpty()) {
                                TOrderInfoVo tOrderInfoVo = lastOrders.get(0);
                                // Here the start is also announced through MessagePush.messageKSCD
                                // with the order's openId, device code, port, start time, code and
                                // price. The order then moves from status 0 to 1.
                                MessagePush.messageKSCD(tOrderInfoVo.getWxOpenId(), tOrderInfoVo.getDeviceCode(), tOrderInfoVo.getDevicePort(), tOrderInfoVo.getStartTime(), tOrderInfoVo.getOrderCode(), tOrderInfoVo.getTotalPrice());
                                orderInfoMapper.updateOrderStatus(lastOrders.get(0).getId(), 1);
                            }
                            Map map = new HashMap();
                            map.put("deviceCode", deviceCode);
                            map.put("type", 0);
                            map.put("commandContent", mqttMessage);
                            map.put("commandRemarks", "启动" + port + "端口");
                            map.put("createTime", new Date());
                            data.put("messageData", map);
                            WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));


                            break;
                        }
                        case "1F": {//关闭端口
                            String portHex = mqttMessage.substring(6, 8);
                            String port = new BigInteger(portHex, 16).toString();
                            String isSuccess = mqttMessage.substring(8, 10);
                            priceSumService.userClose(deviceCode, isSuccess, port, mqttMessage);
                            break;
                        }
                        case "1B": {//收到功率后判断是否进行续充
                            receivePower(deviceCode, device, mqttMessage);
                            break;
                        }
                        case "21": {//关闭端口
                            String portHex = mqttMessage.substring(6, 8);
                            String port = new BigInteger(portHex, 16).toString();
                            String isSuccess = mqttMessage.substring(8, 10);
                            priceSumService.deviceClose(deviceCode,isSuccess,port, mqttMessage);
                            break;
                        }
                        case "22": {  //总功率异常上报
                            String totalPower = mqttMessage.substring(6, 10);
                            totalPower = new BigInteger(totalPower, 16).toString();
                            String head = "2A06B2";
                            byte[] bytes = HexUtils.hexStringToBytes(head);
                            String crc = CrcTest.getCRC(bytes);
                            String crcs = HexUtils.HighAndLowSwap(crc);
                            Map deviceMessagePush = deviceMapper.findDeviceMessagePush(deviceCode);
                            String firstOpenId = StringISNULLUtil.mapToString(deviceMessagePush.get("firstOpenId"));
                            String secondOpenId = StringISNULLUtil.mapToString(deviceMessagePush.get("secondOpenId"));
                            String threeOpenId = StringISNULLUtil.mapToString(deviceMessagePush.get("threeOpenId"));
                            String networkAddress = StringISNULLUtil.mapToString(deviceMessagePush.get("networkAddress"));
                            if (!StringUtils.isBlank(firstOpenId)) {
                                MessagePush.messageSBBJ(firstOpenId, deviceCode, "功率异常", totalPower, new Date(), networkAddress);
                            }
                            if (!StringUtils.isBlank(secondOpenId)) {
                                MessagePush.messageSBBJ(secondOpenId, deviceCode, "功率异常", totalPower, new Date(), networkAddress);
                            }
                            if (!StringUtils.isBlank(threeOpenId)) {
                                MessagePush.messageSBBJ(threeOpenId, deviceCode, "功率异常", totalPower, new Date(), networkAddress);
                            }
                            Map map = new HashMap<>();
                            map.put("deviceCode", deviceCode);
                            map.put("type", 0);
                            map.put("commandContent", mqttMessage);
                            map.put("commandRemarks", "总功率:" + totalPower + "异常主动上报");
                            map.put("createTime", new Date());
                            data.put("messageData", map);
                            sendMqttMessage("/down/" + deviceCode, 1, HexUtils.hexStringToBytes(head + crcs + "23"));
                            WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));
                            break;
                        }
                        case "23": {//温度异常上报
                            String deviceTemperature = mqttMessage.substring(6, 8);
                            String isSuccess = mqttMessage.substring(8, 10);
                            deviceTemperature = new BigInteger(deviceTemperature, 16).toString();
                            isSuccess = mqttMessage.substring(8, 10);
                            //有用户关注该设备则进行模版消息推送
                            Map deviceMessagePush = deviceMapper.findDeviceMessagePush(deviceCode);
                            String firstOpenId = StringISNULLUtil.mapToString(deviceMessagePush.get("firstOpenId"));
                            String secondOpenId = StringISNULLUtil.mapToString(deviceMessagePush.get("secondOpenId"));
                            String threeOpenId = StringISNULLUtil.mapToString(deviceMessagePush.get("threeOpenId"));
                            String networkAddress = StringISNULLUtil.mapToString(deviceMessagePush.get("networkAddress"));
                            if (!StringUtils.isBlank(firstOpenId)) {
                                MessagePush.messageSBBJ(firstOpenId, deviceCode, "温度报警", Integer.valueOf(deviceTemperature) - 60 + "", new Date(), networkAddress);
                            }
                            if (!StringUtils.isBlank(secondOpenId)) {
                                MessagePush.messageSBBJ(secondOpenId, deviceCode, "温度报警", Integer.valueOf(deviceTemperature) - 60 + "", new Date(), networkAddress);
                            }
                            if (!StringUtils.isBlank(threeOpenId)) {
                                MessagePush.messageSBBJ(threeOpenId, deviceCode, "温度报警", Integer.valueOf(deviceTemperature) - 60 + "", new Date(), networkAddress);
                            }
                            Map map = new HashMap<>();
                            map.put("deviceCode", deviceCode);
                            map.put("type", 0);
                            map.put("commandContent", mqttMessage);
                            map.put("commandRemarks", "机箱温度异常主动上报服务器");
                            map.put("createTime", new Date());
                            data.put("messageData", map);
                            //向设备返回应答指令
                            String head = "2A06B3";
                            byte[] bytes = HexUtils.hexStringToBytes(head);
                            String crc = CrcTest.getCRC(bytes);
                            String crcs = HexUtils.HighAndLowSwap(crc);
                            sendMqttMessage("/down/" + deviceCode, 1, HexUtils.hexStringToBytes(head + crcs + "23"));
                            WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));
                            break;
                        }
                        case "2C": { //设备卡号查询
                            String icCard = mqttMessage.substring(6, 16);
                            Map map = new HashMap<>();
                            map.put("deviceCode", deviceCode);
                            map.put("type", 0);
                            map.put("commandContent", mqttMessage);
                            map.put("commandRemarks", "查询IC卡余额");
                            map.put("createTime", new Date());
                            data.put("messageData", map);
                            WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));
                            //判断是否是非法卡：
                            Map cardByCardNo = cardMapper.findCardByCardNo(icCard);
                            //合法卡回复：
                            if (cardByCardNo != null) {
                                Double cardCash = StringISNULLUtil.mapToDouble(cardByCardNo.get("cardCash")) * 10;
                                String balanceHex = String.format("%04x", cardCash.intValue());
                                String head = "2A08BC" + balanceHex;
                                byte[] bytes = HexUtils.hexStringToBytes(head);
                                String crc = CrcTest.getCRC(bytes);
                                String crcs = HexUtils.HighAndLowSwap(crc);
                                sendMqttMessage("/down/" + deviceCode, 1, HexUtils.hexStringToBytes(head + crcs + "23"));
                                map.put("deviceCode", deviceCode);
                                map.put("type", 1);
                                map.put("commandContent", head + crcs + "23");
                                map.put("commandRemarks", "查询余额-->卡号:" + icCard + ";余额" + cardCash);
                                map.put("createTime", new Date());
                                data.put("messageData", map);
                                WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));
                            } else {
                                map.put("deviceCode", deviceCode);
                                map.put("type", 1);
                                map.put("commandContent", mqttMessage);
                                map.put("createTime", new Date());
                                map.put("commandRemarks", "卡号不存在");
                                data.put("messageData", map);
                                WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));
                            }
                            break;
                        }
                        case "12": {

                            String gprs = mqttMessage.substring(6, 8);
                            String signal = new BigInteger(gprs, 16).toString();
                            Map deviceParam = new HashMap();
                            deviceParam.put("deviceSignal", signal);
                            deviceParam.put("deviceCode", deviceCode);
                            deviceMapper.updateDeviceByDeviceCode(deviceParam);
                            Map map = new HashMap();

                            map.put("deviceCode", deviceCode);
                            map.put("type", 0);
                            map.put("commandContent", mqttMessage);
                            map.put("commandRemarks", "GPRS信号强度:" + signal);
                            map.put("createTime", new Date());
                            data.put("messageData", map);
                            WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));
                            break;
                        }
                        case "16": {


                            String chargeType = new BigInteger(mqttMessage.substring(6, 8), 16).toString();
                            String waitTime = new BigInteger(mqttMessage.substring(8, 10), 16).toString();
                            String totalPowerUpper = new BigInteger(mqttMessage.substring(10, 14), 16).toString();
                            String powerUpper = new BigInteger(mqttMessage.substring(14, 18), 16).toString();
                            String powerLower = new BigInteger(mqttMessage.substring(18, 20), 16).toString();
                            String highPowerUpper = new BigInteger(mqttMessage.substring(20, 24), 16).toString();

                            String highPowerLower = new BigInteger(mqttMessage.substring(24, 26), 16).toString();

                            String lowTemperature = new BigInteger(mqttMessage.substring(26, 28), 16).toString();

                            String warningTemperature = new BigInteger(mqttMessage.substring(28, 30), 16).toString();

                            String highTemperature = new BigInteger(mqttMessage.substring(30, 32), 16).toString();

                            String deviceHeartbeatTime = new BigInteger(mqttMessage.substring(32, 36), 16).toString();

                            String portCount = new BigInteger(mqttMessage.substring(36, 38), 16).toString();

                            Integer trickleTime = Integer.valueOf(mqttMessage.substring(38, 40), 16);

                            Map deviceParm = new HashMap();
                            deviceParm.put("totalPowerUpper", totalPowerUpper);
                            deviceParm.put("powerUpper", powerUpper);
                            deviceParm.put("powerLower", powerLower);
                            deviceParm.put("lowTemperature", "-" + lowTemperature);
                            deviceParm.put("warningTemperature", Integer.valueOf(warningTemperature) - 60);
                            deviceParm.put("highTemperature", Integer.valueOf(highTemperature) - 60);
                            deviceParm.put("deviceHeartbeatTime", deviceHeartbeatTime);
                            deviceParm.put("deviceCode", deviceCode);
                            deviceParm.put("waitTime", waitTime);
                            deviceParm.put("deviceChargePattern", chargeType);
                            deviceParm.put("highPowerUpper", highPowerUpper);
                            deviceParm.put("highPowerLower", highPowerLower);
                            deviceParm.put("portCount", portCount);
                            deviceParm.put("trickleTime", trickleTime);

                            deviceMapper.updateDeviceByDeviceCode(deviceParm);

                            Map map = new HashMap();
                            map.put("deviceCode", deviceCode);
                            map.put("type", 0);
                            map.put("commandContent", mqttMessage);
                            map.put("commandRemarks", "总功率:" + totalPowerUpper +
                                    ";单路功率上限" + powerUpper +
                                    ";单路功率下限:" + powerLower +
                                    ";大功率端口上限" + highPowerUpper +
                                    ";大功率端口下限：" + highPowerLower +
                                    ";低温温度值:" + lowTemperature +
                                    ";报警温度:" + (Integer.parseInt(warningTemperature) - 60) +
                                    ";超温温度:" + (Integer.parseInt(highTemperature) - 60) +
                                    ";端口数:" + portCount +
                                    ";涓流时间:" + trickleTime +
                                    ";心跳时间:" + deviceHeartbeatTime +
                                    ";工作模式:" + chargeType + ";等待时间:" + waitTime);

                            map.put("createTime", new Date());
                            data.put("messageData", map);
                            WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));
                            break;
                        }
                        case "17": {
                            String deviceTemperature = mqttMessage.substring(6, 8);
                            String temperature = new BigInteger(deviceTemperature, 16).toString();
                            Map deviceParam = new HashMap();
                            deviceParam.put("deviceTemperature", Integer.valueOf(temperature) - 60);
                            deviceParam.put("deviceCode", deviceCode);
                            deviceMapper.updateDeviceByDeviceCode(deviceParam);
                            Map map = new HashMap();
                            map.put("deviceCode", deviceCode);
                            map.put("type", 0);
                            map.put("commandContent", mqttMessage);
                            map.put("commandRemarks", "设备机箱实时温度值:" + (Integer.valueOf(temperature) - 60));
                            map.put("createTime", new Date());
                            data.put("messageData", map);
                            WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));
                            break;
                        }
                        case "18": {
                            String simNu = HexUtils.hexAscllStr(mqttMessage.substring(6, 46));
                            logger.info("接收设备{}返回SIM卡号：{}，报文：{}", deviceCode, simNu, mqttMessage);
                            Map simMap = new HashMap<>();
                            simMap.put("deviceCode", deviceCode);
                            simMap.put("simNu", simNu);
                            deviceMapper.updateSimCard(simMap);
                            Map map = new HashMap();
                            map.put("deviceCode", deviceCode);
                            map.put("type", 0);
                            map.put("commandContent", mqttMessage);
                            map.put("commandRemarks", "设备SIM卡号:" + simNu);
                            map.put("createTime", new Date());
                            data.put("messageData", map);
                            WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));
                            break;
                        }
                        case "19": {

                            String totalElectricity = mqttMessage.substring(6, 14);

                            String electricity = new BigInteger(totalElectricity, 16).toString();
                            Map deviceParam = new HashMap();
                            deviceParam.put("deviceElectricity", Integer.valueOf(electricity) * 0.01);
                            deviceParam.put("deviceCode", deviceCode);
                            deviceMapper.updateDeviceByDeviceCode(deviceParam);
                            Map map = new HashMap();

                            map.put("deviceCode", deviceCode);
                            map.put("type", 0);
                            map.put("commandContent", mqttMessage);
                            map.put("commandRemarks", "设备历史总电量:" + Integer.valueOf(electricity) * 0.01);
                            map.put("createTime", new Date());
                            data.put("messageData", map);
                            WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));
                            break;
                        }
                        case "1A": {
                            String totalPower = mqttMessage.substring(6, 10);
                            String power = new BigInteger(totalPower, 16).toString();
                            Map deviceParam = new HashMap();
                            deviceParam.put("deviceTotalPower", power);
                            deviceParam.put("deviceCode", deviceCode);
                            deviceMapper.updateDeviceByDeviceCode(deviceParam);
                            Map map = new HashMap();
                            map.put("deviceCode", deviceCode);
                            map.put("type", 0);
                            map.put("commandContent", mqttMessage);
                            map.put("commandRemarks", "设备实时总功率:" + power);
                            map.put("createTime", new Date());
                            data.put("messageData", map);
                            WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));
                            break;
                        }
                        case "25": {
                            //续充设备是否成功
                            String port = new BigInteger(mqttMessage.substring(6, 8), 16).toString();
                            String isSuccess = mqttMessage.substring(8, 10);
                            Map deviceParam = new HashMap();
                            deviceParam.put("deviceCode", deviceCode);
                            deviceParam.put("port" + port, 1);
                            deviceMapper.updateDeviceByDeviceCode(deviceParam);
                            // Unlike the single-frame case, a fresh map is used for the order
                            // query, so the portN flag is not among its parameters.
                            deviceParam = new HashMap();

                            //判断该端口是否存在进行中订单
                            deviceParam.put("deviceCode", deviceCode);

                            deviceParam.put("orderStatus", 1);
                            deviceParam.put("page", 0);
                            deviceParam.put("limit", 1);
                            deviceParam.put("port", port);

                            //修改续充标志：
                            List<TOrderInfoVo> lastOrders = orderInfoMapper.findLastOrderByDeviceAndProt(deviceParam);
                            if (!lastOrders.isEmpty() && lastOrders.get(0).getIsContinued() == 0) {
                                orderInfoMapper.updateIsContinued(lastOrders.get(0).getOrderCode(), 1);
                            }
                            commentMap.put("deviceCode", deviceCode);
                            commentMap.put("type", 0);
                            commentMap.put("commandContent", mqttMessage);
                            commentMap.put("commandRemarks", "续充设备" + port + "是否成功:" + (isSuccess.equals("01") ? "成功" : "失败") + "");
                            commentMap.put("createTime", new Date());
                            data.put("messageData", commentMap);
                            WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));
                            break;
                        }
                        case "26": {//返回imei

                            String IMEI = mqttMessage.substring(6, 36);
                            Map deviceParam = new HashMap();
                            deviceParam.put("deviceImei", HexUtils.hexAscllStr(IMEI));
                            deviceParam.put("deviceCode", deviceCode);
                            deviceMapper.updateDeviceByDeviceCode(deviceParam);
                            Map map = new HashMap();
                            map.put("deviceCode", deviceCode);
                            map.put("type", 0);
                            map.put("commandContent", mqttMessage);
                            map.put("commandRemarks", "设备IMEI:" + HexUtils.hexAscllStr(IMEI));
                            map.put("createTime", new Date());
                            data.put("messageData", map);
                            WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));
                            break;
                        }
                        case "29": { //返回端口信息，每个字节的各位对应一个端口状态
                            String devicePort = mqttMessage.substring(6, 8);
                            String hexport = new BigInteger(devicePort, 16).toString();

                            int statusBits9To10 = Integer.valueOf(hexport);
                            int port9 = (statusBits9To10 >> 0) & 1;
                            int port10 = (statusBits9To10 >> 1) & 1;


                            String devicePort08 = mqttMessage.substring(8, 10);
                            String hex08 = new BigInteger(devicePort08, 16).toString();

                            int statusBits1To8 = Integer.valueOf(hex08);
                            int port1 = (statusBits1To8 >> 0) & 1;
                            int port2 = (statusBits1To8 >> 1) & 1;
                            int port3 = (statusBits1To8 >> 2) & 1;
                            int port4 = (statusBits1To8 >> 3) & 1;
                            int port5 = (statusBits1To8 >> 4) & 1;
                            int port6 = (statusBits1To8 >> 5) & 1;
                            int port7 = (statusBits1To8 >> 6) & 1;
                            int port8 = (statusBits1To8 >> 7) & 1;

                            String devicePort20 = mqttMessage.substring(10, 12);
                            String hex20 = new BigInteger(devicePort20, 16).toString();

                            int statusBits19To20 = Integer.valueOf(hex20);
                            int port19 = (statusBits19To20 >> 0) & 1;
                            int port20 = (statusBits19To20 >> 1) & 1;


                            String devicePort18 = mqttMessage.substring(12, 14);
                            String hex18 = new BigInteger(devicePort18, 16).toString();

                            int statusBits11To18 = Integer.valueOf(hex18);
                            int port11 = (statusBits11To18 >> 0) & 1;
                            int port12 = (statusBits11To18 >> 1) & 1;
                            int port13 = (statusBits11To18 >> 2) & 1;
                            int port14 = (statusBits11To18 >> 3) & 1;
                            int port15 = (statusBits11To18 >> 4) & 1;
                            int port16 = (statusBits11To18 >> 5) & 1;
                            int port17 = (statusBits11To18 >> 6) & 1;
                            int port18 = (statusBits11To18 >> 7) & 1;
                            Map portMap = new HashMap();
                            portMap.put("port1", port1);
                            portMap.put("port2", port2);
                            portMap.put("port3", port3);
                            portMap.put("port4", port4);
                            portMap.put("port5", port5);
                            portMap.put("port6", port6);
                            portMap.put("port7", port7);
                            portMap.put("port8", port8);
                            portMap.put("port9", port9);
                            portMap.put("port10", port10);
                            portMap.put("port11", port11);
                            portMap.put("port12", port12);
                            portMap.put("port13", port13);
                            portMap.put("port14", port14);
                            portMap.put("port15", port15);
                            portMap.put("port16", port16);
                            portMap.put("port17", port17);
                            portMap.put("port18", port18);
                            portMap.put("port19", port19);
                            portMap.put("port20", port20);
                            portMap.put("deviceCode", deviceCode);
                            deviceMapper.updateDeviceByDeviceCode(portMap);

                            Map map = new HashMap();
                            map.put("deviceCode", deviceCode);
                            map.put("type", 0);
                            map.put("commandContent", mqttMessage);
                            map.put("commandRemarks", "端口状态返回:" + devicePort + devicePort08 + devicePort20 + devicePort18);
                            map.put("createTime", new Date());
                            data.put("messageData", map);
                            WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));
                            break;
                        }
                        case "2A": {//设备版本号返回：
                            String deviceVersion = mqttMessage.substring(6, 26);

                            Map deviceParam = new HashMap();
                            deviceParam.put("deviceVersion", HexUtils.hexAscllStr(deviceVersion));
                            deviceParam.put("deviceCode", deviceCode);
                            deviceMapper.updateDeviceByDeviceCode(deviceParam);
                            Map map = new HashMap();
                            map.put("deviceCode", deviceCode);
                            map.put("type", 0);
                            map.put("commandContent", mqttMessage);
                            map.put("commandRemarks", "设备版本号:" + HexUtils.hexAscllStr(deviceVersion));
                            map.put("createTime", new Date());
                            data.put("messageData", map);
                            WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));
                            break;
                        }
                        case "15": {

                            String isSuccess = mqttMessage.substring(6, 8);
                            Map map = new HashMap();
                            map.put("deviceCode", deviceCode);
                            map.put("type", 0);
                            map.put("commandContent", mqttMessage);
                            map.put("commandRemarks", "设置参数是否成功:" + isSuccess);
                            map.put("createTime", new Date());
                            data.put("messageData", map);
                            WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));
                            break;
                        }
                        case "1D": { //启动全部端口获取端口状态
                            String devicePort17 = mqttMessage.substring(6, 8);
                            String hex17 = new BigInteger(devicePort17, 16).toString();

                            int startBits17To20 = Integer.valueOf(hex17);
                            int ports17 = (startBits17To20 >> 0) & 1;
                            int ports18 = (startBits17To20 >> 1) & 1;
                            int ports19 = (startBits17To20 >> 2) & 1;
                            int ports20 = (startBits17To20 >> 3) & 1;

                            String devicePort9 = mqttMessage.substring(8, 10);
                            String hex9 = new BigInteger(devicePort9, 16).toString();

                            int startBits9To16 = Integer.valueOf(hex9);
                            int ports9 = (startBits9To16 >> 0) & 1;
                            int ports10 = (startBits9To16 >> 1) & 1;
                            int ports11 = (startBits9To16 >> 2) & 1;
                            int ports12 = (startBits9To16 >> 3) & 1;
                            int ports13 = (startBits9To16 >> 4) & 1;
                            int ports14 = (startBits9To16 >> 5) & 1;
                            int ports15 = (startBits9To16 >> 6) & 1;
                            int ports16 = (startBits9To16 >> 7) & 1;

                            String devicePort1 = mqttMessage.substring(10, 12);
                            String hex1 = new BigInteger(devicePort1, 16).toString();

                            int startBits1To8 = Integer.valueOf(hex1);
                            int ports1 = (startBits1To8 >> 0) & 1;
                            int ports2 = (startBits1To8 >> 1) & 1;
                            int ports3 = (startBits1To8 >> 2) & 1;
                            int ports4 = (startBits1To8 >> 3) & 1;
                            int ports5 = (startBits1To8 >> 4) & 1;
                            int ports6 = (startBits1To8 >> 5) & 1;
                            int ports7 = (startBits1To8 >> 6) & 1;
                            int ports8 = (startBits1To8 >> 7) & 1;
                            Map deviceParam = new HashMap();
                            deviceParam.put("deviceCode", deviceCode);
                            deviceParam.put("port1", ports1);
                            deviceParam.put("port2", ports2);
                            deviceParam.put("port3", ports3);
                            deviceParam.put("port4", ports4);
                            deviceParam.put("port5", ports5);
                            deviceParam.put("port6", ports6);
                            deviceParam.put("port7", ports7);
                            deviceParam.put("port8", ports8);
                            deviceParam.put("port9", ports9);
                            deviceParam.put("port10", ports10);
                            deviceParam.put("port11", ports11);
                            deviceParam.put("port12", ports12);
                            deviceParam.put("port13", ports13);
                            deviceParam.put("port14", ports14);
                            deviceParam.put("port15", ports15);
                            deviceParam.put("port16", ports16);
                            deviceParam.put("port17", ports17);
                            deviceParam.put("port18", ports18);
                            deviceParam.put("port19", ports19);
                            deviceParam.put("port20", ports20);
                            deviceMapper.updateDeviceByDeviceCode(deviceParam);
                            Map map = new HashMap();
                            map.put("deviceCode", deviceCode);
                            map.put("type", 0);
                            map.put("commandContent", mqttMessage);
                            map.put("commandRemarks", "启动全部端口:端口1:" +
                                    (ports1 == 1 ? "成功" : "失败") + "端口2:" +
                                    (ports2 == 1 ? "成功" : "失败") + "端口3:" +
                                    (ports3 == 1 ? "成功" : "失败") + "端口4:" +
                                    (ports4 == 1 ? "成功" : "失败") + "端口5:" +
                                    (ports5 == 1 ? "成功" : "失败") + "端口6:" +
                                    (ports6 == 1 ? "成功" : "失败") + "端口7:" +
                                    (ports7 == 1 ? "成功" : "失败") + "端口8:" +
                                    (ports8 == 1 ? "成功" : "失败") + "端口9:" +
                                    (ports9 == 1 ? "成功" : "失败") + "端口10:" +
                                    (ports10 == 1 ? "成功" : "失败") + "端口11:" +
                                    (ports11 == 1 ? "成功" : "失败") + "端口12:" +
                                    (ports12 == 1 ? "成功" : "失败") + "端口13:" +
                                    (ports13 == 1 ? "成功" : "失败") + "端口14:" +
                                    (ports14 == 1 ? "成功" : "失败") + "端口15:" +
                                    (ports15 == 1 ? "成功" : "失败") + "端口16:" +
                                    (ports16 == 1 ? "成功" : "失败") + "端口17:" +
                                    (ports17 == 1 ? "成功" : "失败") + "端口18:" +
                                    (ports18 == 1 ? "成功" : "失败") + "端口19:" +
                                    (ports19 == 1 ? "成功" : "失败") + "端口20:" +
                                    (ports20 == 1 ? "成功" : "失败")
                            );
                            map.put("createTime", new Date());
                            data.put("messageData", map);
                            WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));
                            break;
                        }
                        case "2D": {          //远程升级应答
                            String isSuccess = mqttMessage.substring(6, 8);
                            Map map = new HashMap();
                            map.put("deviceCode", deviceCode);
                            map.put("type", 0);
                            map.put("commandContent", mqttMessage);
                            map.put("commandRemarks", "远程升级:" + (isSuccess.equals("01") ? "开始OTA更新" : "设备不需要OTA升级"));
                            map.put("createTime", new Date());
                            data.put("messageData", map);
                            WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));
                            break;
                        }
                        case "1C": {
                            String port = mqttMessage.substring(6, 8);
                            port = new BigInteger(port, 16).toString();
                            String dlStr = mqttMessage.substring(8, 12);
                            Integer dl = Integer.parseInt(dlStr, 16);
                            logger.info("设备{}端口{}累计使用电量：{}", deviceCode, port, Double.valueOf(dl * 0.01));
                            Map deviceMap = new HashMap();
                            //判断该端口是否存在进行中订单
                            deviceMap.put("orderStatus", 1);
                            deviceMap.put("page", 0);
                            deviceMap.put("limit", 1);
                            deviceMap.put("port", port);
                            deviceMap.put("deviceCode", deviceCode);
                            List<TOrderInfoVo> lastOrders = orderInfoMapper.findLastOrderByDeviceAndProt(deviceMap);
                            //更新订单电量
                            if (!lastOrders.isEmpty()) {
                                TOrderInfoVo tOrderInfoVo = lastOrders.get(0);
                                orderInfoMapper.updateOrderTotalPower(tOrderInfoVo.getId(), dl * 0.01);
                            }
                            Map map = new HashMap();
                            map.put("deviceCode", deviceCode);
                            map.put("type", 0);
                            map.put("commandContent", mqttMessage);
                            map.put("commandRemarks", "电量更新 端口:" + port + ":电量:" + dl * 0.01);
                            map.put("createTime", new Date());
                            data.put("messageData", map);
                            WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));
                            break;
                        }
                        // Upgrade file request, handled only in this path. The version is 10 bytes
                        // at 6..26 converted to text; the request is recorded first, then the
                        // version and device code are passed to tDeviceService.sendUpgradeBin.
                        case "2F": {
                            //设备申请远程升级文件
                            String upgradeVersionStr = mqttMessage.substring(6, 26);
                            String upgradeVersion = HexUtils.hexAscllStr(upgradeVersionStr);
                            Map map = new HashMap();
                            map.put("deviceCode", deviceCode);
                            map.put("type", 0);
                            map.put("commandContent", mqttMessage);
                            map.put("commandRemarks", "设备申请下发远程升级文件:" + upgradeVersion);
                            map.put("createTime", new Date());
                            data.put("messageData", map);
                            WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));
                            tDeviceService.sendUpgradeBin(deviceCode, upgradeVersion);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions are printed and swallowed, so the MQTT caller gets no failure signal and
            // frames already handled keep their effects.
            e.printStackTrace();
        }
    }

    /**
     * 设备上线记录
     */
    private void deviceOnline(Device device, String offline, Integer rssi) {
        // map starts with deviceCode and, when the status flips, also carries deviceStatus into
        // the SIM update below.
        Map map = new HashMap();
        map.put("deviceCode", device.getDeviceCode());
        if (device != null){
            // Only a change from status 0 writes anything: the status becomes 1 and an online
            // record is added with the given offline reason and signal. Both calls in this class
            // pass 未知 and 0.
            if (device.getDeviceStatus() == 0) {
                map.put("deviceStatus", 1);
                deviceMapper.updateDeviceByDeviceCode(map);
                recordService.addRecord(new DeviceStatusRecord(device.getDeviceCode(), DeviceStatusRecord.TYPE_ONLINE, String.format("设备上线，离线原因：%s，离线时信号值：%d", offline, rssi)));
            }
        }
        // A missing simActivateTime marks a first heartbeat: the activation time is stored through
        // updateSimCard and the SIM number is requested, and the device's 18 reply fills it in.
        // Later heartbeats skip this once the loaded device has an activation time.
        if (device.getSimActivateTime() == null) {//初次上线
            //SIM卡激活时间
            map.put("simActivateTime", new Date());
            deviceMapper.updateSimCard(map);
            //查询SIM卡号
            queryDeviceSimCard(device.getDeviceCode());
        }
    }

    private void queryDeviceSimCard(String deviceCode) {
        // Builds the SIM-number request from head 2A06A8 and publishes it. The device's answer
        // arrives as command 18 in receiveMessage and is saved there.
        String head = "2A06A8";
        byte[] bytes = HexUtils.hexStringToBytes(head);
        String crc = CrcTest.getCRC(bytes);
        String crcs = HexUtils.HighAndLowSwap(crc);
        String cmd = (head + crcs + "23");
        Map map = new HashMap();
        Map data = new HashMap();
        data.put("messageType", 1);
        map.put("deviceCode", deviceCode);
        map.put("type", 1);
        map.put("commandContent", cmd);
        map.put("commandRemarks", "查询SIM卡号");
        map.put("createTime", new Date());
        data.put("messageData", map);
        sendMqttMessage("/down/" + deviceCode, 1, HexUtils.hexStringToBytes(cmd));
    }

    /**
     * Publishes raw frame bytes to the given topic and returns as soon as the publish is queued,
     * so callers never see whether it went out. The qos argument, 1 at every call in this class,
     * appears only in the debug log.
     */
    @Override
    public void sendMqttMessage(String topic, int qos, byte[] mqttMessage) throws SystemException {
        logger.debug("***** 发送mqtt消息。topic: {}, qos: {}, message: {}", topic, qos, mqttMessage);
        // The connection is fetched from mqttConfig on each call rather than kept in a field.
        CallbackConnection callbackConnection = mqttConfig.getCallbackConnection();
        // Always published with QoS.AT_MOST_ONCE and retain false, so a device that is not
        // connected at that moment never gets the frame. The connection is only used on its own
        // dispatch queue (HTTP and scheduler threads call this too).
        callbackConnection.getDispatchQueue().execute(() -> callbackConnection.publish(topic, mqttMessage, QoS.AT_MOST_ONCE, false, new Callback<Void>() {
            @Override
            public void onSuccess(Void value) {
            }

            @Override
            public void onFailure(Throwable value) {
                // On failure the message goes to standard output and the shared connection is
                // disconnected, which affects every later publish made through that same
                // connection object. onSuccess does nothing.
                System.out.println("Message========发布失败=======" + value.getMessage());
                callbackConnection.disconnect(null);
            }
        }));
    }

    @Override
    public Map getPowerMap(String deviceCode, String port) {
        // Returns the map that receivePower stored for key deviceCode_port, holding power as
        // decimal text and time in epoch milliseconds. It returns null when no positive reading
        // was stored since the last clearCache. Device ABC and port 3 give key ABC_3, so port must
        // be decimal text to match.
        return powerMap.get(deviceCode +"_"+ port);
    }

    @Override
    public void clearCache(String deviceCode, String port) {
        // Removing both entries restarts the low-power count, so the port needs ten fresh
        // consecutive low readings before receivePower closes it again.
        String key = deviceCode +"_"+ port;
        powerMap.remove(key);
        lowPowerMap.remove(key);
    }

    /**
     * 收到设备功率
     *
     * @param deviceCode
     * @param device
     * @param mqttMessages
     */
    private void receivePower(String deviceCode, Device device, String mqttMessages) {
        // Any exception in this method, for example from a short frame or an unparsable price
        // band, is logged at the end and not rethrown. receiveMessage therefore goes on with its
        // next frame.
        try {
            // Power frame layout: a mode byte at 6..8, port at 8..10, then remaining time or
            // energy at 10..14 and live power at 14..18, both two bytes.
            String portHex = mqttMessages.substring(8, 10);
            String isRemainingCapacity = mqttMessages.substring(6, 8);
            String port = new BigInteger(portHex, 16).toString();
            //接收到设备端口剩余时间返回...
            logger.info("接收到设备{}端口{}剩余时间/电量返回，消息：{}", deviceCode, port, mqttMessages);
            // Example: mode 01 with 0190 and 00C8 gives sydl 400 scaled to 4.0, and ssgl 200. With
            // any other mode byte, sydl stays 400 unscaled.
            String sydl = new BigInteger(mqttMessages.substring(10, 14), 16).toString();
            String ssgl = new BigInteger(mqttMessages.substring(14, 18), 16).toString();
            if (isRemainingCapacity.equals("01")) {
                //按电量收费
                sydl = (Integer.parseInt(sydl) * 0.01) + "";
            }
            //数据发送
            Map data = new HashMap();
            data.put("messageType", 1);
            Map commentMap = new HashMap();
            commentMap.put("deviceCode", deviceCode);
            commentMap.put("type", 0);
            commentMap.put("commandContent", mqttMessages);
            commentMap.put("commandRemarks", "设备" + port +
                    "端口剩余时间(电量)/剩余:" + sydl + ";实时功率:" + ssgl);
            commentMap.put("createTime", new Date());
            data.put("messageData", commentMap);
            WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));
            // Readings of 0 end here, after the WebSocket record. powerMap keeps its previous
            // entry, and the low-power run is neither extended nor reset.
            if (StringUtils.isEmpty(ssgl) || Integer.parseInt(ssgl) <= 0) {
                return;
            }
            String key = deviceCode +"_"+ port;
            // Each positive reading replaces the port's entry, so getPowerMap sees the latest
            // positive value and when it arrived.
            powerMap.put(key, new HashMap<String, Object>() {{
                put("power", ssgl);
                put("time", System.currentTimeMillis());
            }});

            // Each reading below the device's powerLower appends to the port's list, and any
            // reading at or above it removes the list. With no powerLower set the list is never
            // touched, so this route never closes a port.
            Integer powerLower = device.getPowerLower();
            if (powerLower != null) {
                if (Integer.parseInt(ssgl) < powerLower) {
                    if (!lowPowerMap.containsKey(key)) {
                        lowPowerMap.put(key, new ArrayList<Integer>() {{
                            add(Integer.parseInt(ssgl));
                        }});
                    } else {
                        lowPowerMap.get(key).add(Integer.parseInt(ssgl));
                    }
                } else {
                    lowPowerMap.remove(key);
                }
            }

            //判断该端口是否存在进行中订单
            Map orderMap = new HashMap();
            orderMap.put("deviceCode", deviceCode);
            orderMap.put("orderStatus", 1);
            orderMap.put("page", 0);
            orderMap.put("limit", 1);
            orderMap.put("port", port);
            // Without a running order the method stops here, after the power cache and the
            // low-power run have been updated.
            List<TOrderInfoVo> lastOrders = orderInfoMapper.findLastOrderByDeviceAndProt(orderMap);
            if (lastOrders.isEmpty()) {
                return;
            }
            // Abnormal-growth rule, checked first. For a priceType other than 0, with a recorded
            // power strictly between 20 and 500 and chargedMin above 3, a live power above twice
            // the recorded one closes the port with stop type 18. Recorded 100 with live 250
            // closes, live 200 does not, and recorded 600 never triggers.
            TOrderInfoVo order = lastOrders.get(0);
            // chargedMin is whatever DateUtil.getDatePoor returns for the span from the order
            // start to now. The growth, continuation and continuation-power rules each need it
            // above 3.
            long chargedMin = DateUtil.getDatePoor(order.getStartTime(), new Date());
            //功率异常关闭
            if (order.getPriceType() != 0 &&
                    StringUtils.isNotEmpty(order.getPower()) &&
                    chargedMin > 3 &&
                    new BigDecimal(ssgl).compareTo(new BigDecimal(order.getPower()).multiply(BigDecimal.valueOf(2))) > 0 &&
                    new BigDecimal(order.getPower()).compareTo(BigDecimal.valueOf(20)) > 0 &&
                    new BigDecimal(order.getPower()).compareTo(BigDecimal.valueOf(500)) < 0
            ) {
                logger.error("订单{}出现功率增长超过200%，结束充电，实时功率：{}，续充功率：{}", order.getOrderCode(), ssgl, order.getPower());
                String stopReason = String.format("功率增长异常，实时功率：%s，续充功率：%s", ssgl, order.getPower());
                // The stop type and reason are stored before the close frame is sent, so the order
                // keeps the reason whether or not the device acts on the frame.
                orderInfoMapper.updateStopType(order.getId(), 18, stopReason);
                closePort(deviceCode, Integer.parseInt(port), "AF");
                return;
            } else if (order.getOrderType() == 3) {
                // Monthly orders (orderType 3) are checked against the plan's powerUpper only when
                // the growth rule did not fire. Exceeding it records stop type 13 and closes the
                // order's stored port rather than the port from the frame.
                TMonthly monthly = monthlyService.getMonthlyByUserId(order.getUserId());
                if (monthly.getPowerUpper() != null && Integer.parseInt(ssgl) > monthly.getPowerUpper()) {
                    logger.error("用户{}充电功率{}超出包月功率上限{}，下发关闭端口停止充电", order.getUserId(), ssgl, monthly.getPowerUpper());
                    String stopReason = String.format("充电功率%s超出包月功率上限%d", ssgl, monthly.getPowerUpper());
                    orderInfoMapper.updateStopType(order.getId(), 13, stopReason);
                    closePort(deviceCode, order.getDevicePort(), "AF");
                    return;
                }
            }
            //连续10个功率低于功率下限才关闭
            if (lowPowerMap.get(key) == null || lowPowerMap.get(key).size() < 10) {
                //功率记录
                PowerRecord powerRecord = new PowerRecord();
                // While the low run is shorter than ten, each report is stored as a PowerRecord
                // with port, power and sydl. The tenth consecutive low reading makes the list size
                // 10 and takes the close branch instead.
                powerRecord.setProt(port);
                powerRecord.setDeviceCode(deviceCode);
                powerRecord.setPower(ssgl);
                powerRecord.setSyTime(sydl);
                powerRecordMapper.insertPowerRecord(powerRecord);

                // Continuation power is live power times 1.05, truncated: 200 gives 210, and 333
                // gives 349.65, so 349. The setScale applies to 1.05 only, which it leaves as
                // 1.05.
                int power = (new BigDecimal(ssgl).multiply(BigDecimal.valueOf(1.05).setScale(2, RoundingMode.HALF_UP))).intValue();
                //判断订单是否续充
                if (order.getIsContinued() == 0 && chargedMin > 3 && order.getPriceType() == 2) {
                    // Auto-continuation runs for priceType 2 orders with isContinued 0 on every
                    // qualifying report, until case 25 in receiveMessage sets the flag to 1.
                    List<PriceContent> priceContentList = device.getPriceContentList();
                    // With no matching band the default of 300 minutes is used, so 275 is what the
                    // device receives after the 25 subtraction.
                    String glhour = "300.00";
                    for (PriceContent priceContent : priceContentList) {
                        // The first band wins whose lower bound is at or below power and whose
                        // upper bound is empty or at or above power. With bands 0–200, 201–500 and
                        // 501 with no upper bound, power 210 picks the second band.
                        if (power >= Integer.parseInt(priceContent.getPowerSectionBefore())) {
                            // In either matching case the minutes are duration × 60, divided by
                            // money, times the order's totalPrice, formatted to at most two
                            // decimals. Duration 4, money 1.0 and totalPrice 2 give 480.
                            if (StringUtils.isEmpty(priceContent.getPowerSectionAfter())){
                                //根据功率段计算功率对应时间
                                Double glmon = ((Double.parseDouble(priceContent.getDuration())*60/priceContent.getMoney())*order.getTotalPrice());
                                glhour = (new DecimalFormat("#.##").format(glmon));
                                break;
                            } else if (power <= Integer.parseInt(priceContent.getPowerSectionAfter())) {
                                Double glmon = ((Double.parseDouble(priceContent.getDuration())*60/priceContent.getMoney())*order.getTotalPrice());
                                glhour = (new DecimalFormat("#.##").format(glmon));
                                break;
                            }
                        }
                    }
                    //续充时长最大720分钟，下发时减去25分钟
                    int hour = Double.valueOf(glhour).intValue();
                    // The formatted minutes are truncated to an int and capped at 720, so 487.5
                    // becomes 487 and 900 becomes 720.
                    if (hour > 720) {
                        hour = 720;
                    }
                    // The frame carries hour minus 25 as four uppercase hex digits: 480 sends 01C7
                    // (455) and 720 sends 02B7 (695). The head is the fixed prefix, the port byte
                    // exactly as received, 00, and those minutes.
                    String minutesHex = String.format("%04X", hour - 25);
                    //自动续充
                    String head = "2A0AB5" + portHex + "00" + minutesHex;
                    byte[] bytes = HexUtils.hexStringToBytes(head);
                    String crc = CrcTest.getCRC(bytes);
                    System.out.println("CRC:" + crc);
                    String crcs = HexUtils.HighAndLowSwap(crc);
                    String cmd = (head + crcs + "23");
                    sendMqttMessage("/down/" + deviceCode, 1, HexUtils.hexStringToBytes(cmd));
                    logger.info("设备{}端口{}下发续充指令，订单号：{}，时间：{}，实时功率：{}，续充功率：{}，指令：{}", deviceCode, port, order.getOrderCode(), minutesHex, ssgl, power, cmd);
                    // commentMap and data are the ones built for the incoming report above, so the
                    // type 1 record of the sent frame reuses that envelope.
                    commentMap.put("deviceCode", deviceCode);
                    commentMap.put("type", 1);
                    commentMap.put("commandContent", cmd);
                    commentMap.put("commandRemarks", "续充" + port + "端口");
                    commentMap.put("createTime", new Date());
                    data.put("messageData", commentMap);
                    WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));

                    //更新订单续充时长，结束时间
                    Calendar ca = Calendar.getInstance();
                    // The stored end time is the start plus the full hour value, not the
                    // 25-minute-shorter value sent to the device: for the example above, start
                    // plus 480 minutes. The new continuation power is saved along with it.
                    ca.setTime(order.getStartTime());
                    ca.add(Calendar.MINUTE, hour);
                    Date end = ca.getTime();
                    orderInfoMapper.updateOrderEndTime(order.getId(), String.valueOf(hour), end, 0, Integer.toString(power));
                }
                //记录续充功率
                if (order.getPriceType() == 3 && chargedMin > 3 && StringUtils.isEmpty(order.getPower())) {
                    // For priceType 3 orders, which card swipes create on devices with
                    // isElectricityCharge 1, the first qualifying power after chargedMin exceeds 3
                    // is kept as the order's power. The growth rule compares against that value.
                    orderInfoMapper.updateOrderPower(order.getId(), String.valueOf(power));
                    logger.info("订单{}续充功率为：{}", order.getOrderCode(), power);
                }
                //记录充电额定功率
                if ((order.getOrderType() == 3 ||
                        order.getOrderType() == 4) &&
                        StringUtils.isEmpty(order.getPower())) {
                    // Monthly and orderType 4 orders get their first reported power stored with no
                    // time condition. If the priceType 3 rule above already wrote it, the same
                    // value is written again, because both read the power loaded with this order.
                    orderInfoMapper.updateOrderPower(order.getId(), String.valueOf(power));
                }
            } else {
                // On the tenth consecutive low reading or later, stop type 17 is recorded and a
                // close frame sent. The list is not cleared here, so each further low report
                // repeats this until clearCache or a higher reading removes it.
                logger.error("设备{}端口{}出现连续10个功率低于功率下限，结束充电，订单号:{}", deviceCode, port, order.getOrderCode());
                //更新订单结束类型
                orderInfoMapper.updateStopType(order.getId(), 17, "连续10个功率低于功率下限，充满自停");

                //下发结束充电指令
                closePort(deviceCode, Integer.parseInt(port), "AF");
            }

        } catch (Exception e) {
            logger.error("处理设备上报功率报错：" + e.getMessage(), e);
        }
    }

    /**
     * Builds and sends a stop frame for one port, then records it as type 1 on the WebSocket
     * channel; callers in this class pass command AF. A blank deviceCode or null port throws
     * inside the try and is only logged, so nothing is sent.
     */
    private void closePort(@RequestParam("deviceCode") String deviceCode, @RequestParam("port") Integer port, @RequestParam("command") String command) {
        try {
            if (org.apache.commons.lang3.StringUtils.isBlank(deviceCode) || Objects.isNull(port)) {
                throw new RuntimeException("参数错误!");
            }
            // The port is written as two lowercase hex digits: 3 gives 03 and 12 gives 0c, so port
            // 12 gets head 2A07AF0c. Ports above 255 give three digits.
            String ports = String.format("%02x", port);
            String head = "2A07" + command + ports;
            byte[] bytes = HexUtils.hexStringToBytes(head);
            String crc = CrcTest.getCRC(bytes);
            String crcs = HexUtils.HighAndLowSwap(crc);
            String cmd = (head + crcs + "23");
            //设备命令下发
            sendMqttMessage("/down/" + deviceCode, 1, HexUtils.hexStringToBytes(cmd));
            //记录命令下发信息
            Map map = new HashMap();
            map.put("deviceCode", deviceCode);
            map.put("type", 1);
            map.put("commandContent", cmd);
            map.put("commandRemarks", "关闭" + port + "端口");
            map.put("createTime", new Date());
            Map data = new HashMap();
            data.put("messageType", 1);
            data.put("messageData", map);
            WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));

        } catch (Exception e) {
            // Only the message is logged, without the stack trace, and callers are not told that
            // the close did not go out.
            logger.error("关闭端口执行错误: " + e.getMessage());
        }
    }

    /**
     * Reads the first four bytes as a big-endian signed int: 00 00 01 2C gives 300, and a first
     * byte of 80 or more gives a negative result. Arrays shorter than four bytes throw
     * ArrayIndexOutOfBoundsException, and extra bytes are ignored.
     */
    public int Byte2Int(byte[] bytes) {

        return ((bytes[0] & 0xff) << 24)
                | ((bytes[1] & 0xff) << 16)
                | ((bytes[2] & 0xff) << 8)
                | (bytes[3] & 0xff);
    }
}
