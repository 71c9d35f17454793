/*
 * Serves the app's charging-plan endpoints: listing plans for an admin's subtree, creating a plan
 * with its price rows, logically deleting a plan, rewriting a plan, and listing plan names by
 * type. Each endpoint first checks the logged-in admin, read from the request attribute adminUser,
 * through DbAdminUserService.canActFor. For an existing plan, the owner is first resolved through
 * canActForPrice. A plan is stored as a device_price header plus price_content rows keyed by
 * devicePriceId. Create and update therefore write the header first and then batch-insert the rows
 * inside one transaction.
 */
package com.miratia.szcp.controller.app;

import com.miratia.szcp.entity.DbAdminUser;
import com.miratia.szcp.entity.DevicePrice;
import com.miratia.szcp.service.DbAdminUserService;
import com.miratia.szcp.service.TPriceContentService;
import com.miratia.szcp.utils.ResultUtil;
import com.miratia.szcp.utils.StringISNULLUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 桩端收费方案
 */
@Controller
@RequestMapping("app/price")
public class TAppPriceContentController {

    /**
     * Reads and writes plan headers and price rows; all plan persistence in this controller goes
     * through it.
     */
    @Autowired
    private TPriceContentService tPriceContentService;

    /**
     * Used both for permission checks and for walking the admin hierarchy by parentId.
     */
    @Autowired
    private DbAdminUserService adminUserService;

    /**
     * 根据方案类型 查询或条件查询方案数据列表
     *
     * @param page    当前第几页
     * @param limit   每页显示记录数
     * @return
     */
    @RequestMapping("priceList")
    @ResponseBody
    public ResultUtil findPriceContentByType(@RequestParam(value = "adminId")Integer adminId, @RequestParam(value = "page") Integer page, @RequestParam(value = "limit") Integer limit,
                                             @RequestParam(value = "priceType")Integer priceType, Integer isServiceFee,
                                             String feeName, HttpServletRequest request){
        DbAdminUser adminUser = (DbAdminUser) request.getAttribute("adminUser");
        // The permission check runs before any lookup, so a refused caller gets the same answer
        // whether or not adminId exists.
        if (!adminUserService.canActFor(adminUser, adminId)) {
            return ResultUtil.error("无权操作");
        }
        // One map is reused throughout: first as the filter for each child lookup, with parentId
        // overwritten at each level, then as the plan query filter.
        Map map = new HashMap();
        try {
            DbAdminUser adminUserById = adminUserService.findAdminUserById(adminId);
            if(Objects.isNull(adminUserById)){
                return ResultUtil.error("管理员不存在");
            }
            // Each hierarchy lookup asks for the first 100 children of the current parentId.
            map.put("curPageStarRow", 0);
            map.put("limit", 100);
            map.put("parentId", adminUserById.getId());
            List<Integer> ids = new ArrayList<>();

            List<Map> adminUserList = adminUserService.findAdminUserListByParentId(map);
            // The admin's own id is always in the list, even when there are no children.
            ids.add(adminUserById.getId());

            if (!adminUserList.isEmpty()) {
                for (Map child : adminUserList) {
                    // Children with roleId 5 are still added to ids below, but their own children
                    // are not fetched.
                    if(StringISNULLUtil.mapToInteger(child.get("roleId"))!=5){
                        map.put("parentId", child.get("id"));

                        List<Map> grandchildList = adminUserService.findAdminUserListByParentId(map);

                        if (!grandchildList.isEmpty()) {
                            for (Map grandchild : grandchildList) {
                                if(StringISNULLUtil.mapToInteger(grandchild.get("roleId"))!=5){
                                    // The walk goes three levels deep at most: great-grandchildren
                                    // are added without checking their roleId and without fetching
                                    // further.
                                    map.put("parentId", grandchild.get("id"));

                                    List<Map> greatGrandchildList = adminUserService.findAdminUserListByParentId(map);

                                    if (!greatGrandchildList.isEmpty()) {
                                        for (Map greatGrandchild : greatGrandchildList) {
                                            ids.add(StringISNULLUtil.mapToInteger(greatGrandchild.get("id")));
                                        }
                                    }
                                }
                                // Each grandchild is added after its descendants, whatever its
                                // roleId.
                                ids.add(StringISNULLUtil.mapToInteger(grandchild.get("id")));
                            }
                        }
                    }
                    ids.add(StringISNULLUtil.mapToInteger(child.get("id")));
                }
            }

            // Converts the 1-based page to a row offset: page 3 with limit 10 gives 20, and page 1
            // gives 0.
            map.put("curPageStarRow", (page - 1) * limit);
            map.put("limit", limit);
            map.put("priceType", priceType);
            map.put("isServiceFee", isServiceFee);
            map.put("feeName", feeName);
            // ids restricts the query to plans owned by the admin or by the collected descendants.
            map.put("ids", ids);
            List<DevicePrice> priceContentByType = tPriceContentService.findPriceContentByType(map);
            ResultUtil resultUtil = new ResultUtil();
            resultUtil.setCode(200);
            resultUtil.setMsg("查询收费方案数据列表成功");
            resultUtil.setData(priceContentByType);
            // The count runs with the same map, filters included, so the total matches the listed
            // plans.
            resultUtil.setCount(tPriceContentService.findDevicePriceCount(map));
            return resultUtil;
        }catch (Exception e){
            // Any failure, including one during the hierarchy walk, becomes a generic error with
            // no partial data.
            return ResultUtil.error("系统异常");
        }
    }

