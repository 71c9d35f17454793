/*
 * Lists eleven client, session and message event names as constants; valueOf() accepts only these
 * exact lower-case spellings.
 */
package com.miratia.szcp.mqtt;

/**
 * emq动作
 */
public enum EmqActionEnum {

    client_connected,

    client_disconnected,

    client_subscribe,

    client_unsubscribe,

    session_created,

    session_subscribed,

    session_unsubscribed,

    session_terminated,

    message_publish,

    message_delivered,

    message_acked
}
