/*
 * Serves the admin pages for charging fee plans: paged listing, creation, soft deletion, editing
 * and a name lookup by device type. Listing and name lookup first walk the admin hierarchy up to
 * three levels below the logged-in admin, which is read from the "adminUser" request attribute.
 * They pass the collected ids to the service as the "ids" filter. Creation and editing write a
 * plan header and then its tier rows, built index by index from parallel request arrays, so those
 * arrays must line up. Delete and edit check ownership through canActFor before they touch an
 * existing plan.
 */
package com.miratia.szcp.controller;

import com.miratia.szcp.entity.DbAdminUser;
import com.miratia.szcp.entity.DevicePrice;
import com.miratia.szcp.service.DbAdminUserService;
import com.miratia.szcp.service.TPriceContentService;
import com.miratia.szcp.utils.ResultUtil;
import com.miratia.szcp.utils.StringISNULLUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("sys/price")
public class TPriceContentController {

    /**
     * All plan reads and writes go through this service: headers, tier rows, soft delete and
     * counts.
     */
    @Autowired
    private TPriceContentService tPriceContentService;
    /**
     * Supplies the child-admin lookups for the id walk and the canActFor ownership check.
     */
    @Autowired
    private DbAdminUserService adminUserService;




    /**
     * 根据类型查询对应的收费方案
     *  priceType  设备类型
     * @return
     */
    @RequestMapping("priceList")
    @ResponseBody
    public ResultUtil findPriceContentByType(HttpServletRequest request, @RequestParam("page") Integer page, @RequestParam("limit") Integer limit,
                                             @RequestParam("priceType") Integer priceType,String feeName){
        // Any exception ends as a generic "系统异常" error with no stack trace printed, including the
        // null pointer raised when the adminUser attribute is missing.
        try {
            DbAdminUser adminUser = (DbAdminUser) request.getAttribute("adminUser");
            System.out.println("adminUsers.getId() "+adminUser.getId());
            // One map serves both the hierarchy lookups and the final query. The lookups run with
            // row offset 0 and limit 100, and parentId is reset before each level is queried.
            Map map = new HashMap();
            map.put("curPageStarRow",0);
            map.put("limit",100);
            map.put("parentId",adminUser.getId());
            List<Integer> ids = new ArrayList<>();
            //收集当前管理员及其下级管理员的id
            List<Map> adminUserList = adminUserService.findAdminUserListByParentId(map);
                // The current admin's own id always goes in first, so the list is never empty,
                // even when the admin has no children.
                ids.add(adminUser.getId());
            // Ids are appended bottom-up: a grandchild's children come before the grandchild, and
            // a grandchild comes before its parent child. Example: own id, then child 7 (role 4)
            // with grandchild 9 (role 5), gives [own, 9, 7]; 9 is not expanded because its role is
            // 5.
            if (!adminUserList.isEmpty()) {
                for (Map child : adminUserList) {
                    // 角色不是5时继续查询其下级
                    if (StringISNULLUtil.mapToInteger(child.get("roleId")) != 5) {
                        map.put("parentId", child.get("id"));
                        List<Map> grandchildList = adminUserService.findAdminUserListByParentId(map);
                        if (!grandchildList.isEmpty()) {
                            for (Map grandchild : grandchildList) {
                                // 角色不是5时继续查询其下级
                                if (StringISNULLUtil.mapToInteger(grandchild.get("roleId")) != 5) {
                                    map.put("parentId", grandchild.get("id"));
                                    List<Map> greatGrandchildList = adminUserService.findAdminUserListByParentId(map);
                                    if (!greatGrandchildList.isEmpty()) {
                                        for (Map greatGrandchild : greatGrandchildList) {
                                            // Great-grandchildren are the deepest level; their own
                                            // children are never looked up.
                                            ids.add(StringISNULLUtil.mapToInteger(greatGrandchild.get("id")));
                                        }
                                    }
                                }
                                ids.add(StringISNULLUtil.mapToInteger(grandchild.get("id")));
                            }
                        }
                    }
                    // A child is added whatever its role; role 5 only stops the descent below it.
                    ids.add(StringISNULLUtil.mapToInteger(child.get("id")));
                }
            }

            // Overwrites the 0/100 lookup paging with the caller's page. For example, page 3 with
            // limit 10 gives offset 20, and page 0 gives a negative offset.
            map.put("curPageStarRow", (page - 1) * limit);
            map.put("limit",limit);
            map.put("priceType",priceType);
            map.put("feeName",feeName);
            map.put("ids",ids);

            // The same map, with the ids, priceType and feeName filters, drives both the page of
            // rows and the total in setCount, so the count follows the same filters as the list.
            List<DevicePrice> priceContentByType = tPriceContentService.findPriceContentByType(map);
            ResultUtil resultUtil = new ResultUtil();
            resultUtil.setCode(200);
            resultUtil.setMsg("查询收费方案数据列表成功");
            resultUtil.setData(priceContentByType);
            resultUtil.setCount(tPriceContentService.findDevicePriceCount(map));
            return resultUtil;
        } catch (Exception e) {
            return ResultUtil.error("系统异常");
        }
    }


