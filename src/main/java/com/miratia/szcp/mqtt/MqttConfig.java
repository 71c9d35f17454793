/*
 * Opens one MQTT client connection at startup, keeps it in a static field, subscribes to every
 * topic under /up/, and hands each incoming payload, as a hex string, to the device named by the
 * topic's last segment. insit configures the client, registers the listener, then starts an
 * asynchronous connect whose success callback subscribes. The listener and callbacks run on the
 * client's dispatch queue after insit has returned. Only messages from devices that tDeviceMapper
 * finds get their activation time updated and reach messageService. A listener failure or a failed
 * subscribe disconnects; a failed connect is only printed.
 */
package com.miratia.szcp.mqtt;

import com.miratia.szcp.entity.Device;
import com.miratia.szcp.mapper.TDeviceMapper;
import com.miratia.szcp.service.device.MessageService;
import com.miratia.szcp.utils.HexUtils;

import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.fusesource.hawtbuf.Buffer;
import org.fusesource.hawtbuf.UTF8Buffer;
import org.fusesource.hawtdispatch.Dispatch;
import org.fusesource.mqtt.client.Callback;
import org.fusesource.mqtt.client.CallbackConnection;
import org.fusesource.mqtt.client.Listener;
import org.fusesource.mqtt.client.MQTT;
import org.fusesource.mqtt.client.QoS;
import org.fusesource.mqtt.client.Topic;
import org.fusesource.mqtt.client.Tracer;
import org.fusesource.mqtt.codec.MQTTFrame;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/****
 *
 * @Description mqtt配置连接
 */
@Configuration
public class MqttConfig {

    /**
     * Static, so the connection built in insit can be read through the class as well as through
     * this bean; setCallbackConnection writes it.
     */
    public static CallbackConnection callbackConnection;

    @Autowired
    public MessageService messageService;
    @Autowired
    private TDeviceMapper tDeviceMapper;
    @Value("${mqtt.host}")
    private String mqttHost;

    Logger Log = LogManager.getLogger(MqttConfig.class);

