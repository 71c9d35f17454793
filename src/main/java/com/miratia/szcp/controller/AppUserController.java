/*
 * Serves the admin endpoints under sys/appUser that add, flag as deleted, change status, page
 * through and batch-delete app users, and top up a user's balance. Each endpoint turns its request
 * parameters into a TAppUser or a plain Map and passes it to TAppUserService. It wraps the outcome
 * in a ResultUtil, and every exception is caught, logged and returned as an error message instead
 * of being thrown. The top-up runs in one transaction that checks the amount and the user, updates
 * the user, then writes a GiveMoneyRecord. It marks the transaction rollback-only when any step
 * fails.
 */
package com.miratia.szcp.controller;

import com.alibaba.druid.support.json.JSONUtils;
import com.miratia.szcp.entity.DbAdminUser;
import com.miratia.szcp.entity.GiveMoneyRecord;
import com.miratia.szcp.entity.TAppUser;
import com.miratia.szcp.service.TAppUserService;
import com.miratia.szcp.service.TGiveMoneyRecordService;
import com.miratia.szcp.utils.ResultUtil;
import com.miratia.szcp.utils.StringISNULLUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * APP用户控制器
 */
@Controller
@RequestMapping("sys/appUser")
public class AppUserController {

    private static final Logger logger = LoggerFactory.getLogger(AppUserController.class);

    @Autowired
    private TAppUserService appUserService;

    @Autowired
    private TGiveMoneyRecordService giveMoneyRecordService;

    /**
     * 添加用户
     * @param request
     * @param appUser 用户信息字符串
     * @return
     */
    @RequestMapping("addAppUser")
    @ResponseBody
    public ResultUtil addAppUser(HttpServletRequest request, String appUser) {
        // appUser must be a JSON object string such as {"userName":"a","phoneNumber":"1"}. A null,
        // malformed or non-object value makes the parse or the Map cast below fail, and the catch
        // reports that as 添加失败.
        try {
            // 将字符串转为map
            Map appUserParam = (Map) JSONUtils.parse(appUser);
            TAppUser user = new TAppUser();
            // Only these five keys are read, and any other key in the JSON is ignored. Each value
            // goes through StringISNULLUtil.mapToString before it is set.
            user.setUserName(StringISNULLUtil.mapToString(appUserParam.get("userName")));
            user.setPhoneNumber(StringISNULLUtil.mapToString(appUserParam.get("phoneNumber")));
            user.setHeadImg(StringISNULLUtil.mapToString(appUserParam.get("headImg")));
            user.setWxOpenId(StringISNULLUtil.mapToString(appUserParam.get("wxOpenId")));
            user.setZfbAuthCode(StringISNULLUtil.mapToString(appUserParam.get("zfbAuthCode")));
            appUserService.addAppUser(user);
            return ResultUtil.success("添加成功!");
        }catch (Exception e) {
            logger.error("添加用户错误: " + e.getMessage());
            return ResultUtil.error("添加失败!");
        }
    }

    /**
     * 删除用户
     * @param request
     * @param appUserId 用户ID
     * @return
     */
    @RequestMapping("deleteAppUser")
    @ResponseBody
    public ResultUtil deleteAppUser(HttpServletRequest request, Integer appUserId) {
        try {
            TAppUser user = new TAppUser();
            // The entity handed to deleteAppUser carries only the id and the flag isDelete = 1. A
            // null appUserId is passed through unchanged.
            user.setId(appUserId);
            user.setIsDelete(1);
            appUserService.deleteAppUser(user);
            return ResultUtil.success("删除成功!");
        }catch (Exception e) {
            logger.error("删除用户错误: " + e.getMessage());
            return ResultUtil.error("删除失败!");
        }
    }

    /**
     * 更新用户信息
     * @param request
     * @param appUser 用户实体类
     * @return
     */
    @RequestMapping("updateAppUser")
    @ResponseBody
    public ResultUtil updateAppUser(HttpServletRequest request, TAppUser appUser) {
        try {
            // Only id and status are copied from the bound TAppUser, so no other field submitted
            // in the request reaches updateAppUser.
            Map map = new HashMap();
            map.put("id",appUser.getId());
            map.put("status",appUser.getStatus());
            appUserService.updateAppUser(map);
            return ResultUtil.success("更新成功!");
        }catch (Exception e) {
            logger.error("更新用户错误: " + e.getMessage());
            return ResultUtil.error("更新失败!");
        }
    }

