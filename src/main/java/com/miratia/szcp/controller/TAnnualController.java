/*
 * REST endpoints for discount plans: listing, adding, updating and deleting plans, and paging
 * through plan users and plan orders. Each handler reads the logged-in admin from the "adminUser"
 * request attribute. Roles 3 and 4 are limited to their own data by passing their id as a filter;
 * other roles get no such filter. Update and delete first check ownership through mayChangePlan.
 * Every handler catches any exception, prints the stack trace and answers with a generic error
 * result.
 */
package com.miratia.szcp.controller;

import com.miratia.szcp.entity.DbAdminUser;
import com.miratia.szcp.entity.TAnnualPlan;
import com.miratia.szcp.service.TAnnualService;
import com.miratia.szcp.utils.ResultUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 优惠套餐
 */
@RestController
@RequestMapping("sys/annual")
public class TAnnualController {

    @Autowired
    private TAnnualService service;

    /**
     * 查询当前代理添加商家优惠套餐
     */
    @GetMapping("getPlanList")
    public ResultUtil getPlanList(HttpServletRequest request){
        DbAdminUser adminUser = (DbAdminUser) request.getAttribute("adminUser");
        try {
            // ids stays null for every role except 3 and 4 and is passed to getAnnualPlanList as
            // null; roles 3 and 4 get a one-element list holding their own id.
            List<Integer> ids= null;
            if(adminUser.getRoleId()==3 || adminUser.getRoleId() ==4){
                //一二级代理看自己的
                ids = new ArrayList<>();
                Integer userId = adminUser.getId();
                ids.add(userId);
            }
            List<TAnnualPlan> list = service.getAnnualPlanList(ids);
            return ResultUtil.success(list);
        } catch (Exception e) {
            e.printStackTrace();
            return ResultUtil.error("系统错误");
        }
    }

    /**
     * 添加优惠套餐
     */
    @PostMapping("addPlan")
    public ResultUtil addPlan(HttpServletRequest request, TAnnualPlan plan){
        try {
            DbAdminUser adminUser = (DbAdminUser) request.getAttribute("adminUser");
            // The owner is always set from the logged-in admin, replacing any adminId bound from
            // the request fields.
            plan.setAdminId(adminUser.getId());
            service.addAnnualPlan(plan);
            return ResultUtil.success("添加成功");
        } catch (Exception e) {
            e.printStackTrace();
            return ResultUtil.error("系统错误");
        }
    }

    /**
     * 修改优惠套餐
     */
    @PostMapping("updatePlan")
    public ResultUtil updatePlan(HttpServletRequest request, @RequestParam("id") Integer id,
                                 @RequestParam("preferentialPrice") Double preferentialPrice,
                                 @RequestParam("chargeHour") Integer chargeHour,
                                 @RequestParam(value = "dailyHour", required = false) Integer dailyHour,
                                 @RequestParam(value = "dailyDegree", required = false) Integer dailyDegree){
        try {
            //一二级代理只能改自己的
            if (!mayChangePlan(request, id)) {
                // Refused before the parameter map is built, so nothing is written.
                return ResultUtil.error("无权操作");
            }
            // The keys must match what updateAnnualPlanById reads; dailyHour and dailyDegree are
            // optional and are put in as null when absent.
            Map map = new HashMap();
            map.put("id",id);
            map.put("preferentialPrice",preferentialPrice);
            map.put("chargeHour",chargeHour);
            map.put("dailyHour",dailyHour);
            map.put("dailyDegree", dailyDegree);
            service.updateAnnualPlanById(map);
        } catch (Exception e) {
            e.printStackTrace();
            return ResultUtil.error("系统错误");
        }
        // Reached only when the try block finished without throwing.
        return ResultUtil.success("更新成功");
    }

