/*
 * Runs five scheduled jobs that watch charging devices and in-progress orders, and one helper,
 * closePort, that sends a port-close command to a device. One 10-minute job records each device
 * found to need going offline and sends it an SMS, runs the bulk device status update, then ends
 * every order returned as not yet finished. Two jobs call closePort for orders returned as timed
 * out or over the maximum time. Two more scan in-progress orders: one stops charging after 30
 * minutes without a power report, the other files a feedback entry when no energy has been
 * recorded. closePort builds a hex frame with a CRC, publishes it over MQTT on the device's down
 * topic and mirrors it to the device's WebSocket session.
 */
package com.miratia.szcp.scheduler;

import com.alibaba.druid.support.json.JSONUtils;
import com.miratia.szcp.entity.DeviceStatusRecord;
import com.miratia.szcp.entity.OrderInfo;
import com.miratia.szcp.mapper.TDeviceMapper;
import com.miratia.szcp.mapper.TOrderInfoMapper;
import com.miratia.szcp.service.TDeviceFeeBackService;
import com.miratia.szcp.service.TDeviceService;
import com.miratia.szcp.service.TDeviceStatusRecordService;
import com.miratia.szcp.service.TOrderInfoService;
import com.miratia.szcp.service.device.MessageService;
import com.miratia.szcp.service.device.PriceSumService;
import com.miratia.szcp.utils.AliyunSms;
import com.miratia.szcp.utils.CrcTest;
import com.miratia.szcp.utils.DateUtil;
import com.miratia.szcp.utils.HexUtils;
import com.miratia.szcp.utils.StringISNULLUtil;
import com.miratia.szcp.websocket.WebSocketServer;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.RequestParam;

@Component
public class UpdateDevice {
    Logger logger = LoggerFactory.getLogger(UpdateDevice.class);
    @Autowired
    private TDeviceService deviceService;
    @Autowired
    private TDeviceMapper deviceMapper;
    @Autowired
    private TOrderInfoService orderInfoService;
    @Autowired
    private TOrderInfoMapper orderInfoMapper;
    @Autowired
    private PriceSumService priceSumService;
    @Autowired
    private MessageService messageService;
    @Autowired
    private TDeviceStatusRecordService recordService;
    @Autowired
    private TDeviceFeeBackService feeBackService;

    //扫描离线硬件
    @Scheduled(cron="0 */10 * * * ?")//10分钟一次
    public void UpdateDevice() throws Exception{
        // Records and SMS for each device are produced before the bulk status update below; no try
        // surrounds this method, so an exception in any call stops the remaining devices, the
        // status update and the order pass for this run.
        List<String> deviceCodeList = deviceService.findNeedOfflineDevice();
        for (String deviceCode:deviceCodeList){
            recordService.addRecord(new DeviceStatusRecord(deviceCode,DeviceStatusRecord.TYPE_OFFLINE,"设备离线"));
            //短信通知
            Map deviceMessagePush = deviceMapper.findDeviceMessagePush(deviceCode);
            String address = StringISNULLUtil.mapToString(deviceMessagePush.get("networkAddress"));
            // The SMS carries the device code, the offline text, the current time and the address
            // from the device's push data.
            AliyunSms.sendSMS("13000000000",deviceCode,"离线",new Date(),address);
        }
        deviceService.updateDeviceStatus();

        //中止未结束的订单
        List<Map> notRealpyOrder = orderInfoService.findNotRealpyOrder();
        for(Map map : notRealpyOrder){
            // Each order gets stop type 14 with its reason recorded before userClose is asked to
            // close the port with "01" and a server-close remark.
            String deviceCode = StringISNULLUtil.mapToString(map.get("deviceCode"));
            String devicePort = StringISNULLUtil.mapToString(map.get("devicePort"));
            Integer orderId = StringISNULLUtil.mapToInteger(map.get("id"));
            //结束订单等
            orderInfoService.updateStopType(orderId,14,"设备离线");
            priceSumService.userClose(deviceCode, "01", devicePort, "服务器主动关闭");
        }
    }

