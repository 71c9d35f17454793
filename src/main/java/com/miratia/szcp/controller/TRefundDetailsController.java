/*
 * Serves the admin refund-record list and deletion. The list scopes records by a wxAppId filter,
 * chosen from the logged-in admin's role and, for roles 4 and 5, from the parent admin's role. It
 * then pages with an offset and limit, and the same filter map feeds both the rows and the total
 * count. Deletion goes by refund number alone.
 */
package com.miratia.szcp.controller;

import com.miratia.szcp.entity.DbAdminUser;
import com.miratia.szcp.service.AppPayDetailsService;
import com.miratia.szcp.service.DbAdminUserService;
import com.miratia.szcp.service.TAppRefundDetailsService;
import com.miratia.szcp.utils.ResultUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("sys/refundDetails")
public class TRefundDetailsController {

    @Autowired
    public AppPayDetailsService payDetailsService;
    @Autowired
    private DbAdminUserService adminUserService;
    @Autowired
    private TAppRefundDetailsService refundDetailsService;


    /**
     * 查询退款记录
     * @return
     */
    @RequestMapping("query")
    @ResponseBody
    public ResultUtil query(HttpServletRequest request,@RequestParam("page") Integer page, @RequestParam("limit") Integer limit, String refundNo, String userId, String phone, String createTimeStart, String createTimeEnd){
        // Any exception, including a missing adminUser attribute or a parent id that finds no
        // admin, becomes a generic "系统异常" error.
        try {
            DbAdminUser adminUser = (DbAdminUser) request.getAttribute("adminUser");

            Map map = new HashMap<>();
            // Role 3 filters by its own wxAppId. Roles 4 and 5 use the parent's wxAppId only when
            // the parent has role 3. In every other case no wxAppId key is put, so no app filter
            // reaches the service.
            if (adminUser.getRoleId() == 3){
                map.put("wxAppId",adminUser.getWxAppId());
            }else if (adminUser.getRoleId() == 4){
                DbAdminUser adminUserById = adminUserService.findAdminUserById(adminUser.getParentId());
                if (adminUserById.getRoleId() == 3){
                    map.put("wxAppId",adminUserById.getWxAppId());
                }
            }else if (adminUser.getRoleId() == 5) {
                DbAdminUser adminUserById = adminUserService.findAdminUserById(adminUser.getParentId());
                if (adminUserById.getRoleId() == 3) {
                    map.put("wxAppId", adminUserById.getWxAppId());
                }
            }
            // Offset is (page - 1) * limit; page 2 with limit 20 starts at row 20.
            map.put("curPageStarRow",(page - 1) * limit);
            map.put("limit", limit);
            map.put("refundNo", refundNo);
            map.put("userId", userId);
            map.put("phone", phone);
            map.put("createTimeStart", createTimeStart);
            map.put("createTimeEnd", createTimeEnd);
            ResultUtil resultUtil = new ResultUtil();
            resultUtil.setData(refundDetailsService.findDetails(map));
            // The count uses the same map as the rows, so it follows the same wxAppId and search
            // filters.
            resultUtil.setCount(refundDetailsService.findDetailsCount(map));
            resultUtil.setMsg("查询退款记录列表成功");
            resultUtil.setCode(200);
            return resultUtil;

        } catch (Exception e) {
            return ResultUtil.error("系统异常");
        }
    }


    /**
     * 删除退款记录
     * @param refundNo
     * @return
     */
    @RequestMapping("delete")
    @ResponseBody
    public ResultUtil deletePayDetails(@RequestParam("refundNo") String refundNo){
        // A positive delete count reports success, and zero is reported as a missing record. There
        // is no try block, so service exceptions propagate.
        return refundDetailsService.deleteDetails(refundNo) > 0 ? ResultUtil.success("删除退款记录成功") : ResultUtil.error("退款记录不存在");
    }



}
