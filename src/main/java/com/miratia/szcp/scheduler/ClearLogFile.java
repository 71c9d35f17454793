/*
 * Runs on a schedule at midnight on days 1, 4, 7 and so on of each month, passes the configured
 * log directory to AliyunOssUtil.readFileByLeve, then logs success at all five levels. If that
 * call throws, nothing is logged and the exception reaches the scheduler. The month's last
 * interval can be shorter than three days.
 */
package com.miratia.szcp.scheduler;

import com.miratia.szcp.utils.AliyunOssUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * @Description 清理日志
 **/
@Component
@EnableScheduling
public class ClearLogFile {


    Logger logger = LoggerFactory.getLogger(ClearLogFile.class);
    @Value("${log-dir}")
    private String logDir;
    /**
     * 每隔三天执行一次
     * @throws Exception
     */
    @Scheduled(cron = "0 0 0 1/3 * ?")
    public void clearLogFile() throws Exception {
       AliyunOssUtil.readFileByLeve(logDir);
        logger.debug("清理日志文件成功");
        logger.info("清理日志文件成功");
        logger.warn("清理日志文件成功");
        logger.error("清理日志文件成功");
        logger.trace("清理日志文件成功");
    }
}
