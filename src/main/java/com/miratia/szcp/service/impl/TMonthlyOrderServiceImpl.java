/*
 * Service for monthly plan orders. addMonthlyOrder builds an order from the chosen plan content
 * and stores it. The other methods pass user or filter queries to the mapper.
 */
package com.miratia.szcp.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.miratia.szcp.entity.TMonthlyContent;
import com.miratia.szcp.entity.TMonthlyOrder;
import com.miratia.szcp.mapper.TMonthlyContentMapper;
import com.miratia.szcp.mapper.TMonthlyOrderMapper;
import com.miratia.szcp.service.TMonthlyOrderService;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TMonthlyOrderServiceImpl extends ServiceImpl<TMonthlyOrderMapper, TMonthlyOrder> implements TMonthlyOrderService {

    @Autowired
    private TMonthlyOrderMapper monthlyOrderMapper;
    @Autowired
    private TMonthlyContentMapper tMonthlyContentMapper;

    @Override
    public int addMonthlyOrder(Integer contentId, Integer userId) {
        // One timestamp serves as both start and creation time, so the two are always equal on a
        // new order.
        Date startTime = new Date();
        // If this lookup yields null, the next line throws NullPointerException, which is not
        // caught, and no order is written.
        TMonthlyContent tMonthlyContent = tMonthlyContentMapper.getMonthlyContentById(contentId);
        Integer month = tMonthlyContent.getMonth();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startTime);
        // The end is the start plus the plan's month count; for example, a three-month plan ends
        // at start+3 months. Calendar clamps the day, so a start on the 31st that lands in a
        // 30-day month ends on the 30th.
        calendar.add(Calendar.MONTH, month);
        Date endTime = calendar.getTime();

        TMonthlyOrder tMonthlyOrder = new TMonthlyOrder();
        tMonthlyOrder.setStartTime(startTime);
        tMonthlyOrder.setEndTime(endTime);
        tMonthlyOrder.setCreateTime(startTime);
        // The order copies the plan's charge hours and its preferential price, not any other price
        // field.
        tMonthlyOrder.setTime(tMonthlyContent.getChargeHour());
        tMonthlyOrder.setPrice(tMonthlyContent.getPreferentialPrice());
        tMonthlyOrder.setContentId(contentId);
        tMonthlyOrder.setUserId(userId);
        return monthlyOrderMapper.addMonthlyOrder(tMonthlyOrder);
    }

    @Override
    public List<TMonthlyOrder> getMonthlyOrderByUserId(Integer userId) {
        return monthlyOrderMapper.getMonthlyOrderByUserId(userId);
    }

    /**
     * 查询包月交易记录
     * @param map
     * @return
     */
    @Override
    public List<Map> findMonthlyOrder(Map map) {
        // Returns untyped row maps; the filter keys are set by the mapper query.
        return monthlyOrderMapper.findMonthlyOrder(map);
    }

    /**
     * 查询包月交易记录总条数
     * @param map
     * @return
     */
    @Override
    public int findMonthlyOrderCount(Map map) {
        // Takes a filter map of the same type as the list query above; the mapper query decides
        // which keys it uses.
        return monthlyOrderMapper.findMonthlyOrderCount(map);
    }
}
