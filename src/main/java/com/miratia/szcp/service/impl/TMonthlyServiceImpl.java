/*
 * Decides whether a user may buy a monthly charging plan, then creates, extends, replaces or
 * grants that plan, and reads or updates it through the mappers. Each user has one plan row, found
 * by getMonthlyByUserId. A plan content row supplies the month count, the charge hours, the
 * optional daily hours, the power bounds and the price. Hours are stored as minutes (hours × 60).
 * canBuyMonthly only reads and writes nothing, and addMonthly and upgradeMonthly do not call it.
 * The two purchase methods also write a TMonthlyOrder row, while giveMonthly changes only the
 * plan.
 */
package com.miratia.szcp.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.miratia.szcp.entity.TAppUser;
import com.miratia.szcp.entity.TMonthly;
import com.miratia.szcp.entity.TMonthlyContent;
import com.miratia.szcp.entity.TMonthlyOrder;
import com.miratia.szcp.mapper.TMonthlyContentMapper;
import com.miratia.szcp.mapper.TMonthlyMapper;
import com.miratia.szcp.mapper.TMonthlyOrderMapper;
import com.miratia.szcp.mapper.TOrderInfoMapper;
import com.miratia.szcp.service.SharingConfigService;
import com.miratia.szcp.service.TAppUserService;
import com.miratia.szcp.service.TMonthlyService;
import com.miratia.szcp.utils.ResultUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import jodd.util.StringUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TMonthlyServiceImpl extends ServiceImpl<TMonthlyMapper, TMonthly> implements TMonthlyService {
    /**
     * Every message in this class, including normal purchase traces, is written at error level.
     */
    private static final Logger log = LogManager.getLogger(TMonthlyServiceImpl.class);

    @Autowired
    private TMonthlyMapper monthlyMapper;
    @Autowired
    private TMonthlyOrderMapper monthlyOrderMapper;
    @Autowired
    private TMonthlyContentMapper tMonthlyContentMapper;
    /**
     * Used here only to total the user's charging hours when a first plan is bought.
     */
    @Autowired
    private TOrderInfoMapper orderInfoMapper;
    @Autowired
    private TAppUserService userService;
    /**
     * Read here only for the BUY_MONTH_HOUR threshold.
     */
    @Autowired
    private SharingConfigService configService;

    /**
     * Checks run in order and the first failure is returned: the once-only rule, then one of two
     * branches depending on whether the user already has a plan row.
     */
    @Override
    public ResultUtil canBuyMonthly(Integer userId, Integer contentId) {
        TMonthlyContent tMonthlyContent = tMonthlyContentMapper.getMonthlyContentById(contentId);
        Map param = new HashMap();
        // The content's own id goes into param, and later counts reuse the same map.
        param.put("contentId", tMonthlyContent.getId());
        param.put("userId", userId);
        // No startDate or endDate has been put into param yet, so this count is not given a date
        // range by this call.
        if (tMonthlyContent.getIsOnlyOnce() == 1) {
            int count = monthlyOrderMapper.findMonthlyOrderCount(param);
            if (count > 0) {
                return ResultUtil.error("该包月只能购买一次");
            }
        }

        TAppUser appUser = userService.findAppUserById(userId);
        TMonthly tMonthly = monthlyMapper.getMonthlyByUserId(userId);
        if (Objects.nonNull(tMonthly)) {
            // The user's charging power is copied onto the plan before isAvailable and
            // isPowerExceeded are read on the next line.
            tMonthly.setUserChargingPower(appUser.getChargingPower());
            // There are three outcomes: available and within power is rejected, unavailable goes
            // to the monthly limit check, and available with power exceeded falls through to
            // success.
            if (tMonthly.isAvailable() && !tMonthly.isPowerExceeded()) {
                return ResultUtil.error("存在有效包月，请用完后再购买");
            } else if (!tMonthly.isAvailable()) { //无有效包月，那得判断这个月已经购买了多少次，看看是否超过限额
                // Both bounds are date-only strings for the current calendar month. In a 30-day
                // month endDate is day 30 of that month.
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                // 设置这个月第一天
                param.put("startDate", df.format(calendar.getTime()));
                // 设置这个月最后一天
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                param.put("endDate", df.format(calendar.getTime()));
                // The same map now also holds contentId and userId, so the limit is per user, per
                // content and per month.
                int count = monthlyOrderMapper.findMonthlyOrderCount(param);
                // Blocks once the count has reached getMonthlyBuyCount, so at most that many are
                // bought a month. A limit of 0 (none set) blocks nothing.
                if (tMonthlyContent.getMonthlyBuyCount() > 0 && count >= tMonthlyContent.getMonthlyBuyCount()) {
                    return ResultUtil.error("包月购买次数已超限，请下月再购买");
                }
            }
        } else {  // 在新开启包月时才判断
            // Only users with no plan row reach this check. A null or empty setting means 30
            // hours, and a non-numeric one makes parseInt throw out of this method.
            String hour = configService.getGlobalConfig("BUY_MONTH_HOUR");
            int buyMonthHour = StringUtil.isEmpty(hour) ? 30 : Integer.parseInt(hour);
            long chargingHour = orderInfoMapper.getOrderSumHourByUserId(userId);
            // The test is strict, so with the default 30 a user with exactly 30 hours passes and
            // one with 29 is refused.
            if (chargingHour < buyMonthHour) {
                return ResultUtil.error("您充电时长未满" + buyMonthHour + "小时，暂时不能购买包月");
            }
        }

        return ResultUtil.success("可购买包月");
    }

    @Override
    public ResultUtil addMonthly(Integer userId, Integer contentId, Integer networkDotId) {
        // Any exception, including a null content or month, is logged and turned into the failure
        // result instead of propagating.
        try {
            log.error("用户{}购买包月套餐，方案：{}，站点：{}", userId, contentId, networkDotId);
            // The current time is used as the plan start for a new or lapsed plan, and as the
            // order's start and create time.
            Date startTime = new Date();
            Date endTime;
            Calendar calendar = Calendar.getInstance();
            TMonthlyContent tMonthlyContent = tMonthlyContentMapper.getMonthlyContentById(contentId);
            Integer month = tMonthlyContent.getMonth();

            TMonthly tMonthly = monthlyMapper.getMonthlyByUserId(userId);
            if (Objects.nonNull(tMonthly)) {
                log.error("已有包月，包月起始时间：{}，结束时间：{}，总时长：{}，已使用：{}，金额：{}", tMonthly.getStartTime(), tMonthly.getEndTime(),
                        tMonthly.getTime(), tMonthly.getUsedTime(), tMonthly.getPrice());
                tMonthly.setContentId(contentId);
                tMonthly.setNetworkDotId(networkDotId);
                // If now is after the old end, the plan restarts from now with a fresh quota.
                // Otherwise the end is pushed out from the old end and the minutes are added while
                // usedTime is kept. For example, 1800 total and 500 used plus 30 hours gives 3600
                // total with 500 still used.
                if (startTime.compareTo(tMonthly.getEndTime()) > 0) {
                    tMonthly.setStartTime(startTime);
                    calendar.setTime(startTime);
                    // Calendar clamps the day of month, so a start on the 31st plus one month ends
                    // on the last day of a shorter month.
                    calendar.add(Calendar.MONTH, month);
                    endTime = calendar.getTime();
                    tMonthly.setEndTime(endTime);

                    tMonthly.setTime(tMonthlyContent.getChargeHour() * 60L);
                    tMonthly.setUsedTime(0L);
                } else {
                    calendar.setTime(tMonthly.getEndTime());
                    calendar.add(Calendar.MONTH, month);
                    endTime = calendar.getTime();
                    tMonthly.setEndTime(endTime);
                    tMonthly.setTime(tMonthly.getTime() + tMonthlyContent.getChargeHour() * 60L);
                }
                // When the content has no daily hours, the plan keeps its previous dailyTime.
                if (Objects.nonNull(tMonthlyContent.getDailyHour())) {
                    tMonthly.setDailyTime(tMonthlyContent.getDailyHour() * 60L);
                }

                tMonthly.setPowerLower(tMonthlyContent.getPowerLower());
                tMonthly.setPowerUpper(tMonthlyContent.getPowerUpper());
                // The price is replaced by this content's price and not added to the old one.
                tMonthly.setPrice(tMonthlyContent.getPreferentialPrice());
                tMonthly.setUpdateTime(new Date());

                monthlyMapper.updateById(tMonthly);
            } else {
                //生成包月对象
                tMonthly = new TMonthly();
                calendar.setTime(startTime);
                calendar.add(Calendar.MONTH, month);
                endTime = calendar.getTime();
                tMonthly.setStartTime(startTime);
                tMonthly.setEndTime(endTime);
                tMonthly.setCreateTime(startTime);

                //时长转换为分钟
                tMonthly.setTime(tMonthlyContent.getChargeHour() * 60L);
                tMonthly.setUsedTime(0L);
                if (Objects.nonNull(tMonthlyContent.getDailyHour())) {
                    tMonthly.setDailyTime(tMonthlyContent.getDailyHour() * 60L);
                }
                tMonthly.setPowerLower(tMonthlyContent.getPowerLower());
                tMonthly.setPowerUpper(tMonthlyContent.getPowerUpper());
                tMonthly.setPrice(tMonthlyContent.getPreferentialPrice());
                tMonthly.setUserId(userId);
                tMonthly.setContentId(tMonthlyContent.getId());
                tMonthly.setNetworkDotId(networkDotId);

                //保存包月
                monthlyMapper.addMonthly(tMonthly);
            }


            //生成包月购买记录
            TMonthlyOrder order = new TMonthlyOrder(contentId, userId, startTime, endTime, tMonthlyContent.getChargeHour() * 60L,
                    networkDotId, startTime);
            // The order holds only this purchase's minutes. In the extend branch it runs from now
            // to the extended end, so its span also covers the time left on the old plan.
            order.setPrice(tMonthlyContent.getPreferentialPrice());
            //保存包月购买记录
            monthlyOrderMapper.addMonthlyOrder(order);
            return ResultUtil.success("购买包月成功");
        } catch (Exception e) {
            log.error("购买包月失败，原因：" + e.getMessage(), e);
        }
        return ResultUtil.error("购买包月失败");
    }

    /**
     * Unlike addMonthly, this always restarts the plan from now: the old end and any unused
     * minutes are dropped and usedTime returns to 0. A user with no plan row throws inside the try
     * and gets the failure result.
     */
    @Override
    public ResultUtil upgradeMonthly(Integer userId, Integer contentId, Integer networkDotId) {
        try {
            log.error("用户{}升级包月套餐，方案：{}，站点：{}", userId, contentId, networkDotId);
            Date startTime = new Date();
            Date endTime;
            Calendar calendar = Calendar.getInstance();
            TMonthlyContent tMonthlyContent = tMonthlyContentMapper.getMonthlyContentById(contentId);
            Integer month = tMonthlyContent.getMonth();

            TMonthly tMonthly = monthlyMapper.getMonthlyByUserId(userId);
            log.error("包月起始时间：{}，结束时间：{}，总时长：{}，已使用：{}，金额：{}", tMonthly.getStartTime(), tMonthly.getEndTime(),
                    tMonthly.getTime(), tMonthly.getUsedTime(), tMonthly.getPrice());

            tMonthly.setContentId(tMonthlyContent.getId());
            tMonthly.setNetworkDotId(networkDotId);
            tMonthly.setStartTime(startTime);
            calendar.setTime(startTime);
            calendar.add(Calendar.MONTH, month);
            endTime = calendar.getTime();
            tMonthly.setEndTime(endTime);

            tMonthly.setTime(tMonthlyContent.getChargeHour() * 60L);
            tMonthly.setUsedTime(0L);

            if (Objects.nonNull(tMonthlyContent.getDailyHour())) {
                tMonthly.setDailyTime(tMonthlyContent.getDailyHour() * 60L);
            }

            tMonthly.setPowerLower(tMonthlyContent.getPowerLower());
            tMonthly.setPowerUpper(tMonthlyContent.getPowerUpper());
            tMonthly.setPrice(tMonthlyContent.getPreferentialPrice());
            tMonthly.setUpdateTime(new Date());

            monthlyMapper.updateById(tMonthly);

            //生成包月购买记录
            TMonthlyOrder order = new TMonthlyOrder(tMonthlyContent.getId(), userId, startTime, endTime,
                    tMonthlyContent.getChargeHour() * 60L, networkDotId, startTime);
            // The order carries the full charge-hour minutes and the new period for this upgrade.
            order.setPrice(tMonthlyContent.getPreferentialPrice());
            //保存包月购买记录
            monthlyOrderMapper.addMonthlyOrder(order);
            return ResultUtil.success("升级包月成功");
        } catch (Exception e) {
            log.error("升级包月失败，原因：" + e.getMessage(), e);
        }
        return ResultUtil.error("升级包月失败");
    }

    /**
     * Grants a plan and writes no order row. It reports success as a boolean, and any exception
     * gives false.
     */
    @Override
    public boolean giveMonthly(Integer userId, Integer contentId, Integer networkDotId, Date startTime, Date endTime) {
        try {
            TMonthlyContent tMonthlyContent = tMonthlyContentMapper.getMonthlyContentById(contentId);

            TMonthly tMonthly = monthlyMapper.getMonthlyByUserId(userId);
            // totalTime is one month's share of the content's minutes, using integer division: 100
            // hours over 3 months is 6000 / 3 = 2000 minutes. A month of 1 or less leaves the full
            // amount and avoids dividing by 0.
            long totalTime = tMonthlyContent.getChargeHour() * 60L;
            if (tMonthlyContent.getMonth() > 1) {
                totalTime /= tMonthlyContent.getMonth();
            }
            if (Objects.nonNull(tMonthly)) {
                tMonthly.setContentId(tMonthlyContent.getId());
                tMonthly.setNetworkDotId(networkDotId);
                // If the given start is after the plan's end, the caller's dates are used with a
                // fresh quota. Otherwise endTime is ignored, the end moves out by exactly one
                // month whatever the content's month, and one month's minutes are added.
                if (startTime.compareTo(tMonthly.getEndTime()) > 0) {
                    tMonthly.setStartTime(startTime);
                    tMonthly.setEndTime(endTime);

                    tMonthly.setTime(totalTime);
                    tMonthly.setUsedTime(0L);
                } else {
                    // The end moves by one month here even when the content spans more.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(tMonthly.getEndTime());
                    calendar.add(Calendar.MONTH, 1);
                    tMonthly.setEndTime(calendar.getTime());

                    tMonthly.setTime(tMonthly.getTime() + totalTime);
                }
                if (Objects.nonNull(tMonthlyContent.getDailyHour())) {
                    tMonthly.setDailyTime(tMonthlyContent.getDailyHour() * 60L);
                }
                tMonthly.setPowerLower(tMonthlyContent.getPowerLower());
                tMonthly.setPowerUpper(tMonthlyContent.getPowerUpper());
                tMonthly.setPrice(tMonthlyContent.getPreferentialPrice());
                tMonthly.setUpdateTime(new Date());

                monthlyMapper.updateById(tMonthly);
            } else {
                //生成包月对象
                tMonthly = new TMonthly();
                // A new plan takes the caller's start and end as given.
                tMonthly.setStartTime(startTime);
                tMonthly.setEndTime(endTime);

                //时长转换为分钟
                tMonthly.setTime(totalTime);
                tMonthly.setUsedTime(0L);
                if (Objects.nonNull(tMonthlyContent.getDailyHour())) {
                    tMonthly.setDailyTime(tMonthlyContent.getDailyHour() * 60L);
                }
                tMonthly.setPowerLower(tMonthlyContent.getPowerLower());
                tMonthly.setPowerUpper(tMonthlyContent.getPowerUpper());
                tMonthly.setPrice(tMonthlyContent.getPreferentialPrice());
                tMonthly.setUserId(userId);
                tMonthly.setContentId(tMonthlyContent.getId());
                tMonthly.setNetworkDotId(networkDotId);

                //保存包月
                monthlyMapper.addMonthly(tMonthly);
            }

            return true;
        } catch (Exception e) {
            log.error("赠送包月失败，原因：" + e.getMessage(), e);
        }
        return false;
    }


    @Override
    public TMonthly getMonthlyByUserId(Integer userId) {
        return monthlyMapper.getMonthlyByUserId(userId);
    }

    @Override
    public List<Map> findMonthly(Map map) {
        return monthlyMapper.findMonthly(map);
    }

    @Override
    public int findMonthlyCount(Map map) {
        return monthlyMapper.findMonthlyCount(map);
    }

    @Override
    public int updateMonthlyUseTime(Integer userId, long usedTime) {
        if (userId == null){
            return 0;
        }
        return monthlyMapper.updateUsedHour(usedTime, userId);
    }
}