    /**
     * 添加收费方案信息
     * @param feeName    方案名称
     * @param powerSectionBefore  功率范围-阈值前
     * @param powerSectionAfter   功率范围-阈值后
     * @param duration  设备时长
     * @param serviceFee  充电服务费
     * @param electricFee  电服务费
     * @return
     */
    @RequestMapping("batchDevicePrices")
    @Transactional
    @ResponseBody
    public ResultUtil batchDevicePrices(HttpServletRequest request,@RequestParam("feeName") String feeName,@RequestParam("priceType") Integer priceType, Integer realTimeCharging, String[] powerSectionBefore,
                                       String[] powerSectionAfter, String[] duration, Double[] money, Double[] serviceFee, Double[] electricFee){
        // There is no try block here. A missing adminUser attribute or mismatched arrays throws
        // out of the method, and because these are runtime exceptions Spring rolls back the
        // @Transactional writes.
        DbAdminUser adminUser = (DbAdminUser) request.getAttribute("adminUser");
        // The plan id is drawn at random in 1000000..9999999: Math.random() lies in [0,1), times 9
        // plus 1 lies in [1,10), and times a million then truncated gives the id. For example, 0.5
        // gives 5500000. The same id becomes devicePriceId on every tier row.
        int devicePriceId = (int)((Math.random()*9+1)*1000000);
        ResultUtil resultUtil = new ResultUtil();
        Map hashMap = new HashMap<>();
        hashMap.put("id", devicePriceId);
        hashMap.put("feeName",feeName);
        hashMap.put("priceType",priceType);
        hashMap.put("adminUserId",adminUser.getId());
        hashMap.put("realTimeCharging", realTimeCharging);

        // Before the insert, the header map doubles as the filter for a duplicate check. Any row
        // returned rejects the request as an existing plan name.
        List<DevicePrice> priceContentByType = tPriceContentService.findPriceContentByType(hashMap);
        if (priceContentByType.size() > 0 && priceContentByType != null){
            return ResultUtil.error("该方案名称已存在");
        }
      // The header is written first; the tier rows built below then carry its id as devicePriceId.
      tPriceContentService.addDevicePrice(hashMap);




        List list = new ArrayList<>();
        // duration sets the tier count, and money is read at the same index. A money array shorter
        // than duration throws, and a null duration fails at .length.
        for (int i = 0; i < duration.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            String durationValues = duration[i];
            Double moneyValues = money[i];
            // Power ranges are stored only when both arrays are sent, and then each array needs an
            // entry for every index.
            if (powerSectionBefore != null && powerSectionAfter != null){
                String powerSectionBeforeValues = powerSectionBefore[i];
                String powerSectionAfterValues = powerSectionAfter[i];
                map.put("powerSectionBefore",powerSectionBeforeValues);
                map.put("powerSectionAfter",powerSectionAfterValues);
            }
            // The fee arrays may be shorter than duration, and missing positions store null. For
            // example, three durations and two service fees leave the third tier's serviceFee
            // null.
            if (serviceFee != null){
                map.put("serviceFee",serviceFee.length > i ? serviceFee[i] : null);
            }
            if (electricFee != null){
                map.put("electricFee",electricFee.length > i ? electricFee[i] : null);
            }
            map.put("devicePriceId",devicePriceId);
            map.put("duration", durationValues);
            map.put("money", moneyValues);
            list.add(map);
        }
        // All tiers go in one batch call. A count of zero returns an error response rather than
        // throwing.
        int i = tPriceContentService.batchAddPriceContent(list);
        if (i > 0){
            resultUtil.setMsg("添加收费方案成功");
            resultUtil.setCode(200);
            return resultUtil;
        }
            return ResultUtil.error("添加方案失败");
    }

