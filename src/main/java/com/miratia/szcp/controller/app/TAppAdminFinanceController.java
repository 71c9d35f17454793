/*
 * Serves agent finance data for the app: a home summary of an admin user's orders, online devices,
 * balances and income; a paged list of withdrawal records for that user and up to three levels of
 * users below; and a paged list of recharge records. Every handler first passes the request's
 * "adminUser" attribute to adminUserService.canActFor and returns an error if that check refuses.
 * Each query builds a plain HashMap of filter and paging keys, and the services read their
 * criteria from it.
 */
package com.miratia.szcp.controller.app;

import com.miratia.szcp.entity.DbAdminUser;
import com.miratia.szcp.service.AppPayDetailsService;
import com.miratia.szcp.service.DbAdminUserService;
import com.miratia.szcp.service.HomeService;
import com.miratia.szcp.service.TDeviceService;
import com.miratia.szcp.service.TOrderInfoService;
import com.miratia.szcp.service.TWithdrawCashRecordService;
import com.miratia.szcp.utils.ResultUtil;
import com.miratia.szcp.utils.StringISNULLUtil;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 后台用户财务相关controller
 */
@Controller
@RequestMapping("app/adminUserFinance")
public class TAppAdminFinanceController {
    private static final Logger logger = LoggerFactory.getLogger(TAppAdminFinanceController.class);
    /**
     * Supplies the today and this-month income figures for the home summary.
     */
    @Autowired
    public HomeService            homeService;
    @Autowired
    private DbAdminUserService    adminUserService;       // 后台用户业务层
    @Autowired
    private TWithdrawCashRecordService tWithdrawCashRecordService;
    @Autowired
    private AppPayDetailsService  payDetailsService;
    @Autowired
    private TDeviceService deviceService;
    @Autowired
    private TOrderInfoService orderInfoService;

    /**
     * 获取用户特定信息
     * 
     * @param adminId 用户ID
     * @return
     */
    @RequestMapping("getAdminUserHomeFinance")
    @ResponseBody
    public ResultUtil getAdminUserHomeFinance(HttpServletRequest request, @RequestParam("adminId") Integer adminId) {
        // The caller from the request attribute must be allowed to act for adminId before anything
        // is read; a refusal returns an error without touching the data.
        if (!adminUserService.canActFor((DbAdminUser) request.getAttribute("adminUser"), adminId)) {
            return ResultUtil.error("无权操作");
        }
        DbAdminUser adminUser = adminUserService.findAdminUserById(adminId);
        if (Objects.isNull(adminUser)) {
            return ResultUtil.error("用户不存在");
        }
        Map map = new HashMap();
        map.put("roleId", adminUser.getRoleId());
        // Roles 3, 4 and 5 put the user's own id under firstAgentId, secondAgentId or
        // thirdAgentId; any other role adds no agent key, so the counts below filter on roleId
        // alone.
        if (adminUser.getRoleId() == 3) {
            map.put("firstAgentId", adminUser.getId());
        } else if (adminUser.getRoleId() == 4) {
            map.put("secondAgentId", adminUser.getId());
        } else if (adminUser.getRoleId() == 5) {
            map.put("thirdAgentId", adminUser.getId());
        }
        int orderCount = orderInfoService.findOrderInfoCount(map);
        // deviceStatus is added only after the order count, so the same map counts orders without
        // it and devices with it set to 1.
        map.put("deviceStatus", 1);
        int onlineDeviceCount = deviceService.findDeviceCount(map);
        Map result = new HashMap();
        result.put("orderCount", orderCount);
        result.put("onlineCount", onlineDeviceCount);
        // Amounts are truncated, not rounded, to two decimals before conversion to double, e.g.
        // 12.349 becomes 12.34.
        result.put("totalAmount", adminUser.getTotalAmount().setScale(2, BigDecimal.ROUND_DOWN).doubleValue());
        result.put("balanceAmount", adminUser.getBalanceAmount().setScale(2, BigDecimal.ROUND_DOWN).doubleValue());
        //月收益是本月1号到月末

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        // Setting day 1 and then the month's actual maximum gives the current month's bounds, e.g.
        // day 1 to day 28 in a 28-day February; the yyyy-MM-dd format drops the time of day.
        calendar.set(Calendar.DATE, 1);
        map.put("monthStart", df.format(calendar.getTime()));
        calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
        map.put("monthEnd", df.format(calendar.getTime()));
        //统计收益(今日，本月)
        Map profitMap = homeService.findAgentProfit(map);
        result.put("todayIncome", profitMap.get("todayIncome"));
        result.put("thisMonthIncome", profitMap.get("thisMonthIncome"));


        return ResultUtil.success(result);
    }

