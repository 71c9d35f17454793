package com.miratia.szcp.service.device;

import java.util.Map;

/**
 * MQTT 消息服务
 */
public interface MessageService {

    /**
     * 接收消息
     *
     * @param topic
     * @param message
     * @param qos
     */
    void receiveMessage(String topic, String message, int qos);

    /**
     * 发送消息
     *
     * @param topic
     * @param qos
     * @param payload
     */
    void sendMqttMessage(String topic, int qos, byte[] payload);


    /**
     * Keyed by the server id and task id pair; clearCache takes the same pair.
     */
    Map getPowerMap(String server_id, String task_id);

    void clearCache(String server_id, String task_id);
}
