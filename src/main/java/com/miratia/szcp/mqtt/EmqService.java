/*
 * Turns each broker web-hook event into a device status change. processEmqAction drops an event
 * with no action, an unknown action, an action other than connect or disconnect, a blank client
 * id, or a code with no device row; it then builds one parameter map for
 * TDeviceMapper.updateDeviceByDeviceCode. A status record is written, and on disconnect an SMS is
 * sent, only when the stored status actually changes, so repeated events add no duplicates. The
 * service keeps no state between calls and reads the device row afresh each time.
 */
package com.miratia.szcp.mqtt;

import com.miratia.szcp.entity.Device;
import com.miratia.szcp.entity.DeviceStatusRecord;
import com.miratia.szcp.mapper.TDeviceMapper;
import com.miratia.szcp.service.TDeviceStatusRecordService;
import com.miratia.szcp.utils.AliyunSms;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Broker web-hook events. Devices connect with client id = device code, so client_connected /
 * client_disconnected put the device online / offline, with a status record, the same way the
 * heartbeat (MessageServiceImpl.deviceOnline) and the offline scan (UpdateDevice) do. Other clients
 * (the server's own MQTT connection) and other actions are ignored.
 */
@Service
public class EmqService {

    private static final Logger logger = LoggerFactory.getLogger(EmqService.class);

    /**
     * Used to read the device by code, update it by code and load the message-push row that
     * supplies the SMS address.
     */
    @Autowired
    private TDeviceMapper deviceMapper;
    @Autowired
    private TDeviceStatusRecordService recordService;

    public void processEmqAction(EmqActionBean bean) {
        logger.info("emq事件：{}", bean);
        // Dropped before valueOf, which throws NullPointerException on a null name.
        if (bean.getAction() == null) {
            return;
        }
        EmqActionEnum action;
        try {
            // valueOf matches the constant name exactly and is case-sensitive, so
            // "Client_Connected" is treated as unknown.
            action = EmqActionEnum.valueOf(bean.getAction());
        } catch (IllegalArgumentException e) {
            logger.warn("未知的emq事件：{}", bean.getAction());
            return;
        }
        if (action != EmqActionEnum.client_connected && action != EmqActionEnum.client_disconnected) {
            return;
        }
        String deviceCode = bean.getClientId();
        // A blank id returns here without any database query.
        if (StringUtils.isBlank(deviceCode)) {
            return;
        }
        Device device = deviceMapper.findDeviceByDeviceCode(deviceCode);
        if (device == null) {
            return;
        }
        // Transitions: connect moves status 0 to 1, and disconnect moves 1 to 0; a device in
        // status 2 keeps that status on either event, and on connect only its activateTime
        // changes.
        int status = device.getDeviceStatus();
        // One map serves both branches, and deviceStatus is added to it only when the status
        // changes.
        Map map = new HashMap();
        map.put("deviceCode", deviceCode);
        if (action == EmqActionEnum.client_connected) {
            // Refreshed on every connect, even for a device already online, so it holds the latest
            // connection time.
            map.put("activateTime", new Date());
            // The record is written only on the 0 to 1 change, so a reconnect while the device is
            // online adds none.
            if (status == 0) {
                map.put("deviceStatus", 1);
                recordService.addRecord(new DeviceStatusRecord(deviceCode, DeviceStatusRecord.TYPE_ONLINE, "设备上线（MQTT连接）"));
            }
            deviceMapper.updateDeviceByDeviceCode(map);
        } else if (status == 1) {
            map.put("deviceStatus", 0);
            deviceMapper.updateDeviceByDeviceCode(map);
            // A missing or blank reason is recorded with the fallback text so the record always
            // names a reason.
            String reason = StringUtils.defaultIfBlank(bean.getReason(), "未知");
            recordService.addRecord(new DeviceStatusRecord(deviceCode, DeviceStatusRecord.TYPE_OFFLINE, "设备离线（MQTT断开），原因：" + reason));
            //短信通知
            Map push = deviceMapper.findDeviceMessagePush(deviceCode);
            // The push row supplies the network address for the message; when the row or the key
            // is missing, the address becomes an empty string rather than null.
            String address = push == null ? "" : Objects.toString(push.get("networkAddress"), "");
            // The SMS carries the device code, the offline text, the current time and the address.
            AliyunSms.sendSMS("13000000000", deviceCode, "离线", new Date(), address);
        }
    }
}