    /**
     * 删除方案
     * @return
     */
    @RequestMapping (value = "deleteDevicePrice")
    @ResponseBody
    public ResultUtil deleteDevicePrice(HttpServletRequest request, Integer id){
        try {
            //只能删除自己及下级管理员的方案
            Map price = tPriceContentService.findDevicePriceById(id);
            // The ownership check applies only when the plan is found. An unknown id skips it and
            // goes on to the delete, whose zero count yields the failure message.
            if (price != null && !adminUserService.canActFor((DbAdminUser) request.getAttribute("adminUser"), StringISNULLUtil.mapToInteger(price.get("adminUserId")))) {
                return ResultUtil.error("无权操作");
            }
            Map map = new HashMap();
            map.put("id",id);
            // Deletion is soft: the plan is flagged isDelete = 1 through the update map, not
            // removed.
            map.put("isDelete",1);
            int i = tPriceContentService.deleteDevicePrice(map);
            if (i > 0){
                return ResultUtil.success("删除方案成功");
            }
            return ResultUtil.error("删除方案失败");
        } catch (Exception e) {
            e.printStackTrace();
            return ResultUtil.error("系统异常");
        }
    }

    /**
     * 编辑修改收费方案
     * @return
     */
    @RequestMapping (value = "updateDevicePrice")
    @ResponseBody
    @Transactional()
    public ResultUtil updateDevicePrice(HttpServletRequest request, @RequestParam("tdpId") Integer tdpId, String feeName,Integer status,
                                        Integer realTimeCharging,String[] duration,Double[] money, String[] powerSectionBefore, String[] powerSectionAfter, Double[] serviceFee,Double[] electricFee){

        try {
            //只能修改自己及下级管理员的方案
            Map price = tPriceContentService.findDevicePriceById(tdpId);
            // As in delete, an id with no plan skips the ownership check.
            if (price != null && !adminUserService.canActFor((DbAdminUser) request.getAttribute("adminUser"), StringISNULLUtil.mapToInteger(price.get("adminUserId")))) {
                return ResultUtil.error("无权操作");
            }
            Map hashMap = new HashMap<>();
            hashMap.put("id", tdpId);
            hashMap.put("feeName",feeName);
            hashMap.put("status", status);
            hashMap.put("realTimeCharging",realTimeCharging);
            // The header fields are updated, then every tier row of the plan is deleted and
            // rebuilt from the request arrays. The request must therefore carry the full tier set,
            // not only the changed tiers.
            tPriceContentService.updatePriceContent(hashMap);
            tPriceContentService.deletePriceContent(tdpId);
            List list = new ArrayList<>();
            // Tier rows follow the same index rules as in batchDevicePrices, but they are tied to
            // the existing tdpId instead of a new random id.
            for (int i = 0; i < duration.length; i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                String durationValues = duration[i];
                Double moneyValues = money[i];
                if (powerSectionBefore != null && powerSectionAfter != null){
                    String powerSectionBeforeValues = powerSectionBefore[i];
                    String powerSectionAfterValues = powerSectionAfter[i];
                    map.put("powerSectionBefore",powerSectionBeforeValues);
                    map.put("powerSectionAfter",powerSectionAfterValues);
                }
                if (serviceFee != null){
                    map.put("serviceFee",serviceFee.length > i ? serviceFee[i] : null);
                }
                if (electricFee != null){
                    map.put("electricFee",electricFee.length > i ? electricFee[i] : null);
                }
                map.put("devicePriceId",tdpId);
                map.put("duration", durationValues);
                map.put("money", moneyValues);
                list.add(map);
            }
            int i = tPriceContentService.batchAddPriceContent(list);
           if (i > 0){
               return ResultUtil.success("更新收费方案成功");
           }
            return ResultUtil.error("更新方案失败");
        } catch (Exception e) {
            e.printStackTrace();
            // 旧的资费明细已删除：回滚，方案保持原样
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return ResultUtil.error("系统异常");
        }
    }