    /**
     * 删除优惠套餐计划
     */
    @PostMapping("deletePlan")
    public ResultUtil deletePlan(HttpServletRequest request, Integer id){
        try {
            //一二级代理只能删自己的
            if (!mayChangePlan(request, id)) {
                return ResultUtil.error("无权操作");
            }
            // A plan id that does not exist passes mayChangePlan, because the plan is null there,
            // so the delete call still runs for that id.
            service.deleteAnnualPlanById(id);
            return ResultUtil.success("删除成功");
        } catch (Exception e) {
            e.printStackTrace();
            return ResultUtil.error("系统错误");
        }
    }

    /**
     * 获取优惠套餐用户列表
     */
    @GetMapping("getUserList")
    public ResultUtil getUserList(HttpServletRequest request,
                                  @RequestParam(value = "planId", required = false) Integer planId,
                                  @RequestParam(value = "userId", required = false) Integer userId,
                                  @RequestParam("page") Integer page,
                                  @RequestParam("limit") Integer limit){
        try {
            Map map= new HashMap();
            DbAdminUser adminUser = (DbAdminUser) request.getAttribute("adminUser");
            // Without adminId in the map, roles other than 3 and 4 query across all admins.
            if(adminUser.getRoleId()==3 || adminUser.getRoleId() ==4){//一二级代理商查自己
                map.put("adminId", adminUser.getId());
            }
            map.put("planId", planId);
            map.put("userId", userId);
            // Row offset for the page, for example page 3 with limit 20 gives (3-1)*20 = 40; a
            // missing page or limit fails on unboxing and ends in the generic error.
            map.put("curPageStarRow", (page-1)*limit);
            map.put("limit", limit);
            List<Map> list = service.findAnnualUser(map);
            // The count uses the same map as the page query, so it is computed under the same
            // filters.
            int count = service.findAnnualUserCount(map);
            return ResultUtil.success("查询成功", list, count);
        } catch (Exception e) {
            e.printStackTrace();
            return ResultUtil.error("系统错误");
        }
    }

    /**
     * 查询优惠套餐订单列表
     */
    @GetMapping("getOrderList")
    public ResultUtil getOrderList(HttpServletRequest request,
                                   @RequestParam(value = "planId", required = false) Integer planId,
                                   @RequestParam(value = "userId", required = false) Integer userId,
                                   @RequestParam("page") Integer page,
                                  @RequestParam("limit") Integer limit){
        try {
            Map map= new HashMap();
            DbAdminUser adminUser = (DbAdminUser) request.getAttribute("adminUser");
            // Same role scoping as getUserList: only roles 3 and 4 are narrowed to their own
            // adminId.
            if(adminUser.getRoleId()==3 || adminUser.getRoleId() ==4){
                map.put("adminId", adminUser.getId());
            }
            map.put("planId", planId);
            map.put("userId", userId);
            map.put("curPageStarRow", (page-1)*limit);
            map.put("limit", limit);
            // The list and the total count are read from the same filter map.
            List<Map> list = service.findAnnualOrder(map);
            int count = service.findAnnualOrderCount(map);
            return ResultUtil.success("查询成功", list, count);
        } catch (Exception e) {
            e.printStackTrace();
            return ResultUtil.error("系统错误");
        }
    }

    /**
     * 一二级代理只能改、删自己的套餐（与列表一致）
     */
    private boolean mayChangePlan(HttpServletRequest request, Integer id) {
        DbAdminUser adminUser = (DbAdminUser) request.getAttribute("adminUser");
        TAnnualPlan plan = service.getAnnualPlanById(id);
        // Returns false only when the caller has role 3 or 4, the plan exists, and its adminId
        // differs from the caller's id. Examples: role 3 with id 7 on a plan owned by 9 gives
        // false; the same caller on a plan owned by 7 gives true; any other role gives true; an
        // unknown plan id gives true.
        return !((adminUser.getRoleId() == 3 || adminUser.getRoleId() == 4) && plan != null && !adminUser.getId().equals(plan.getAdminId()));
    }
}
