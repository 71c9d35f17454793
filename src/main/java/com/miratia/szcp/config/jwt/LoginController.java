/*
 * Issues the admin token. DbAdminUserService.login checks the credentials and JwtUtil.createToken
 * signs the admin's id. The @JwtIgnore mark lets callers with no token reach this endpoint through
 * JwtInterceptor.
 */
package com.miratia.szcp.config.jwt;

import com.miratia.szcp.entity.DbAdminUser;
import com.miratia.szcp.service.DbAdminUserService;
import com.miratia.szcp.utils.ResultUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Admin login: phone number and password in, token out (send it in the jwt.header header).
 */
@RestController
public class LoginController {

    @Autowired
    private DbAdminUserService adminUserService;
    @Autowired
    private JwtUtil jwtUtil;

    @PostMapping("sys/login")
    @JwtIgnore
    public ResultUtil login(String phoneNumber, String passWord) {
        // A null result means no admin matched this phone number and password.
        DbAdminUser adminUser = adminUserService.login(phoneNumber, passWord);
        if (adminUser == null) {
            return ResultUtil.error("账号或密码错误");
        }
        return ResultUtil.success("登录成功", jwtUtil.createToken(adminUser.getId()));
    }
}
