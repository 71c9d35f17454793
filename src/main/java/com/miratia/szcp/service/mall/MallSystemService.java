/*
 * Declares reading every configuration entry as a key-to-value string map and adding one entry by
 * key name.
 */
package com.miratia.szcp.service.mall;

import com.baomidou.mybatisplus.extension.service.IService;
import com.miratia.szcp.entity.mall.MallSystem;

import java.util.Map;

/**
 * <p>
 * 系统配置表 服务类
 * </p>
 *
 */
public interface MallSystemService extends IService<MallSystem> {
    Map<String,String> queryAll();

    void addConfig(String keyName, String data);
}