    /**
     * 根据类型查询方案名称
     * @param request
     * @param priceType  设备类型
     * @return
     */
    @RequestMapping("findDevicePriceByPriceType")
    @ResponseBody
    public ResultUtil findDevicePriceByPriceType(HttpServletRequest request,@RequestParam("priceType") Integer priceType){
        // Builds the same bottom-up hierarchy id list as the plan listing, with the same role-5
        // stopping rule.
        try {
            DbAdminUser adminUser = (DbAdminUser) request.getAttribute("adminUser");

            Map map = new HashMap();
            map.put("curPageStarRow",0);
            map.put("limit",100);
            map.put("parentId",adminUser.getId());
            List<Integer> ids = new ArrayList<>();
            //收集当前管理员及其下级管理员的id
            List<Map> adminUserList = adminUserService.findAdminUserListByParentId(map);
            ids.add(adminUser.getId());
            if (!adminUserList.isEmpty()) {
                for (Map child : adminUserList) {
                    // 角色不是5时继续查询其下级
                    if (StringISNULLUtil.mapToInteger(child.get("roleId")) != 5) {
                        map.put("parentId", child.get("id"));
                        List<Map> grandchildList = adminUserService.findAdminUserListByParentId(map);
                        if (!grandchildList.isEmpty()) {
                            for (Map grandchild : grandchildList) {
                                // 角色不是5时继续查询其下级
                                if (StringISNULLUtil.mapToInteger(grandchild.get("roleId")) != 5) {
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
            // This endpoint takes no paging parameters. The map still holds offset 0 and limit 100
            // from the lookups when it reaches the service.
            map.put("priceType", priceType);
            map.put("ids",ids);
            ResultUtil resultUtil = new ResultUtil();
            resultUtil.setMsg("查询方案名称成功");
            resultUtil.setCode(200);
            resultUtil.setData(tPriceContentService.findDevicePriceByPriceType(map));
            return resultUtil;
        } catch (Exception e) {
            return ResultUtil.error("系统异常");
        }
    }
    /**
     * Rebuilds a query string from the request parameters in the order getParameterNames yields
     * them. getParameter keeps only the first value of a multi-valued parameter. Example: a=1 and
     * b=2 give "a=1&b=2".
     */
    public static String getRequestURL(HttpServletRequest request)
    {
        StringBuilder sb = new StringBuilder();
        boolean isFirst = true;
        Enumeration<String> parameterNames =  request.getParameterNames();
        while (parameterNames.hasMoreElements())
        {
            String name = parameterNames.nextElement() ;
            String value = request.getParameter(name) ;
            // The first pair has no leading "&" and is joined by string concatenation, so a null
            // value there appears as "null". Later null values are written as an empty value.
            if (isFirst) {
                sb.append(name + "=" + value);
                isFirst = false ;
                continue;
            }
            if (value != null)
                sb.append("&" + name + "=" + value);
            else
                sb.append("&" + name + "=");
        }
        return sb.toString();
    }

}
