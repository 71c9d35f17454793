/*
 * Service for gifted monthly plans. Beyond plain lookups passed to the mapper, add splits a gift
 * into one record per plan month. Only the first record is activated through the monthly service,
 * and the rest are stored inactive. add runs in one transaction and rolls it back on any failure.
 */
package com.miratia.szcp.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.miratia.szcp.entity.NetworkDot;
import com.miratia.szcp.entity.TMonthlyContent;
import com.miratia.szcp.entity.TMonthlyGive;
import com.miratia.szcp.mapper.TMonthlyContentMapper;
import com.miratia.szcp.mapper.TMonthlyGiveMapper;
import com.miratia.szcp.mapper.TNetworkDotMapper;
import com.miratia.szcp.service.TMonthlyGiveService;
import com.miratia.szcp.service.TMonthlyService;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service
public class TMonthlyGiveServiceImpl extends ServiceImpl<TMonthlyGiveMapper, TMonthlyGive> implements TMonthlyGiveService {

    private final static Logger log = LogManager.getLogger(TMonthlyGiveServiceImpl.class);

    @Autowired
    private TMonthlyGiveMapper monthlyGiveMapper;
    @Autowired
    private TMonthlyContentMapper monthlyContentMapper;
    /**
     * Used only in add, to activate the first gifted month.
     */
    @Autowired
    private TMonthlyService monthlyService;
    @Autowired
    private TNetworkDotMapper networkDotMapper;


    @Override
    public TMonthlyGive getByUserId(Integer userId) {
        return monthlyGiveMapper.getByUserId(userId);
    }

    @Override
    public List<TMonthlyGive> findByIsEffective(Integer isEffective) {
        return monthlyGiveMapper.findByIsEffective(isEffective);
    }

    @Override
    public List<Map> findList(Map map) {
        return monthlyGiveMapper.findList(map);
    }

    @Override
    public int findCount(Map map) {
        return monthlyGiveMapper.findCount(map);
    }

    /**
     * 赠送包月
     * @param entity
     * @return
     */
    @Override
    @Transactional
    public int add(TMonthlyGive entity) {
        // Any exception, including a missing station or content, is logged and turned into a
        // return of 0 instead of reaching the caller; the rows written before it are rolled back.
        try {
            // 查询站点信息
            NetworkDot networkDot = networkDotMapper.findNetworkDotInfoById(entity.getNetworkDotId());
            // 查询包月内容
            TMonthlyContent tMonthlyContent = monthlyContentMapper.getMonthlyContentById(entity.getContentId());
            // 循环插入包月赠送记录
            Calendar calendar = Calendar.getInstance();
            // Periods start from the current time when add runs, not from any time carried by the
            // entity.
            Date startTime = calendar.getTime();
            int successCount = 0;
            // Runs once per plan month; a plan whose month count is zero writes nothing and
            // returns 0. A missing station or content record fails on first use and ends in the
            // catch below.
            for (int i = 1; i <= tMonthlyContent.getMonth(); i++) {
                TMonthlyGive monthlyGive = new TMonthlyGive(entity.getUserId(), entity.getNetworkDotId(), entity.getContentId());
                monthlyGive.setNetworkName(networkDot.getNetworkName());
                monthlyGive.setStartTime(startTime);
                // Each period ends one calendar month after it starts, and the next starts one
                // minute later. With three months from time T, the records cover T to T+1 month,
                // then T+1 month+1 minute to T+2 months+1 minute, then T+2 months+2 minutes to T+3
                // months+2 minutes.
                calendar.add(Calendar.MONTH, 1);
                monthlyGive.setEndTime(calendar.getTime());
                // 第一条激活包月
                if (i == 1) {
                    // Activation covers only the first period; the later records are marked 0 here
                    // and so must be switched on elsewhere.
                    monthlyService.giveMonthly(entity.getUserId(), entity.getContentId(), entity.getNetworkDotId(), startTime, calendar.getTime());
                    monthlyGive.setIsEffective(1);
                } else {
                    monthlyGive.setIsEffective(0);
                }
                // Sums the mapper's insert results, so the return equals the month count only if
                // every insert reports 1.
                successCount += monthlyGiveMapper.add(monthlyGive);
                // The minute gap keeps one period's end from equalling the next period's start.
                calendar.add(Calendar.MINUTE, 1);
                startTime = calendar.getTime();
            }
            log.info("赠送包月成功，用户ID：{}，包月方案：{}，站点：{}，成功数：{}", entity.getUserId(), entity.getContentId(), entity.getNetworkDotId(), successCount);
            return successCount;
        } catch (Exception e) {
            log.error("赠送包月报错：" + e.getMessage(), e);
            // Because the exception is caught, Spring would otherwise commit; marking
            // rollback-only undoes the inserts and any other writes made in this transaction
            // before it failed.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return 0;
        }
    }

    @Override
    public int updateIsEffective(Integer id) {
        return monthlyGiveMapper.updateIsEffective(id);
    }
}