    /**
     * 批量添加收费方案
     *
     * @param feeName                               自定义方案名称
     * @param priceType                             2-功率收费
     * @param isServiceFee                          是否有服务费
     * @param powerSectionBefore power_section
     * @param powerSectionAfter  power_section
     * @param duration                              方案时间
     * @param money 对应时间或功率的金额
     * @param serviceFee 服务费
     * @return
     */
    @RequestMapping("batchDevicePrices")
    @ResponseBody
    @Transactional
    public ResultUtil batchDevicePrices(@RequestParam(value = "adminId")Integer adminId,@RequestParam(value = "feeName") String feeName,
                                        @RequestParam(value = "priceType") Integer priceType, Integer realTimeCharging, Integer isServiceFee,
                                        String[] powerSectionBefore, String[] powerSectionAfter, String[] duration,
                                        Double[] money, Double[] serviceFee, HttpServletRequest request) {
        DbAdminUser adminUser = (DbAdminUser) request.getAttribute("adminUser");
        if (!adminUserService.canActFor(adminUser, adminId)) {
            return ResultUtil.error("无权操作");
        }
        // duration drives the row loop and money is read at each index. Both must be non-empty,
        // and money must be at least as long as duration.
        if (duration.length == 0 || money.length == 0) {
            return ResultUtil.error("参数错误");
        }
        // priceType 2 is the power-based plan and the only type whose rows carry power ranges. For
        // it, both power-section arrays must also cover every duration index.
        if(priceType == 2 && (powerSectionBefore.length == 0 || powerSectionAfter.length == 0)){
            return ResultUtil.error("功率收费方案缺少功率范围");
        }
        DbAdminUser adminUserById = adminUserService.findAdminUserById(adminId);
        if(Objects.isNull(adminUserById)){
            return ResultUtil.error("管理员不存在");
        }
        // Math.random() is in [0,1), so the id falls between 1,000,000 and 9,999,999. For example,
        // 0.5 gives (4.5+1)*1,000,000 = 5,500,000.
        int priceId = (int) ((Math.random() * 9 + 1) * 1000000);//事先随机生成device_price的id, 用于批量添加price_content收费价格
        ResultUtil resultUtil = new ResultUtil();
        Map hashMap = new HashMap();
        hashMap.put("feeName", feeName);
        // At this point the filter holds only feeName, so the name must be unused across all plans
        // the query returns, not just this admin's.
        List<DevicePrice> priceContentByType = tPriceContentService.findPriceContentByType(hashMap);
        if(priceContentByType!=null && priceContentByType.size()>0){
            return ResultUtil.error("该方案名称已存在");
        }
        // The same map, still holding feeName, becomes the insert parameters for the header.
        hashMap.put("id", priceId);
        hashMap.put("priceType", priceType);
        hashMap.put("adminUserId", adminUserById.getId());
        hashMap.put("realTimeCharging", realTimeCharging);
        hashMap.put("isServiceFee", isServiceFee);
        // The header is written before the rows. Under @Transactional, an unchecked exception from
        // the row insert also rolls back this header.
        tPriceContentService.addDevicePrice(hashMap);

        List list = new ArrayList();
        for (int i = 0; i < duration.length; i++) {
            Map<String,Object> map = new HashMap<>();
            map.put("devicePriceId", priceId);
            map.put("duration", duration[i]);
            map.put("money", money[i]);
            // Power ranges are copied only for priceType 2; for other types those arrays are
            // ignored.
            if (priceType == 2) {
                map.put("powerSectionBefore", powerSectionBefore[i]);
                map.put("powerSectionAfter", powerSectionAfter[i]);
            }
            if (null != serviceFee) {
                // A serviceFee array shorter than duration gives the later rows a null fee. If no
                // array is sent, the key is left out entirely.
                map.put("serviceFee", serviceFee.length > i ? serviceFee[i] : null);
            }
            list.add(map);
        }

        //批量添加收费方案
        int i = tPriceContentService.batchAddPriceContent(list);
        // Success depends only on the batch insert returning a positive count.
        if(i>0){
            resultUtil.setMsg("添加收费方案成功");
            resultUtil.setCode(200);
            return resultUtil;
        }else{
            return ResultUtil.error("添加方案失败");
        }
    }

