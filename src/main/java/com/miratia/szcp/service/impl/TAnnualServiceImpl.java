/*
 * Manages yearly charging packages. Plan records go straight to their mapper. A purchase checks
 * the user's current package, then creates or renews that user's package record and writes one
 * order row for each purchase. canBuy is the check a caller runs before addAnnualUser;
 * addAnnualUser does not repeat it. The package record holds the minutes granted, the minutes
 * used, optional daily limits and a validity window.
 */
package com.miratia.szcp.service.impl;

import com.miratia.szcp.entity.TAnnualOrder;
import com.miratia.szcp.entity.TAnnualPlan;
import com.miratia.szcp.entity.TAnnualUser;
import com.miratia.szcp.mapper.TAnnualOrderMapper;
import com.miratia.szcp.mapper.TAnnualPlanMapper;
import com.miratia.szcp.mapper.TAnnualUserMapper;
import com.miratia.szcp.service.TAnnualService;
import com.miratia.szcp.utils.ResultUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TAnnualServiceImpl implements TAnnualService {
    private static final Logger log = LogManager.getLogger(TAnnualServiceImpl.class);

    @Autowired
    private TAnnualPlanMapper planMapper;

    @Autowired
    private TAnnualUserMapper userMapper;

    @Autowired
    private TAnnualOrderMapper orderMapper;

    @Override
    public TAnnualPlan getAnnualPlanById(Integer id){
        return planMapper.getById(id);
    }

    @Override
    public List<TAnnualPlan> getAnnualPlanList(List<Integer> adminIds) {
        return planMapper.getList(adminIds);
    }


    @Override
    public List<TAnnualPlan> getAnnualPlanByIds(List<Integer> ids){
        return planMapper.getByIds(ids);
    }

    @Override
    public void updateAnnualPlanById(Map map) {
        planMapper.updateById(map);
    }

    @Override
    public void addAnnualPlan(TAnnualPlan entity) {
        planMapper.add(entity);
    }

    @Override
    public void deleteAnnualPlanById(Integer id) {
        planMapper.deleteById(id);
    }

    @Override
    public ResultUtil canBuy(Integer userId, Integer planId) {
        TAnnualUser annualUser=userMapper.getByUserId(userId);
        if(Objects.nonNull(annualUser)&&annualUser.getPlanId().compareTo(planId)!=0
                &&annualUser.isAvailable()){
            return ResultUtil.error("您还有其它未用完包年，请用完后再购买");
        }
        return ResultUtil.success("可购买包年");
    }

    @Override
    public ResultUtil addAnnualUser(Integer userId, Integer planId, Integer networkDotId) {
        try {
            Date startTime=new Date();
            Calendar calendar=Calendar.getInstance();
            Date endTime;
            // Both lookups happen before any write. A missing plan makes the first access to plan
            // throw, and the catch below turns that into an error result.
            TAnnualPlan plan=planMapper.getById(planId);
            TAnnualUser annualUser=userMapper.getByUserId(userId);
            if(Objects.nonNull(annualUser)){
                annualUser.setPlanId(plan.getId());
                annualUser.setNetworkDotId(networkDotId);
                // An expired package restarts: the window begins now and runs one year, total
                // minutes become the plan's charge hours times 60 (100 hours gives 6000), and used
                // minutes reset to 0.
                if(startTime.compareTo(annualUser.getEndTime())>0){
                    annualUser.setStartTime(startTime);
                    calendar.setTime(startTime);
                    calendar.add(Calendar.YEAR,1);
                    endTime=calendar.getTime();
                    annualUser.setEndTime(endTime);
                    // The 60L literal makes the multiplication long, so a large hour count cannot
                    // overflow int.
                    annualUser.setTotalMinute(plan.getChargeHour()*60L);
                    annualUser.setUsedMinute(0L);
                }else {
                    calendar.setTime(annualUser.getEndTime());
                    calendar.add(Calendar.YEAR,1);
                    endTime=calendar.getTime();
                    annualUser.setEndTime(endTime);
                    annualUser.setTotalMinute(annualUser.getTotalMinute()+plan.getChargeHour()*60L);
                }
                // Daily limits are copied only when the plan defines them; otherwise the record
                // keeps its previous limits.
                if(Objects.nonNull(plan.getDailyHour())){
                    annualUser.setDailyMinute(plan.getDailyHour()*60L);
                }
                if(Objects.nonNull(plan.getDailyDegree())){
                    annualUser.setDailyDegree(plan.getDailyDegree());
                }
                annualUser.setUpdateTime(new Date());
                userMapper.updateById(annualUser);
            }else {
                // A first purchase creates the record with the same one-year window, minute total
                // and zero used minutes as the restart case.
                annualUser=new TAnnualUser();
                annualUser.setUserId(userId);
                annualUser.setPlanId(plan.getId());
                annualUser.setNetworkDotId(networkDotId);
                calendar.setTime(startTime);
                calendar.add(Calendar.YEAR,1);
                endTime=calendar.getTime();
                annualUser.setStartTime(startTime);
                annualUser.setEndTime(endTime);
                annualUser.setCreateTime(startTime);
                annualUser.setTotalMinute(plan.getChargeHour()*60L);
                annualUser.setUsedMinute(0L);
                if(Objects.nonNull(plan.getDailyHour())){
                    annualUser.setDailyMinute(plan.getDailyHour()*60L);
                }
                if(Objects.nonNull(plan.getDailyDegree())){
                    annualUser.setDailyDegree(plan.getDailyDegree());
                }
                userMapper.add(annualUser);
            }
            // The order stores the purchase time as its start and the record's new end time. For a
            // renewal of a running package, it therefore spans more than one year.
            orderMapper.add(new TAnnualOrder(plan.getId(),userId,startTime,endTime,plan.getChargeHour(),networkDotId));
            return ResultUtil.success("购买包年成功");
        } catch (Exception e) {
            log.error("购买包年失败，原因："+e.getMessage(),e);
            return ResultUtil.error("购买包年失败");
        }
    }

    @Override
    public TAnnualUser getAnnualUserByUserId(Integer userId) {
        return userMapper.getByUserId(userId);
    }

    @Override
    public List<Map> findAnnualUser(Map map) {
        return userMapper.findList(map);
    }

    @Override
    public int findAnnualUserCount(Map map) {
        return userMapper.findCount(map);
    }

    @Override
    public int updateUseMinute(Integer userId, long usedMinute) {
        return userMapper.updateUsedMinute(userId,usedMinute);
    }

    @Override
    public List<TAnnualOrder> getAnnualOrderByUserId(Integer userId) {
        return orderMapper.getByUserId(userId);
    }

    @Override
    public List<Map> findAnnualOrder(Map map) {
        return orderMapper.findList(map);
    }

    @Override
    public int findAnnualOrderCount(Map map) {
        return orderMapper.findCount(map);
    }
}
