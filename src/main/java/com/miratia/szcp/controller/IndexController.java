/*
 * Serves fixed text bodies at three paths that look like static files; as a @RestController, each
 * returned String is written directly as the response body.
 */
package com.miratia.szcp.controller;

import com.miratia.szcp.config.jwt.JwtIgnore;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class IndexController {

    @RequestMapping("/B75798zBLT.txt")
    @JwtIgnore
    public String wxPrivateKey(){
        return "WX_VERIFY_TOKEN_PLACEHOLDER";
    }

    /**
     * Returns the same body as the root-level path, also reachable under the /weixin prefix.
     */
    @RequestMapping("/weixin/B75798zBLT.txt")
    @JwtIgnore
    public String wxPrivateKey2(){
        return "WX_VERIFY_TOKEN_PLACEHOLDER";
    }

    @RequestMapping("/52b5ac65f184d9b3255499175c561e30.html")
    @JwtIgnore
    public String AliPrivateKey(){
        return "ALI_VERIFY_TOKEN_PLACEHOLDER";
    }
}
