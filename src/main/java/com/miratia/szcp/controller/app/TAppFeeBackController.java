/*
 * Lists device feedback entries within one admin's agent scope, page by page, once the logged-in
 * user is allowed to act for that admin. The target admin's role picks the agent-level filter, and
 * the optional phone, time-range and status filters join the same map used for both the page and
 * the count.
 */
package com.miratia.szcp.controller.app;

import com.miratia.szcp.entity.DbAdminUser;
import com.miratia.szcp.service.DbAdminUserService;
import com.miratia.szcp.service.TDeviceFeeBackService;
import com.miratia.szcp.utils.ResultUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("app/feeback")
@Controller
public class TAppFeeBackController {

    /**
     * Runs the feedback page query and its matching count query.
     */
    @Autowired
    private TDeviceFeeBackService tDeviceFeeBackService;

    @Autowired
    private DbAdminUserService dbAdminUserService;

    /**
     * @desc 查询所有反馈信息
     * page         页数
     * limit       每页展示条数
     * reservedPhone   电话
     * createTimeStart  开始时间
     * createTimeEnd    结束时间
     * adminId 用户Id
     */
    @RequestMapping("findDeviceFeeBackList")
    @ResponseBody
    public ResultUtil findDeviceFeeBackList(HttpServletRequest request, @RequestParam("adminId") Integer adminId, @RequestParam("page") Integer page, @RequestParam("limit") Integer limit, String reservedPhone, String createTimeStart, String createTimeEnd, Integer status) {
        try {
            // Permission is checked before the target admin is loaded.
            if (!dbAdminUserService.canActFor((DbAdminUser) request.getAttribute("adminUser"), adminId)) {
                return ResultUtil.error("无权操作");
            }
            DbAdminUser adminUser = dbAdminUserService.findAdminUserById(adminId);
            Map map = new HashMap();
            // Roles 3, 4 and 5 filter on the first-, second- or third-level agent column; any
            // other role adds no agent key.
            if (adminUser.getRoleId() == 3) {
                map.put("firstAgentId", adminUser.getId());
            } else if (adminUser.getRoleId() == 4) {
                map.put("secondAgentId", adminUser.getId());
            } else if (adminUser.getRoleId() == 5) {
                map.put("thirdAgentId", adminUser.getId());
            }
            // Example: page 2 with limit 20 gives an offset of 20.
            map.put("curPageStarRow", (page - 1) * limit);
            map.put("limit", limit);
            map.put("reservedPhone", reservedPhone);
            map.put("createTimeStart", createTimeStart);
            // The end time is stored under the key "createEnd", unlike the request parameter name.
            map.put("createEnd", createTimeEnd);
            map.put("status", status);
            List<Map> deviceFeeBackList = tDeviceFeeBackService.findDeviceFeeBack(map);
            // The count uses the same filter map as the page, so the two stay consistent for the
            // pager.
            int count = tDeviceFeeBackService.findDeviceFeeBackCount(map);
            return ResultUtil.success("查询成功", deviceFeeBackList, count);
        } catch (Exception e) {
            return ResultUtil.error("系统异常");
        }
    }
}
