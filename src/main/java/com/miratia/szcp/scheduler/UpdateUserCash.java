/*
 * Once a day at 15:58, it rebuilds the balance of each user returned as inconsistent. The balance
 * becomes total recharge minus total charging spend, and realityPayMoney becomes that balance
 * minus giveMoney. Users with a missing total or a negative result are logged and left unchanged.
 */
package com.miratia.szcp.scheduler;

import com.miratia.szcp.entity.TAppUser;
import com.miratia.szcp.mapper.TAppUserMapper;

import java.math.BigDecimal;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class UpdateUserCash {

    Logger logger = LoggerFactory.getLogger(UpdateUserCash.class);
    @Autowired
    private TAppUserMapper mapper;

    @Scheduled(cron = "0 58 15 * * ?")
    public void update() throws Exception {
        //获取金额不一致的app用户
        logger.info("开始处理用户金额不一致");
        List<TAppUser> userList = mapper.findCashIncorrectList();
        for (int i = 0; i < userList.size(); i++) {
            TAppUser user = userList.get(i);
            //查询用户所有充值金额
            Double totalRechargeMoney = mapper.getTotalRechargeMoney(user.getId());
            //查询用户所有充电金额
            Double totalPayMoney = mapper.getTotalPayMoney(user.getId());
            if(totalRechargeMoney == null || totalPayMoney == null){
                logger.info("用户{}没有充值或充电，不处理",user.getId());
                continue;
            }
            logger.info("id:{}, cash:{}, realityPayMoney:{}, giveMoney:{}, totalRechargeMoney:{}, totalPayMoney:{}",user.getId(),user.getCash(),user.getRealityPayMoney(),user.getGiveMoney(),totalRechargeMoney,totalPayMoney);
            //所剩余额为充值金额减去充电金额
            BigDecimal cash = BigDecimal.valueOf(totalRechargeMoney).subtract(BigDecimal.valueOf(totalPayMoney));
            if(cash.doubleValue() < 0){
                logger.info("用户{}支付金额大于充值金额，异常情况不处理",user.getId());
                continue;
            }
            user.setCash(cash.doubleValue());
            user.setRealityPayMoney(cash.subtract(BigDecimal.valueOf(user.getGiveMoney())).doubleValue());
            mapper.updateAppUserCash(user);
        }
        // The count is the size of the fetched list, so skipped users are included.
        logger.info("处理用户金额不一致完成，共计{}个用户",userList.size());
    }
}
