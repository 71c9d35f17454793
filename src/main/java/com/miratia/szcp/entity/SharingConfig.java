/*
 * Holds one global key-value setting. The two-argument constructor leaves id null, for rows not
 * yet stored.
 */
package com.miratia.szcp.entity;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 全局配置 (t_sharing_config), one row per unique configKey.
 */
@Data
@NoArgsConstructor
public class SharingConfig {
    private Integer id;
    private String configKey;
    private String configValue;

    public SharingConfig(String configKey, String configValue) {
        this.configKey = configKey;
        this.configValue = configValue;
    }
}