    @Scheduled(cron="*/30 * * * * ?")
    public void finishOrderByTimeout(){
        List<OrderInfo> orderInfos = orderInfoService.selectOrderByTimeout();
        // Every 30 seconds, each order returned as timed out gets an "AF" close for its port;
        // closePort catches its own errors, so the catch here only covers the logging and getter
        // calls.
        orderInfos.stream().forEach(orderInfo -> {
            try {
                logger.info("超时订单：{}，设备号: {}，端口号: {}",orderInfo.getOrderCode(),orderInfo.getDeviceCode(),orderInfo.getDevicePort());
                closePort(orderInfo.getDeviceCode(),orderInfo.getDevicePort(),"AF");
            } catch (Exception e) {
                logger.info("结束超时订单失败：{}",e.getMessage());
            }
        });
    }

    @Scheduled(cron="0 */10 * * * ?")//10分钟一次
    public void CloseMaxTimeOrder(){
        System.out.println("关闭超过1....2小时订单");
        // Same handling as the timeout job, on the orders returned by selectOrderOverMaxTime,
        // every 10 minutes.
        List<OrderInfo> orderInfos = orderInfoService.selectOrderOverMaxTime();
        System.out.println("关闭超过12小时订单");
        System.out.println(orderInfos);
        orderInfos.stream().forEach(orderInfo -> {
            try {
                logger.info("超充电超过12时订单：{}，设备号: {}，端口号: {}",orderInfo.getOrderCode(),orderInfo.getDeviceCode(),orderInfo.getDevicePort());
                closePort(orderInfo.getDeviceCode(),orderInfo.getDevicePort(),"AF");
            } catch (Exception e) {
                logger.info("结束超时订单失败：{}",e.getMessage());
            }
        });
    }

    /**
     * 每10分钟检测一次进行中的订单，判断30分钟内是否上报功率，若未上报则停止充电
     */
    @Scheduled(cron = "0 */10 * * * ?")  // 10分钟一次
    public void checkOrderStopReportPower() {
        try {
            Map<String, Object> param = new HashMap<>();
            param.put("orderStatus", 1);  // 进行中订单
            param.put("curPageStarRow", 0);
            param.put("limit", 1000);
            // Each order has its own try, so an exception on one order, such as a failed cast
            // below, does not end the pass for the remaining orders.
            List<Map> orderList = orderInfoService.findOrderInfo(param);
            for (int i = 0; i < orderList.size(); i++) {
                Map order = orderList.get(i);
                try {
                    Integer id = StringISNULLUtil.mapToInteger(order.get("id"));
                    String orderCode = (String) order.get("orderCode");
                    String deviceCode = (String) order.get("deviceCode");
                    // A devicePort or orderCode value of another type throws ClassCastException,
                    // which the per-order catch logs before moving on.
                    Integer port = (Integer) order.get("devicePort");
                    Map powerMap = messageService.getPowerMap(deviceCode, String.valueOf(port));
                    // With no stored power entry the order is left running, so an order whose
                    // device never reported power is not stopped by this job.
                    if(powerMap == null){
                        continue;
                    }
                    long lastTime = (long)powerMap.get("time");
                    // The stored time is compared as epoch milliseconds against 30 * 60 * 1000 =
                    // 1,800,000; a last report 31 minutes ago gives 1,860,000, so the order is
                    // stopped.
                    if (System.currentTimeMillis() - lastTime > 30 * 60 * 1000) {  // 30分钟未上报
                        logger.info("设备{}端口{}已超过30分钟未上报功率，停止充电，订单号：{}", deviceCode, port, orderCode);
                        // Stop type 8 and its reason are written before userClose closes the port,
                        // the same order of steps as the offline pass.
                        orderInfoService.updateStopType(id, 8,"超过30分钟未上报功率");
                        priceSumService.userClose(deviceCode, "01", String.valueOf(port), "超30分钟未上报功率");
                    }
                } catch (Exception e) {
                    logger.error("进行中订单功率监控报错：" + e.getMessage(), e);
                }
            }
        } catch (Exception e) {
            logger.error("进行中订单功率监控报错：" + e.getMessage(), e);
        }
    }

