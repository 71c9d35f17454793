/*
 * Guards controller handlers: a request that reaches a HandlerMethod without @JwtIgnore must carry
 * a token in the header named by jwt.header. JwtUtil turns that token into an admin id, and
 * DbAdminUserService turns the id into a DbAdminUser. A missing, unparsable or unknown token ends
 * the request with status 401 and a JSON error body.
 */
package com.miratia.szcp.config.jwt;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.miratia.szcp.entity.DbAdminUser;
import com.miratia.szcp.service.DbAdminUserService;
import com.miratia.szcp.utils.ResultUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * Lets @JwtIgnore handlers and non-controller requests through; for the rest reads the token from the
 * header, loads that admin and puts it under the request attribute "adminUser".
 */
@Component
public class JwtInterceptor implements HandlerInterceptor {

    @Autowired
    private JwtUtil jwtUtil;
    @Autowired
    private DbAdminUserService adminUserService;
    @Autowired
    private ObjectMapper objectMapper;
    @Value("${jwt.header}")
    private String header;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        // Handlers that are not controller methods, such as static resource handlers, have no
        // method annotation to read, so they pass without a token.
        if (!(handler instanceof HandlerMethod) || ((HandlerMethod) handler).hasMethodAnnotation(JwtIgnore.class)) {
            return true;
        }
        String token = request.getHeader(header);
        DbAdminUser adminUser = null;
        if (token != null && !token.isEmpty()) {
            try {
                // Any runtime failure leaves adminUser null. That covers a bad signature, an
                // expired token or a non-numeric subject in parseAdminId, and a failure in the
                // lookup.
                adminUser = adminUserService.findAdminUserById(jwtUtil.parseAdminId(token));
            } catch (RuntimeException e) {
                // invalid or expired token: refused below
            }
        }
        // This is reached for an absent token, a failed parse and an id with no admin row.
        // Returning false stops Spring from calling the handler, so the JSON written here is the
        // whole response.
        if (adminUser == null) {
            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            response.setContentType(MediaType.APPLICATION_JSON_VALUE);
            response.setCharacterEncoding("UTF-8");
            response.getWriter().write(objectMapper.writeValueAsString(ResultUtil.error("请先登录")));
            return false;
        }
        // Handlers read the logged-in admin from this attribute instead of parsing the token
        // again.
        request.setAttribute("adminUser", adminUser);
        return true;
    }
}