    /**
     * 根据收费方案id 逻辑删除收费方案
     *
     * @param id
     * @return
     */
    @RequestMapping("deleteDevicePrice")
    @ResponseBody
    public ResultUtil deleteDevicePrice(@RequestParam(value = "id")Integer id, HttpServletRequest request){
        DbAdminUser adminUser = (DbAdminUser) request.getAttribute("adminUser");
        try {
            // Ownership comes from the stored plan's adminUserId, not from an admin id supplied by
            // the caller.
            if (!canActForPrice(adminUser, id)) {
                return ResultUtil.error("无权操作");
            }
            Map map = new HashMap();
            map.put("id", id);
            // Logical delete: isDelete is set to 1 and the rows stay in the table.
            map.put("isDelete", 1);
            int i = tPriceContentService.deleteDevicePrice(map);
            if (i > 0) {
                return ResultUtil.success("删除方案成功");
            } else {
                return ResultUtil.error("删除方案失败");
            }
        }catch (Exception e){
            return ResultUtil.error("系统异常");
        }
    }

    /**
     * 根据方案id修改收费方案
     *
     * @param tdpId
     * @param feeName
     * @param status
     * @param realTimeCharging
     * @param powerSectionBefore
     * @param powerSectionAfter
     * @param duration
     * @param money
     * @return
     */
    @RequestMapping("updateDevicePrice")
    @ResponseBody
    @Transactional
    public ResultUtil updateDevicePrice(@RequestParam(value = "tdpId")Integer tdpId,String feeName, Integer status, Integer realTimeCharging,
                                        String[] powerSectionBefore, String[] powerSectionAfter, String[] duration,
                                        Double[] money, Double[] serviceFee, HttpServletRequest request){
        DbAdminUser adminUser = (DbAdminUser) request.getAttribute("adminUser");
        try {
            if (!canActForPrice(adminUser, tdpId)) {
                return ResultUtil.error("无权操作");
            }
            Map hashMap = new HashMap();
            hashMap.put("id", tdpId);
            hashMap.put("feeName",feeName);
            hashMap.put("status", status);
            hashMap.put("realTimeCharging", realTimeCharging);
            // The rows are replaced wholesale: the header is updated, every existing price row of
            // the plan is deleted, and rows are rebuilt from the arrays.
            tPriceContentService.updatePriceContent(hashMap);
            tPriceContentService.deletePriceContent(tdpId);

            List list = new ArrayList();
            for (int i = 0; i < duration.length; i++) {
                Map<String,Object> map = new HashMap<>();
                map.put("devicePriceId", tdpId);
                map.put("duration", duration[i]);
                map.put("money", money[i]);
                // Unlike creation, power ranges are copied whenever the arrays are sent, whatever
                // the plan type, and indexed by duration's position.
                if (null != powerSectionBefore) {
                    map.put("powerSectionBefore", powerSectionBefore[i]);
                }
                if (null != powerSectionAfter) {
                    map.put("powerSectionAfter", powerSectionAfter[i]);
                }
                if(null != serviceFee){
                    map.put("serviceFee", serviceFee.length > i? serviceFee[i] : null);
                }
                list.add(map);
            }

            int i = tPriceContentService.batchAddPriceContent(list);
            // A zero count is reported as failure without marking rollback, so the header update
            // and row deletion are still committed.
            if(i>0){
                return ResultUtil.success("更新收费方案成功");
            }else{
                return ResultUtil.error("更新方案失败");
            }
        }catch (Exception e){
            // Because the exception is caught, the transactional proxy never sees it. Marking
            // rollback-only undoes the header update and the row deletion.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return ResultUtil.error("系统异常");
        }
    }

