/*
 * Receives EMQ action events posted as JSON, passes each one to EmqService, and replies with
 * result code 0 once processing returns; the endpoint is marked @JwtIgnore.
 */
package com.miratia.szcp.controller.app;

import com.miratia.szcp.config.jwt.JwtIgnore;
import com.miratia.szcp.mqtt.BasicResult;
import com.miratia.szcp.mqtt.EmqActionBean;
import com.miratia.szcp.mqtt.EmqService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 第三方数据接收(Emq)
 *
 */
@RestController
public class ThirdReceiveController {

    /**
     * Handles the event itself; this controller only receives and acknowledges it.
     */
    @Autowired
    private EmqService emqService;

    /**
     * Mqtt行为事件
     *
     * @param emqActionBean
     * @return
     */
    @RequestMapping("/third/receive/emq/action/")
    @JwtIgnore
    public BasicResult receiveEmqEvent(@RequestBody EmqActionBean emqActionBean) {
        // If this call throws, the exception propagates and no code-0 reply is built.
        emqService.processEmqAction(emqActionBean);
        return new BasicResult(0);
    }
}
