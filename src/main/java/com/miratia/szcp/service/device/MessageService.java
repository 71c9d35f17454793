package com.miratia.szcp.service.device;

import java.util.Map;

/**
 * MQTT 消息服务
 */
public interface MessageService {

    /**
     * 接收消息
     *
     * @param deviceCode
     * @param mqttMessages
     * @param length
     */
    void receiveMessage(String deviceCode, String mqttMessages, int length);

    /**
     * 发送消息
     *
     * @param topic
     * @param qos
     * @param payload
     */
    void sendMqttMessage(String topic, int qos, byte[] payload);


    /**
     * Keyed by the device code and port pair; clearCache takes the same pair.
     */
    Map getPowerMap(String deviceCode, String port);

    void clearCache(String deviceCode, String port);
}
