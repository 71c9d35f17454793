package com.miratia.szcp.service;

import com.miratia.szcp.entity.SharingConfig;
import com.miratia.szcp.utils.WXJSSignatureModel;

import java.util.List;
import java.util.Map;

public interface SharingConfigService {
    /**
     * Reads one global setting by key as a string.
     */
    String getGlobalConfig(String key);

    /**
     * Writes one global setting, and the boolean reports the outcome.
     */
    boolean createOrUpdateGlobalConfig(String fieldName,String configValue);

    List<SharingConfig> selectAll();

    /**
     * Batch rows are passed inside a map, not a list.
     */
    int insertByBatch(Map map);

    /**
     * 获取微信JSSDK 签名
     *
     * @param debug        是否强制打印日志
     * @param wxAppId      appId
     * @param wxSecret     appSecret
     * @param url          h5地址
     * @param jsApiList    权限列表
     * @return 签名实体
     */
    WXJSSignatureModel getWXJSsignature(boolean debug, String wxAppId, String wxSecret, String url, String... jsApiList);
}
