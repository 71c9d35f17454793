package com.miratia.szcp.scheduler;

import com.miratia.szcp.entity.TMonthlyGive;
import com.miratia.szcp.service.TMonthlyGiveService;
import com.miratia.szcp.service.TMonthlyService;

import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * @Description: 赠送包月
 */
@Component
public class GiveMonthCardTask {

    private static final Logger log = LogManager.getLogger(GiveMonthCardTask.class);

    private final TMonthlyGiveService monthlyGiveService;
    private final TMonthlyService monthlyService;

    @Autowired
    public GiveMonthCardTask(TMonthlyGiveService monthlyGiveService,
                             TMonthlyService monthlyService) {
        this.monthlyGiveService = monthlyGiveService;
        this.monthlyService = monthlyService;
    }

    /**
     * Grants every not-yet-effective gift whose start time has been reached, then marks it
     * effective. Each gift has its own try, so an exception skips only that gift; a gift granted
     * but not marked is granted again on the next call.
     */
    @Scheduled(cron = "0 */10 * * * ?")
    public void giveMonthCard() {
        try {
            Date now = new Date();
            // 获取未生效的赠送月卡
            List<TMonthlyGive> list = monthlyGiveService.findByIsEffective(0);
            if (list != null && list.size() > 0) {
                for (TMonthlyGive monthlyGive : list) {
                    try {
                        // A start time equal to now counts as reached; a null start time throws and
                        // skips the gift.
                        if (now.compareTo(monthlyGive.getStartTime()) < 0) {
                           continue;
                        }
                        monthlyService.giveMonthly(monthlyGive.getUserId(), monthlyGive.getContentId(),
                                monthlyGive.getNetworkDotId(), monthlyGive.getStartTime(), monthlyGive.getEndTime());
                        // 更新赠送状态
                        monthlyGiveService.updateIsEffective(monthlyGive.getId());
                    } catch (Exception e) {
                        log.error("定时赠送包月失败：" + e.getMessage(), e);
                    }
                }
            }
        } catch (Exception e) {
            log.info("定时赠送包月失败：" + e.getMessage(), e);
        }
    }

}