    /**
     * 每10分钟检测一次进行中的订单，判断10分钟内是否上报电量，若未上报则提交反馈
     */
    @Scheduled(cron = "0 */10 * * * ?")  // 10分钟一次
    public void checkOrderStopReportElectricity() {
        try {
            Map<String, Object> param = new HashMap<>();
            param.put("orderStatus", 1);  // 进行中订单
            param.put("curPageStarRow", 0);
            param.put("limit", 1000);
            List<Map> orderList = orderInfoService.findOrderInfo(param);
            for (int i = 0; i < orderList.size(); i++) {
                Map order = orderList.get(i);
                // Unlike the power check, there is no per-order try, so one order that throws ends
                // the pass for all later orders.
                Integer id = StringISNULLUtil.mapToInteger(order.get("id"));
                String orderCode = (String) order.get("orderCode");
                String deviceCode = (String) order.get("deviceCode");
                Integer port = (Integer) order.get("devicePort");
                Double totalPower = StringISNULLUtil.mapToDouble(order.get("totalPower"));
                Date createTime = StringISNULLUtil.mapToDate(order.get("createTime"));
                long min = DateUtil.getDatePoor(createTime, new Date());
                // An order with null or non-positive totalPower whose getDatePoor result since
                // createTime exceeds 10 gets feedback; charging is not stopped.
                if ((totalPower == null || totalPower <= 0.0) && min > 10) {  // 超过10分钟未上报电量
                    logger.error("设备{}端口{}已超过10分钟未上报电量，订单号：{}", deviceCode, port, orderCode);
                    //不停止充电，提交反馈
                    Map map = new HashMap();
                    // Feedback is filed under the fixed user id 2 with an empty phone.
                    map.put("userId",2);
                    map.put("reservedPhone","");
                    map.put("deviceCode",deviceCode);
                    map.put("port",port);
                    map.put("feebackContent","超过10分钟未上报电量！");
                    feeBackService.addFeeback(map);
                    // Setting totalPower to 0.01 makes the condition false on later passes, so
                    // each order gets at most one feedback entry from this job.
                    orderInfoMapper.updateOrderTotalPower(id,0.01);
                }
            }
        } catch (Exception e) {
            logger.error("进行中订单电量监控报错：" + e.getMessage(), e);
        }
    }

    /**
     * The frame is head + byte-swapped CRC + "23", with the port as at least two lowercase hex
     * digits: port 1 gives "01", port 10 gives "0a", and 256 gives "100", which makes the frame
     * longer.
     */
    public void closePort(@RequestParam("deviceCode") String deviceCode, @RequestParam("port") Integer port,
                                @RequestParam("command") String command) {


        try {
            if (StringUtils.isBlank(deviceCode) || Objects.isNull(port)) {
                // The throw lands in this method's own catch, so blank input only logs an error
                // and sends nothing.
                throw new RuntimeException("参数错误!");
            }
            String ports = String.format("%02x", port);
            String head = "2A07" + command + ports;

            // 计算CRC校验码
            byte[] bytes = HexUtils.hexStringToBytes(head);
            // The CRC covers only head. For command "AF" on port 1, that is "2A07AF01". The swapped
            // CRC and the trailing "23" come after it.
            String crc = CrcTest.getCRC(bytes);
            System.out.println("CRC:" + crc);
            // 转换CRC校验码的高低字节顺序
            String crcs = HexUtils.HighAndLowSwap(crc);
            // 构造完整的指令
            String cmd = head + crcs + "23";
            System.out.println("关闭单个端口指令:" + cmd);

            // 构造消息内容
            Map map = new HashMap();
            // The WebSocket payload wraps the command record under messageData with messageType 1.
            Map data = new HashMap();
            data.put("messageType", 1);

            map.put("deviceCode", deviceCode);
            map.put("type", 1);
            map.put("commandContent", cmd);
            map.put("commandRemarks", "关闭" + port + "端口");
            map.put("createTime", new Date());

            data.put("messageData", map);

            // 发送MQTT消息
            messageService.sendMqttMessage("/down/" + deviceCode, 1, HexUtils.hexStringToBytes(cmd));

            // 发送WebSocket消息
            WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));



        } catch (Exception e) {
            // Errors are logged and not rethrown, so callers never see a failed send.
            logger.error("执行错误: " + e.getMessage());
        }
    }
}