    /**
     * 根据方案类型查询收费方案名称
     *
     * @param priceType
     * @return
     */
    @RequestMapping("findDevicePriceByPriceType")
    @ResponseBody
    public ResultUtil findDevicePriceByPriceType(@RequestParam(value = "adminId")Integer adminId, @RequestParam("priceType")Integer priceType, HttpServletRequest request) {
            DbAdminUser adminUser = (DbAdminUser) request.getAttribute("adminUser");
            if (!adminUserService.canActFor(adminUser, adminId)) {
                return ResultUtil.error("无权操作");
            }
            try {
                // Repeats the subtree walk of findPriceContentByType, so the name list covers the
                // admin and up to three levels below.
                DbAdminUser adminUserById = adminUserService.findAdminUserById(adminId);
                Map map = new HashMap();
                map.put("curPageStarRow", 0);
                map.put("limit", 100);
                map.put("parentId", adminUserById.getId());
                List<Integer> ids = new ArrayList<>();

                List<Map> adminUserList = adminUserService.findAdminUserListByParentId(map);
                ids.add(adminUserById.getId());

                if (!adminUserList.isEmpty()) {
                    for (Map child : adminUserList) {
                        if(StringISNULLUtil.mapToInteger(child.get("roleId"))!=5){
                            map.put("parentId", child.get("id"));

                            List<Map> grandchildList = adminUserService.findAdminUserListByParentId(map);

                            if (!grandchildList.isEmpty()) {
                                for (Map grandchild : grandchildList) {
                                    if(StringISNULLUtil.mapToInteger(grandchild.get("roleId"))!=5){
                                        map.put("parentId", grandchild.get("id"));

                                        List<Map> greatGrandchildList = adminUserService.findAdminUserListByParentId(map);

                                        if (!greatGrandchildList.isEmpty()) {
                                            for (Map greatGrandchild : greatGrandchildList) {
                                                ids.add(StringISNULLUtil.mapToInteger(greatGrandchild.get("id")));
                                            }
                                        }
                                    }
                                    ids.add(StringISNULLUtil.mapToInteger(grandchild.get("id")));
                                }
                            }
                        }
                        ids.add(StringISNULLUtil.mapToInteger(child.get("id")));
                    }
                }

                // No pagination keys are reset here, so the final query map still carries offset
                // 0, limit 100 and the last parentId set during the walk.
                map.put("priceType", priceType);
                map.put("ids", ids);
                ResultUtil resultUtil = new ResultUtil();
                resultUtil.setMsg("查询方案名称成功");
                resultUtil.setCode(200);
                resultUtil.setData(tPriceContentService.findDevicePriceByPriceType(map));//根据方案类型查询收费方案名称
                return resultUtil;
            }catch (Exception e){
                return ResultUtil.error("系统异常");
            }
    }

    /**
     * 登录的管理员能否操作该收费方案：方案所属管理员或其上级，及平台（无所属管理员的方案只有平台）
     */
    private boolean canActForPrice(DbAdminUser adminUser, Integer id) {
        // A missing plan passes null as the owner id, leaving the decision to canActFor.
        Map devicePrice = tPriceContentService.findDevicePriceById(id);
        return adminUserService.canActFor(adminUser, devicePrice == null ? null : StringISNULLUtil.mapToInteger(devicePrice.get("adminUserId")));
    }

}
