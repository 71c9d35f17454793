package com.miratia.szcp.entity;

import lombok.Data;

/**
 * 固件升级文件 (t_update_app)
 */
@Data
public class UpdateApp {
    private String fileName;   //固件版本（10位）
    private String upfileUrl;  //文件地址，末段形如 xxx_版本.bin
    private String md5Value;
    private Integer fileSize;  //字节数
    private String remark;
}
