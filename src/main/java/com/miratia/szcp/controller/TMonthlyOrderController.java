/*
 * Serves a paged list of monthly plan orders under sys/monthlyOrder. It builds one filter map from
 * the optional contentId and userId and the page settings, then runs the order query and the count
 * query on that same map. Admins with role 3 or 4 also get their own id put under adminId.
 */
package com.miratia.szcp.controller;

import com.miratia.szcp.entity.DbAdminUser;
import com.miratia.szcp.service.TMonthlyOrderService;
import com.miratia.szcp.utils.ResultUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 包月订单 前端控制器
 * </p>
 *
 */
@RestController
@RequestMapping("sys/monthlyOrder")
public class TMonthlyOrderController {

    @Autowired
    private TMonthlyOrderService monthlyOrderService;

    /**
     * 分页查询包月订单记录
     *
     */
    @GetMapping(value = "getList")
    public ResultUtil getMonthlyOrderList(HttpServletRequest request,
                                                  @RequestParam(value = "contentId", required = false) Integer contentId,
                                                  @RequestParam(value = "userId", required = false) Integer userId,
                                                  @RequestParam("page")Integer page,
                                                  @RequestParam("limit")Integer limit) {
        try {
            Map map = new HashMap();
            DbAdminUser adminUser = (DbAdminUser) request.getAttribute("adminUser");
            // Other roles leave adminId out of the map entirely rather than setting it to null.
            if (adminUser.getRoleId() == 3 || adminUser.getRoleId() == 4) {
                map.put("adminId", adminUser.getId());
            }
            map.put("contentId", contentId);
            map.put("userId", userId);
            // Offset of the first row, e.g. page 4 with limit 25 gives 75.
            map.put("curPageStarRow", (page - 1) *limit);
            map.put("limit",limit);
            List<Map> monthlyList = monthlyOrderService.findMonthlyOrder(map);
            // Total of matching orders under the same filters, returned alongside the page so a
            // client can work out the page count.
            int count = monthlyOrderService.findMonthlyOrderCount(map);
            return ResultUtil.success("查询成功", monthlyList, count);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a missing adminUser attribute, yields 系统错误.
            return ResultUtil.error("系统错误");
        }
    }
}