    /***
     *
     * @Description mqtt初始化
     */
    @Bean
    public void insit() {
        // Spring calls this method while building the context; any exception is printed, followed
        // by a 3-second pause, and startup continues.
        try {
            MQTT mqtt = new MQTT();
            mqtt.setHost(mqttHost);

            // Random nine-digit id from 100000000 to 999999999, for example a random value of 0.5
            // gives (4.5 + 1) * 100000000 = 550000000, which still fits in an int.
            int clientId = (int) ((Math.random() * 9 + 1) * 100000000);
            System.out.println("====start c=====");
            System.out.println(clientId);
            mqtt.setClientId(clientId+"");

            mqtt.setCleanSession(false);//cleanSession 设为false，如果服务端重启或者客户端强制退出等情况，再次连接服务端后仍然接收之前的订阅信息。而cleanSession设为true却不能接收离线消息;设为false，clientId不能重复，重复的话，服务器会自动清除之前的连接
            /**
             * 心跳检测
             */
            mqtt.setKeepAlive((short)60);
            // 随机生成用户名和密码
            SecureRandom random = new SecureRandom();
                // Each value is an eight-digit number from 10000000 to 99999999, drawn from
                // SecureRandom and sent as decimal text.
                int userName = (int) ((random.nextDouble() * 9 + 1) * 10000000);
                int password = (int) ((random.nextDouble() * 9 + 1) * 10000000);
            mqtt.setUserName(userName+"");
            mqtt.setPassword(password+"");
            mqtt.setWillTopic("willTopic");
            mqtt.setWillMessage("willMessage");
            mqtt.setWillQos(QoS.AT_MOST_ONCE);
            mqtt.setWillRetain(true);
            mqtt.setVersion("3.1.1");
            //断线重连&连接重试
            mqtt.setConnectAttemptsMax(10);
            // A value of -1 lets the library reconnect without limit after a connection is lost,
            // while the first connect gets at most 10 attempts.
            mqtt.setReconnectAttemptsMax(-1);
            // Delays in milliseconds grow by the multiplier up to the cap: 10, 20, 40, 80, 160,
            // 320, then 500 for every later attempt.
            mqtt.setReconnectDelay(10);
            mqtt.setReconnectDelayMax(500);
            mqtt.setReconnectBackOffMultiplier(2);
            // 设置 socket 缓冲区
            mqtt.setReceiveBufferSize(65536);
            mqtt.setSendBufferSize(65536);
            mqtt.setTrafficClass(8);
            // A rate of 0 turns off read and write throttling.
            mqtt.setMaxReadRate(0);
            mqtt.setMaxWriteRate(0);
            // This later call replaces the false set above, so the connection is made with a clean
            // session.
            mqtt.setCleanSession(true);
            mqtt.setDispatchQueue(Dispatch.createQueue("foo"));
            // Only outgoing frames and debug messages are printed; received frames are ignored
            // here and handled in onPublish.
            mqtt.setTracer(new Tracer() {
                @Override
                public void onReceive(MQTTFrame frame) {
                }
                @Override
                public void onSend(MQTTFrame frame) {
                    System.out.println("发送: " + frame);
                }
                @Override
                public void debug(String message, Object... args) {
                    System.out.println(String.format("调试: " + message, args));
                }
            });

            /***
             * 注册回调接口
             */
             final CallbackConnection callbackConnection = mqtt.callbackConnection();

             // Stores the connection before connect is called, so the static field is set even if
             // connecting later fails.
             setCallbackConnection(callbackConnection);

            callbackConnection.listener(new Listener() {

                @Override
                public void onDisconnected() {
                    System.out.println("====mqtt 连接断开=====");
                }

                @Override
                public void onConnected() {

                    System.out.println("====mqtt 连接成功=====");

                }

                @Override
                public void onPublish(UTF8Buffer topic, Buffer payload, Runnable onComplete) {
                    // Converts the payload to hex for logging; the same conversion is repeated
                    // below for the handler.
                    Log.debug ("接收到的消息"+ HexUtils.byte2HexStr(payload.toByteArray()).trim().toString()+"长度："+HexUtils.byte2HexStr(payload.toByteArray()).length()+"topic :"+topic);

                    // Acknowledges the message to the client before the lookup and update below,
                    // so an exception in them does not hold back the acknowledgement.
                    onComplete.run();

                    //取topic最后一段作为设备编号
                    String topicName=topic.toString();
                    // Takes the text after the last slash, e.g. "/up/12345" gives "12345"; a topic
                    // without a slash yields the whole topic, and one ending in a slash yields an
                    // empty code.
                    String deviceCode= topicName.substring(topicName.lastIndexOf("/")+1);


                //通过设备编号去查询设备是否存在
                    Device deviceByDeviceCode = tDeviceMapper.findDeviceByDeviceCode(deviceCode);
                    // Payloads from device codes that are not found are dropped without logging.
                    if (!Objects.isNull(deviceByDeviceCode)){
                          //设置激活时间
                           Date date = new Date();
                            Map<String, Object> map = new HashMap<>();
                            map.put("deviceCode",deviceCode);
                            map.put("activateTime",date);
                        // Records the time this message arrived as the device's activation time,
                        // before the payload is handled.
                        tDeviceMapper.updateDeviceByDeviceCode(map);
                        Log.debug("发送到messageService.receiveMessage的消息"+deviceCode+""+HexUtils.byte2HexStr(payload.toByteArray()).trim());
                        // Passes the trimmed hex text together with the length of the untrimmed
                        // hex text.
                        messageService.receiveMessage(deviceCode,HexUtils.byte2HexStr(payload.toByteArray()).trim(),HexUtils.byte2HexStr(payload.toByteArray()).length());
                    }
                }


                // 连接失败
                @Override
                public void onFailure(Throwable value) {
                    System.out.println("===========connect 连接失败===========");
                    // Disconnects with no completion callback.
                    callbackConnection.disconnect(null);
                }})
        ;

            // 开始连接
            callbackConnection.connect(new Callback<Void>() {
                //连接失败
                @Override
                public void onFailure(Throwable value) {
                   System.out.println("============连接失败："+value.getLocalizedMessage()+"============");
                }

                //连接成功
                @Override
                public void onSuccess(Void v) {

                    // 连接之后订阅主题
                    Topic[] topics = { new Topic("/up/#", QoS.AT_LEAST_ONCE)
                    };
                    // Subscribes at QoS 1 to /up/# so every device topic under /up/ reaches
                    // onPublish.
                    callbackConnection.subscribe(topics, new Callback<byte[]>() {
                        // 订阅主题成功

                        @Override
                        public void onSuccess(byte[] qoses) {
                            System.out.println("========订阅成功======="+topics[0]);
                        }

                        @Override
                        public void onFailure(Throwable value) {
                            System.out.println("========订阅失败=======");
                            // A failed subscribe disconnects, because without the subscription the
                            // connection receives no device messages.
                            callbackConnection.disconnect(null);
                        }
                    });
                }
            });

        } catch (Exception e) {
            e.printStackTrace();

            try {
                Thread.sleep(3000);
            } catch (InterruptedException ee) {
                ee.printStackTrace();
            }


        }
        // Connect and subscribe complete asynchronously, so this line usually prints before the
        // connection is established.
        System.out.println("===========over===========");
    }

    /**
     * Reads two hex digits at a time as one character, e.g. "4142" gives "AB"; an odd-length input
     * throws in substring at the last pair.
     */
    private static String hexToAscii(String hexStr) {
        StringBuilder output = new StringBuilder("");

        for (int i = 0; i < hexStr.length(); i += 2) {
            String str = hexStr.substring(i, i + 2);
            output.append((char) Integer.parseInt(str, 16));
        }
        return output.toString();
    }

    /**
     * Writes the static field through the instance and returns the same connection.
     */
    public CallbackConnection setCallbackConnection(CallbackConnection callbackConnection) {
        this.callbackConnection = callbackConnection;
        return callbackConnection;
    }

    public CallbackConnection getCallbackConnection() {
        return callbackConnection;
    }

}
