/*
 * Serves admin endpoints under sys/monthlyPlan for monthly plans: listing, single lookup, add,
 * update, delete, and gifting a plan to an app user. The calling admin is read from the request
 * attribute "adminUser". Admins with role 3 or 4 are confined to their own plans: the list is
 * filtered by their id, add stamps their id as the plan's adminId, and update and delete first
 * pass through mayChangePlan. Every handler catches exceptions and answers with a ResultUtil error
 * message instead of letting them propagate.
 */
package com.miratia.szcp.controller;

import com.miratia.szcp.entity.DbAdminUser;
import com.miratia.szcp.entity.TAppUser;
import com.miratia.szcp.entity.TMonthlyContent;
import com.miratia.szcp.entity.TMonthlyGive;
import com.miratia.szcp.service.TAppUserService;
import com.miratia.szcp.service.TMonthlyContentService;
import com.miratia.szcp.service.TMonthlyGiveService;
import com.miratia.szcp.utils.ResultUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 包月套餐 前端控制器
 * </p>
 *
 */
@RestController
@RequestMapping("sys/monthlyPlan")
public class TMonthlyContentController {

    /**
     * Used only by giveMonthCard; the other handlers print stack traces instead.
     */
    private static final Logger log = LogManager.getLogger(TMonthlyContentController.class);

    @Autowired
    private TMonthlyContentService monthlyContentService;

    @Autowired
    private TMonthlyGiveService monthlyGiveService;

    /**
     * Used by giveMonthCard to check that the given user id and phone number belong together.
     */
    @Autowired
    private TAppUserService appUserService;

    /**
     * 获取包月套餐列表
     */
    @GetMapping(value = "getList")
    public ResultUtil getList(HttpServletRequest request, Integer power) {
        // Read before the try block, so a missing attribute is reported as 没有管理员 rather than as a
        // system error.
        DbAdminUser adminUser = (DbAdminUser)request.getAttribute("adminUser");
        if (Objects.isNull(adminUser)) {
            return ResultUtil.error("没有管理员");
        }
        try {
            // Stays null for roles other than 3 and 4; a role 3 or 4 admin gets a one-element list
            // holding only their own id, e.g. admin 7 yields [7].
            List<Integer> ids = null;
            //角色id为 3 或 4 时只查询该管理员自己的套餐
            if (adminUser.getRoleId() == 3 || adminUser.getRoleId() == 4) {
                ids = new ArrayList<>();
                Integer userId = adminUser.getId();
                ids.add(userId);
            }
            // power is passed through unchanged and is null when the request omits it.
            List<TMonthlyContent> monthlyContentList =
                    monthlyContentService.getMonthlyContentList(ids, power);
            return ResultUtil.success(monthlyContentList);
        } catch (Exception e){
            e.printStackTrace();
        }
        // Reached only when the query throws.
        return ResultUtil.error("系统错误");
    }

    /**
     * 获取包月套餐详情
     */
    @GetMapping(value = "getById")
    public ResultUtil getMonthlyContentById(Integer id) {
        try {
            // Any id, including null when the parameter is missing, is handed to the service as
            // is.
            TMonthlyContent monthlyContent = monthlyContentService.getMonthlyContentById(id);
            return ResultUtil.success(monthlyContent);
        } catch (Exception e){
            e.printStackTrace();
        }
        return ResultUtil.error("系统错误");
    }

    /**
     * 添加包月套餐
     */
    @PostMapping(value = "add")
    public ResultUtil add(HttpServletRequest request, TMonthlyContent tMonthlyContent, String startDateStr, String endDateStr) {
        try {
            // Read inside the try block, so a missing adminUser attribute ends in the 系统错误
            // response.
            DbAdminUser adminUser = (DbAdminUser) request.getAttribute("adminUser");
            // adminId records the creator, which mayChangePlan later compares against the caller
            // for roles 3 and 4.
            tMonthlyContent.setAdminId(adminUser.getId());
            // Dates are set only when both strings are non-empty; otherwise the entity keeps
            // whatever dates request binding gave it.
            if (StringUtils.isNotEmpty(startDateStr) && StringUtils.isNotEmpty(endDateStr)) {
                // A new formatter per call keeps the non-thread-safe SimpleDateFormat out of
                // shared state; an unparsable string throws ParseException and yields 系统错误.
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                tMonthlyContent.setStartDate(dateFormat.parse(startDateStr));
                tMonthlyContent.setEndDate(dateFormat.parse(endDateStr));
            }
            monthlyContentService.addMonthlyContent(tMonthlyContent);
            return ResultUtil.success("添加成功");
        } catch (Exception e){
            e.printStackTrace();
        }
        return ResultUtil.error("系统错误");
    }

