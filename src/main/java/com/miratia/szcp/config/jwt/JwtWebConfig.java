/*
 * Registers JwtInterceptor with Spring MVC so that it runs on every request path.
 */
package com.miratia.szcp.config.jwt;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
public class JwtWebConfig implements WebMvcConfigurer {

    @Autowired
    private JwtInterceptor jwtInterceptor;

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // /error is excluded so that the error page Spring forwards to after a failure is not
        // itself refused with 401.
        registry.addInterceptor(jwtInterceptor).addPathPatterns("/**").excludePathPatterns("/error");
    }
}
