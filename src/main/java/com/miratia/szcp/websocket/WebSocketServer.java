/*
 * Tracks open WebSocket sessions by device code and pushes text to them. The container calls
 * onOpen, onClose and onError for each connection, with deviceCode taken from the endpoint path;
 * these maintain the static SESSIONS map. sendMsg reads that map and can be called from any
 * thread. Being static, the map is one registry covering every connection, whichever endpoint
 * instance handles it.
 */
package com.miratia.szcp.websocket;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.PathParam;
import javax.websocket.server.ServerEndpoint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Pushes a device's command records and start results to the admin pages open on that device:
 * a page connects to ws://host/websocket/{deviceCode}.
 */
@Component
@ServerEndpoint("/websocket/{deviceCode}")
public class WebSocketServer {

    private static final Logger logger = LoggerFactory.getLogger(WebSocketServer.class);

    /** device code -> the sessions (pages) watching it */
    private static final Map<String, Set<Session>> SESSIONS = new ConcurrentHashMap<>();

    @OnOpen
    public void onOpen(Session session, @PathParam("deviceCode") String deviceCode) {
        // computeIfAbsent creates each device's set once; a concurrent key set allows adds and
        // removes while sendMsg iterates.
        SESSIONS.computeIfAbsent(deviceCode, k -> ConcurrentHashMap.newKeySet()).add(session);
        logger.info("websocket连接：设备{}，当前{}个页面", deviceCode, SESSIONS.get(deviceCode).size());
    }

    @OnClose
    public void onClose(Session session, @PathParam("deviceCode") String deviceCode) {
        remove(session, deviceCode);
    }

    @OnError
    public void onError(Session session, Throwable error, @PathParam("deviceCode") String deviceCode) {
        logger.warn("websocket错误：设备{}：{}", deviceCode, error.getMessage());
        // Also removes on error; a later onClose then finds the session gone, and removing it
        // again does nothing.
        remove(session, deviceCode);
    }

    /** Sends json to every page open on deviceCode. */
    public static void sendMsg(String deviceCode, String json) {
        // Needed because ConcurrentHashMap.get(null) throws NullPointerException.
        if (deviceCode == null) {
            return;
        }
        Set<Session> set = SESSIONS.get(deviceCode);
        if (set != null) {
            // Iteration is weakly consistent: a page joining during the send may or may not get
            // this message.
            set.forEach(s -> send(s, json));
        }
    }

    private static void send(Session session, String text) {
        // A closed session is skipped here but left in the map; removal happens only in onClose or
        // onError.
        if (!session.isOpen()) {
            return;
        }
        // getBasicRemote() may not be used by two threads at once
        synchronized (session) {
            try {
                session.getBasicRemote().sendText(text);
            } catch (IOException | IllegalStateException e) {
                logger.warn("websocket发送失败：{}", e.getMessage());
            }
        }
    }

    private static void remove(Session session, String deviceCode) {
        Set<Session> set = SESSIONS.get(deviceCode);
        if (set != null) {
            set.remove(session);
            if (set.isEmpty()) {
                // The two-argument remove deletes the entry only while it still maps to this very
                // set.
                SESSIONS.remove(deviceCode, set);
            }
        }
    }
}