    /**
     * 更新包月套餐
     */
    @PostMapping(value = "update")
    public ResultUtil update(HttpServletRequest request, @RequestParam("preferentialPrice")Double preferentialPrice,
                             @RequestParam("chargeHour")Double chargeHour,
                             @RequestParam(value = "dailyHour", required = false)Double dailyHour,
                             @RequestParam("month")Integer month,
                             @RequestParam("id")Integer id,
                             Integer powerLower, Integer powerUpper, String startDateStr, String endDateStr, Integer isOnlyOnce, Integer monthlyBuyCount) {
        try {
            //角色id为 3 或 4 时只能修改该管理员自己的套餐
            if (!mayChangePlan(request, id)) {
                return ResultUtil.error("无权操作");
            }
            // Optional values such as dailyHour, powerLower and powerUpper go in as null when
            // absent, so the map always carries every key.
            Map map = new HashMap();
            map.put("preferentialPrice", preferentialPrice);
            map.put("chargeHour", chargeHour);
            map.put("dailyHour", dailyHour);
            map.put("month", month);
            map.put("powerLower", powerLower);
            map.put("powerUpper", powerUpper);
            map.put("id", id);
            if (StringUtils.isNotEmpty(startDateStr) && StringUtils.isNotEmpty(endDateStr)) {
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                map.put("startDate", dateFormat.parse(startDateStr));
                map.put("endDate", dateFormat.parse(endDateStr));
            } else {
                // Both dates are put as null whenever either string is empty, so a start string
                // paired with an empty end string stores neither date.
                map.put("startDate", null);
                map.put("endDate", null);
            }
            map.put("isOnlyOnce", isOnlyOnce);
            map.put("monthlyBuyCount", monthlyBuyCount);
            monthlyContentService.updateMonthlyContentById(map);
        } catch (Exception e){
            e.printStackTrace();
            return ResultUtil.error("系统错误");
        }
        // Reached only when the update ran without throwing.
        return ResultUtil.success("更新成功");
    }

    /**
     * 删除
     *
     */
    @PostMapping(value = "delete")
    public ResultUtil delete(HttpServletRequest request, Integer id) {
        try {
            //角色id为 3 或 4 时只能删除该管理员自己的套餐
            if (!mayChangePlan(request, id)) {
                return ResultUtil.error("无权操作");
            }
            monthlyContentService.deleteMonthlyContentById(id);
        } catch (Exception e){
            e.printStackTrace();
            return ResultUtil.error("系统错误");
        }
        return ResultUtil.success("删除成功");
    }

    /**
     * 赠送包月
     */
    @PostMapping(value = "giveMonthCard")
    public ResultUtil giveMonthCard(@RequestParam("id") Integer id, @RequestParam("userId") Integer userId,
                                    @RequestParam("phoneNumber") String phoneNumber, @RequestParam("networkDotId") Integer networkDotId) {
        try {
            // A null user makes the next line throw, which the catch turns into 赠送包月失败.
            TAppUser user = appUserService.findAppUserById(userId);
            // A user with no phone number never matches, so the gift is refused instead of
            // comparing against null.
            if (user.getPhoneNumber() == null || !user.getPhoneNumber().equals(phoneNumber)) {
                return ResultUtil.error("用户ID与手机号不匹配");
            }
            // The constructor takes the user id, the network dot id, then the plan id from the id
            // parameter, in that order.
            monthlyGiveService.add(new TMonthlyGive(userId,networkDotId,id));
        } catch (Exception e) {
            // The exception itself is passed so its stack trace reaches the log.
            log.error("赠送包月错误：" + e.getMessage(), e);
            return ResultUtil.error("赠送包月失败");
        }
        return ResultUtil.success("赠送包月成功");
    }

    /**
     * 角色id为 3 或 4 时只能修改、删除该管理员自己的套餐（与列表一致）
     */
    private boolean mayChangePlan(HttpServletRequest request, Integer id) {
        DbAdminUser adminUser = (DbAdminUser) request.getAttribute("adminUser");
        // Looked up even for roles that are never restricted, so every update and delete makes one
        // extra read.
        TMonthlyContent plan = monthlyContentService.getMonthlyContentById(id);
        // False only when the role is 3 or 4, the plan exists and its adminId differs from the
        // caller's id; e.g. role 3 admin 7 on a plan owned by 9 is refused, while the same admin
        // on a plan owned by 7, or any role 1 admin, is allowed. equals is called on the caller's
        // id, so a null adminId simply counts as a mismatch.
        return !((adminUser.getRoleId() == 3 || adminUser.getRoleId() == 4) && plan != null && !adminUser.getId().equals(plan.getAdminId()));
    }
}