    /**
     * 查询用户数据--分页
     * @param page 当前页
     * @param limit 页面数量
     * @param status 用户状态
     * @param createTimeStart 开始时间
     * @param createTimeEnd 结束时间
     * @param phoneNumber 电话号码
     * @param userId 用户ID
     * @return
     */
    @RequestMapping("findAppUserList")
    @ResponseBody
    public ResultUtil findAppUserList(@RequestParam("page") Integer page,
                                      @RequestParam("limit") Integer limit,
                                      @RequestParam("userPlatform") Integer userPlatform,
                                      String userName,
                                      String status,
                                      String createTimeStart,
                                      String createTimeEnd,
                                      String phoneNumber,
                                      String userId){
        try {
            // 请求参数
            Map map = new HashMap();
            // Converts the 1-based page into a row offset. For example, page 3 with limit 10 gives
            // (3 - 1) * 10 = 20, so rows 21 to 30 come back, and page 1 gives offset 0.
            map.put("curPageStarRow", (page-1) * limit);
            map.put("limit", limit);
            // Optional filters that are absent from the request are stored as null values in the
            // map.
            map.put("userPlatform",userPlatform);
            map.put("userName", userName);
            map.put("status", status);
            map.put("createTimeStart", createTimeStart);
            map.put("createTimeEnd", createTimeEnd);
            map.put("phoneNumber", phoneNumber);
            map.put("userId", userId);
            ResultUtil resultUtil = new ResultUtil();
            // The page and the total come from two separate service calls on the same map. The
            // count therefore covers all matching rows, not just this page.
            List<Map> appUserList = appUserService.findAppUserList(map);
            // The result is filled in by hand with code 200 so that it can carry the total count
            // next to the page data.
            resultUtil.setCode(200);
            resultUtil.setMsg("查询用户数据成功");
            resultUtil.setCount(appUserService.findAppUserListCount(map));
            resultUtil.setData(appUserList);
            return resultUtil;
        }catch (Exception e) {
            logger.error("查询用户数据失败",e.getMessage());
            return ResultUtil.error("系统异常");
        }
    }

    /**
     * 批量删除用户
     * @param ids
     * @return
     */
    @RequestMapping("batchDeleteAppUser")
    @ResponseBody
    public ResultUtil batchDeleteAppUser(int[] ids) {
        try {
            ResultUtil resultUtil = new ResultUtil();
            // The data field holds whatever batchDeleteAppUser returns for the submitted ids
            // array.
            resultUtil.setData(appUserService.batchDeleteAppUser(ids));
            resultUtil.setCode(200);
            resultUtil.setMsg("批量删除成功");
            return resultUtil;
        }catch (Exception e) {
            logger.error("批量删除失败",e.getMessage());
            return ResultUtil.error("批量删除失败");
        }
    }

    /**
     * 充值
     * @param request
     * @param id 用户id
     * @param money 赠送金额
     * @return
     */
    @RequestMapping("updateCash")
    @ResponseBody
    @Transactional
    public ResultUtil updateCash(HttpServletRequest request,
                              @RequestParam("userId") Integer id,
                              @RequestParam("money") Double money){
        try {
            // A zero amount passes this check; only a missing or negative amount is rejected, and
            // that happens before any lookup.
            if(Objects.isNull(money) || money<0){
                return ResultUtil.error("参数异常");
            }
            // Looking the user up first means an unknown id returns 用户不存在 before the update or the
            // record is written.
            TAppUser appUser=appUserService.findAppUserById(id);
            if(Objects.isNull(appUser)){
                return ResultUtil.error("用户不存在");
            }
            Map map=new HashMap();
            // The same amount goes under both cash and giveMoney, together with the user id.
            // updateAppUser therefore receives a different key set here than it does from the
            // status update.
            map.put("cash",money);
            map.put("id",id);
            map.put("giveMoney",money);
            appUserService.updateAppUser(map);
            // The top-up record is attributed to the admin stored under the "adminUser" request
            // attribute. It is written only after the balance update returns; if it fails, the update
            // is rolled back.
            DbAdminUser adminUser = (DbAdminUser)request.getAttribute("adminUser");
            // BigDecimal.valueOf uses the double's canonical decimal string. A money of 10.1 is
            // recorded as 10.1, not as the long binary expansion that new BigDecimal(10.1) would
            // give.
            giveMoneyRecordService.addRecord(new GiveMoneyRecord(adminUser.getId(), id, BigDecimal.valueOf(money)));
            return ResultUtil.success("充值成功");
        }catch (Exception e) {
            logger.error("充值出错，原因"+e.getMessage(),e);
            // Marking the current transaction rollback-only undoes the balance update even though
            // the exception is swallowed. currentTransactionStatus needs the transaction opened by
            // @Transactional to be active at this point.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
        }
       // Only the catch block reaches this line, because every path through the try returns.
       return ResultUtil.error("充值出错");
    }
}
