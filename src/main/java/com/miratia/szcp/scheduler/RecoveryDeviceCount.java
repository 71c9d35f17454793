/*
 * Resets the global DAY_NUMBER config to "0" every day at 00:01:00, inside a transaction, through
 * SharingConfigService.createOrUpdateGlobalConfig, which either creates or updates that entry.
 */
package com.miratia.szcp.scheduler;

import com.miratia.szcp.service.SharingConfigService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class RecoveryDeviceCount {

    @Autowired
    private   SharingConfigService sharingConfigService;

    /**
     * 初始化当天次数，每天0点01分执行
     */
    @Scheduled(cron = "0 01 00 ? * *")
    @Transactional
    public void  deviceNoMoney(){
        //当天使用次数置0
        sharingConfigService.createOrUpdateGlobalConfig( "DAY_NUMBER",String.valueOf(0));
    }


}