    /**
     * 根据用户查询该用户下的所有用户提现记录
     *
     * @param adminId      用户id
     * @param page
     * @param limit
     * @param status
     * @param withdrawCode
     * @return 返回所有提现记录
     */
    @RequestMapping("findWithdrawCashRecordInfo")
    @ResponseBody
    public ResultUtil findWithdrawCashRecordInfo(HttpServletRequest request,
                                                 @RequestParam("adminId") Integer adminId,
                                                 @RequestParam("page") Integer page,
                                                 @RequestParam("limit") Integer limit,
                                                 Integer status,
                                                 String withdrawCode) {
        try {
            if (!adminUserService.canActFor((DbAdminUser) request.getAttribute("adminUser"), adminId)) {
                return ResultUtil.error("无权操作");
            }
            DbAdminUser adminUser = adminUserService.findAdminUserById(adminId);
            // The map is reused for every lookup: each level of children is fetched with start row
            // 0 and limit 100, and the same keys are overwritten later for the record page.
            Map map=new HashMap();
            map.put("curPageStarRow", 0);
            map.put("limit", 100);
            map.put("parentId",adminUser.getId());
            List<Integer> ids=new ArrayList<Integer>();//存放该用户及其名下所有用户id
            List<Map> adminUserList = adminUserService.findAdminUserListByParentId(map); //下级用户
            ids.add(adminUser.getId());
            if(!adminUserList.isEmpty()){
                for(Map child:adminUserList){
                    // Only children whose roleId is not 5 are expanded; a role-5 child is added
                    // itself, but its children are not fetched. Grandchildren follow the same
                    // rule, while great-grandchildren are added without a role check and never
                    // expanded, so the walk stops three levels below adminId.
                    if(StringISNULLUtil.mapToInteger(child.get("roleId"))!=5) {
                        map.put("parentId", child.get("id"));
                        List<Map> grandchildList = adminUserService.findAdminUserListByParentId(map);
                        if (!grandchildList.isEmpty()) {
                            for (Map grandchild : grandchildList) {
                                if (StringISNULLUtil.mapToInteger(grandchild.get("roleId")) != 5) {
                                    map.put("parentId", grandchild.get("id"));
                                    List<Map> greatGrandchildList = adminUserService.findAdminUserListByParentId(map);
                                    if (!greatGrandchildList.isEmpty()) {
                                        for (Map greatGrandchild : greatGrandchildList) {
                                            ids.add(StringISNULLUtil.mapToInteger(greatGrandchild.get("id")));//查询名下所有人
                                        }
                                    }
                                }
                                // A user's descendants are added before the user's own id, so the
                                // list is depth-first with parents after their children, and
                                // adminId itself comes first.
                                ids.add(StringISNULLUtil.mapToInteger(grandchild.get("id")));
                            }
                        }
                    }
                    ids.add(StringISNULLUtil.mapToInteger(child.get("id")));
                }
            }
            //分页展示
            map.put("curPageStarRow", (page - 1) * limit);
            map.put("limit", limit);
            map.put("withdrawCode",withdrawCode);
            // status and withdrawCode are optional request parameters and go into the map as null
            // when absent.
            map.put("status",status);
            map.put("ids",ids);
            ResultUtil resultUtil=new ResultUtil();
            // Both the page of records and the count receive the same ids, filters and paging
            // keys.
            resultUtil.setData(tWithdrawCashRecordService.findPaymentRecordInfo(map));
            resultUtil.setCount(tWithdrawCashRecordService.findPaymentRecordCount(map));
            resultUtil.setMsg("查询提现记录成功");
            resultUtil.setCode(200);
            return resultUtil;
        } catch (Exception e) {
            logger.error("查询提现记录失败", e.getMessage());
            return ResultUtil.error("查询提现记录失败");
        }
    }


    @RequestMapping("findPayDetails")
    @ResponseBody
    public ResultUtil findPayDetails(HttpServletRequest request,
                                        @RequestParam("page") Integer page,
                                        @RequestParam("limit") Integer limit) {
        try {
            //所有用户的充值记录:仅平台
            if (!adminUserService.canActFor((DbAdminUser) request.getAttribute("adminUser"))) {
                return ResultUtil.error("无权操作");
            }
            Map map=new HashMap();
            //分页展示
            map.put("curPageStarRow", (page - 1) * limit);
            map.put("limit", limit);
            ResultUtil resultUtil=new ResultUtil();
            resultUtil.setData(payDetailsService.findPayDetails(map));
            resultUtil.setCount(payDetailsService.findPayDetailsCount(map));
            resultUtil.setMsg("查询充值记录成功");
            resultUtil.setCode(200);
            return resultUtil;
        } catch (Exception e) {
            // Any exception, including one from the check above, returns a generic error and is
            // not logged.
            return ResultUtil.error("系统异常");
        }
    }



}
