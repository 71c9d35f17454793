/*
 * Registers MyBatis-Plus's PaginationInterceptor as a Spring bean so that mapper queries given a
 * page argument are paged by the library.
 */
package com.miratia.szcp.config;

import com.baomidou.mybatisplus.extension.plugins.PaginationInterceptor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class MybatisPlusConfig {

    /**
     * 原生支持分页
     */
    @Bean
    public PaginationInterceptor paginationInterceptor() {

        return new PaginationInterceptor();
    }


}
