/*
 * Serves the endpoints under app/adminUser for a three-tier agent hierarchy, in which roleId 3, 4
 * and 5 are the first, second and third tier. The endpoints cover binding an admin to an openId,
 * managing subordinate admins and roles, stocking and allocating devices, maintaining network
 * dots, withdrawals and statistics. Every handler except the two marked @JwtIgnore takes the
 * logged-in admin from the request attribute adminUser and asks DbAdminUserService.canActFor or
 * canActForAgentsOf whether it may act for the target admin, device, dot or withdrawal; if not, it
 * replies 无权操作. Subordinates are found by following parent ids, and several handlers walk up to
 * three levels down with repeated findAdminUserListByParentId calls on one reused parameter map.
 * Paged handlers turn page and limit into a row offset of (page-1)*limit and take the count from
 * the same map as the rows.
 */
package com.miratia.szcp.controller.app;

import com.miratia.szcp.config.jwt.JwtIgnore;
import com.miratia.szcp.entity.DbAdminUser;
import com.miratia.szcp.entity.NetworkDot;
import com.miratia.szcp.entity.WithdrawCashRecord;
import com.miratia.szcp.service.DbAdminUserService;
import com.miratia.szcp.service.DbRoleService;
import com.miratia.szcp.service.HomeService;
import com.miratia.szcp.service.TDeviceService;
import com.miratia.szcp.service.TNetworkDotService;
import com.miratia.szcp.service.TWithdrawCashRecordService;
import com.miratia.szcp.utils.MD5;
import com.miratia.szcp.utils.ResultUtil;
import com.miratia.szcp.utils.StringISNULLUtil;
import com.miratia.szcp.utils.WXPayRequestException;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * The handlers share only the injected services and the logger. They keep no per-request state in
 * fields, so every input comes from request parameters or from the adminUser request attribute.
 */
@Controller
@RequestMapping("app/adminUser")
public class TAppAdminController {

    private static final Logger logger = LoggerFactory.getLogger(TAppAdminController.class);
    @Autowired
    private DbAdminUserService adminUserService;
    @Autowired
    private TDeviceService tDeviceService;
    @Autowired
    private DbRoleService roleService;
    /**
     * Used only by addWithdraw, which creates a record, and confirmWithdraw, which marks it
     * confirmed.
     */
    @Autowired
    private TWithdrawCashRecordService tWithdrawCashRecordService;
    @Autowired
    private TNetworkDotService networkDotService;
    /**
     * Used only by the three statistics handlers: businessStat, adminUserStat and deviceStat.
     */
    @Autowired
    private HomeService homeService;

    /**
     * Returns the admin bound to an openId. It reads no adminUser attribute, so the openId alone
     * decides which record comes back. A blank openId is refused before any lookup, and an openId
     * with no match is reported as not being an agent.
     */
    @RequestMapping("getAdminUser")
    @JwtIgnore
    @ResponseBody
    public ResultUtil getAdminUser(@RequestParam("openId") String openId){
        if(StringUtils.isBlank(openId)){
            return ResultUtil.error("参数错误");
        }
        DbAdminUser adminUserByOpenId = adminUserService.findAdminUserByOpenId(openId);
        if(Objects.isNull(adminUserByOpenId)){
            return ResultUtil.error("该用户不是代理商");
        }
      return ResultUtil.success(adminUserByOpenId);
    }

    /**
     * Returns one admin record only after canActFor approves the logged-in admin for adminId. Any
     * exception, including one raised by the permission check, is logged by message only and
     * answered with a query failure.
     */
    @RequestMapping("/findAdminUserById")
    @ResponseBody
    public ResultUtil findAdminUserById(HttpServletRequest request, @RequestParam("adminId") Integer adminUserId){
        try{
            if(!adminUserService.canActFor((DbAdminUser) request.getAttribute("adminUser"), adminUserId)){
                return ResultUtil.error("无权操作");
            }
            DbAdminUser adminUser = adminUserService.findAdminUserById(adminUserId);
            return ResultUtil.success(adminUser);
        }catch (Exception e){
            logger.error("查询管理用户错误: "+e.getMessage());
            return ResultUtil.error("查询失败!");
        }
    }

    /**
     * Binds openId to the admin whose phone number and password pass login. There are three
     * outcomes. If the record has no openId yet, the openId is stored and saved. If the record
     * already holds this openId, it is returned without a write. If it holds a different openId,
     * the call is refused. For example, an account bound to openId a and called with b gets 拒绝访问
     * and keeps its first binding.
     */
    @RequestMapping("bindAdminUser")
    @JwtIgnore
    @ResponseBody
    public ResultUtil bindAdminUser(@RequestParam("openId")String openId,@RequestParam("phoneNumber")String phoneNumber,@RequestParam("passWord")String passWord){
        if(StringUtils.isBlank(openId) || StringUtils.isBlank(phoneNumber) ||StringUtils.isBlank(passWord)){
            return ResultUtil.error("参数错误");
        }
        DbAdminUser login = adminUserService.login(phoneNumber, passWord);
        if(login == null){
            return ResultUtil.error("账号密码错误");
        }
        if(StringUtils.isNotEmpty(login.getOpenId()) && !login.getOpenId().equals(openId)){
            return ResultUtil.error("拒绝访问");
        }
        // Only an empty stored openId is written, so repeating the call with the same openId
        // performs no update.
        if(StringUtils.isEmpty(login.getOpenId())){
            login.setOpenId(openId);
            adminUserService.updateAdminUser(login);
        }
       return ResultUtil.success(login);
    }



    /**
     * Clears the openId of an admin that the caller may act for. An unknown adminId is reported
     * before any write.
     */
    @RequestMapping("unbindAdminUser")
    @ResponseBody
    public ResultUtil unbindAdminUser(HttpServletRequest request, @RequestParam("adminId")Integer adminId){
        try{
            if(!adminUserService.canActFor((DbAdminUser) request.getAttribute("adminUser"), adminId)){
                return ResultUtil.error("无权操作");
            }
            DbAdminUser adminUserById = adminUserService.findAdminUserById(adminId);
            if(Objects.isNull(adminUserById)){
                return ResultUtil.error("管理员用户不存在");
            }
            // A fresh object carrying only the id and a null openId is passed instead of the
            // loaded record. The lookup above therefore serves only as an existence check.
            DbAdminUser adminUser = new DbAdminUser();
            adminUser.setOpenId(null);
            adminUser.setId(adminId);
            adminUserService.unbindAdminUser(adminUser);
            return ResultUtil.success("解绑成功");
        }catch (Exception e){
            return ResultUtil.error("解绑失败");
        }

    }


    /**
     * Assigns a stocked device to an agent and, optionally, to a network dot. Three things must
     * pass canActFor checks: the device's current agents, the target admin, and the owner of the
     * dot when one is given. The device's agent chain is then rebuilt upward from the target
     * admin, and its status is set to allocated.
     */
    @RequestMapping("deviceAllocation")
    @ResponseBody
    public ResultUtil deviceAllocation(HttpServletRequest request, Integer deviceId,String longitude,String latitude,Integer networkDotId,Integer adminId){
        try{
            Map deviceInfoById = tDeviceService.findDeviceInfoById(deviceId);
            //登录用户须能代理该设备的代理商、分配到的代理商和网点
            DbAdminUser loginUser = (DbAdminUser) request.getAttribute("adminUser");
            // networkDotId may be omitted. No dot is loaded then, and the third permission clause
            // is skipped, because && binds tighter than || and the null dot short-circuits it.
            NetworkDot networkDot = networkDotId == null ? null : networkDotService.findNetworkDotInfoById(networkDotId);
            if(!adminUserService.canActForAgentsOf(loginUser, deviceInfoById)
                    || !adminUserService.canActFor(loginUser, adminId) || networkDot != null && !adminUserService.canActFor(loginUser, networkDot.getAdminId())){
                return ResultUtil.error("无权操作");
            }
            // Only a device whose allocationStatus is 2 or 3 can be allocated. devicePut is what
            // moves status 0 to 2, so a new device must go through it first.
            if(StringISNULLUtil.mapToInteger(deviceInfoById.get("allocationStatus")) == 2 ||StringISNULLUtil.mapToInteger(deviceInfoById.get("allocationStatus")) == 3 ){
                Map map = new HashMap<>();
                //查询出该登录用户是哪级代理商,根据等级身份进行选择出哪级代理商.既绑定了几级代理
                DbAdminUser adminUserById = adminUserService.findAdminUserById(adminId);
                if(adminUserById.getRoleId() == 5){
                    map.put("thirdAgentId",adminId);
                    //查询第二层代理商
                    DbAdminUser adminUserParent = adminUserService.findAdminUserById(adminUserById.getParentId());
                    if(adminUserParent.getRoleId() == 4){
                        map.put("secondAgentId",adminUserParent.getId());
                        //查询第一层代理商
                        DbAdminUser adminUserGrandparent = adminUserService.findAdminUserById(adminUserParent.getParentId());
                        if(adminUserGrandparent.getRoleId() == 3){
                            map.put("firstAgentId",adminUserGrandparent.getId());
                        }
                    }
                }else if(adminUserById.getRoleId() == 4){
                    map.put("secondAgentId",adminId);
                    //查询第一层代理商
                    DbAdminUser adminUserParent = adminUserService.findAdminUserById(adminUserById.getParentId());
                    if(adminUserParent.getRoleId() == 3){
                        map.put("firstAgentId",adminUserParent.getId());
                    }
                }else if(adminUserById.getRoleId() == 3){
                    map.put("firstAgentId",adminId);
                }
                // The update map carries the device id, the dot id (null when omitted), the
                // allocated status and the coordinates exactly as received.
                map.put("id",deviceId);
                map.put("networkDotId",networkDotId);
                map.put("allocationStatus",1);//状态已变更到已分配
                map.put("longitude",longitude);
                map.put("latitude",latitude);
                //修改设备信息
                tDeviceService.updateDevice(map);
                return ResultUtil.success("设备分配成功");
            }else {
                return ResultUtil.error("该设备未入库,请先进行入库操作");
            }
        }catch (Exception e){
            logger.error("设备分配失败",e.getMessage());
    }
        // Reached only after an exception is caught, because every normal path returns earlier.
        return ResultUtil.error("设备分配失败");
    }

    /**
     * Moves a device found by deviceCode from allocationStatus 0 to 2. Any other status, including
     * 2 itself, is refused, so a second call makes no change. An unknown code is reported before
     * the permission check.
     */
    @RequestMapping("devicePut")
    @ResponseBody
    public ResultUtil devicePut(HttpServletRequest request, @RequestParam("deviceCode")String deviceCode){
        try{
            //查询出设备信息
            Map deviceInfoByDeviceCode = tDeviceService.findDeviceInfoByDeviceCode(deviceCode);
            Map map = new HashMap<>();
            map.put("deviceCode",deviceCode);
            if(Objects.isNull(deviceInfoByDeviceCode)){
                return ResultUtil.error("该设备不存在");
            }
            if(!adminUserService.canActForAgentsOf((DbAdminUser) request.getAttribute("adminUser"), deviceInfoByDeviceCode)){
                return ResultUtil.error("无权操作");
            }
            // The status test reads the fetched record, but the update is keyed by deviceCode
            // alone through the map built above.
            if(StringISNULLUtil.mapToInteger(deviceInfoByDeviceCode.get("allocationStatus")) == 0){
                map.put("allocationStatus",2);//状态已入库
                tDeviceService.updateDeviceByDeviceCode(map);
                return ResultUtil.success("设备入库成功");
            }else {
                return ResultUtil.error("设备操作失败");
            }

        }catch (Exception e){
            logger.error("设备出入库失败");
            return ResultUtil.error("系统异常");
        }
    }





    /**
     * Pages the admins in the requested admin's subtree, meaning itself plus up to three levels
     * below, with optional phone, name and role filters. The subtree is gathered first as a list
     * of ids, then the page and the count are queried with those ids.
     */
    @RequestMapping("findAdminUserList")
    @ResponseBody
    public ResultUtil findAdminUserList(HttpServletRequest request, @RequestParam("adminId")Integer adminId,@RequestParam("page")  Integer page,@RequestParam("limit") Integer limit,String adminPhone,String adminName,Integer roleId){
        try {
            if(!adminUserService.canActFor((DbAdminUser) request.getAttribute("adminUser"), adminId)){
                return ResultUtil.error("无权操作");
            }
            Map map = new HashMap<>();
            DbAdminUser adminUser = adminUserService.findAdminUserById(adminId);
            if(Objects.isNull(adminUser)){
                return ResultUtil.error("用户不存在");
            }

            //根据父级id和角色id查询它的子集
            map.put("curPageStarRow",0);
            // Each level's child query asks for at most 100 rows starting at row 0, so a parent's
            // children beyond that limit are left out of ids.
            map.put("limit",100);
            map.put("parentId", adminUser.getId());
            List<Integer> ids = new ArrayList<>();
            List<Map> adminUserList = adminUserService.findAdminUserListByParentId(map);
            //将当前用户放入到集合中
            ids.add(adminUser.getId());
            if(!adminUserList.isEmpty()){
                for (Map child : adminUserList) {
                    // Children with roleId 5 (third tier) are not searched for children of their
                    // own; their ids are still added after the branch.
                    if(StringISNULLUtil.mapToInteger(child.get("roleId")) != 5){
                        // parentId in the shared map is overwritten before each nested call. The
                        // map is reused for the page query only after curPageStarRow and limit are
                        // reset below, and the last parentId from the walk remains in it.
                        map.put("parentId",child.get("id"));
                        List<Map> grandchildList = adminUserService.findAdminUserListByParentId(map);
                        if(!grandchildList.isEmpty()){
                            for (Map grandchild : grandchildList) {
                                if(StringISNULLUtil.mapToInteger(grandchild.get("roleId")) != 5){
                                    map.put("parentId",grandchild.get("id"));
                                    List<Map> greatGrandchildList = adminUserService.findAdminUserListByParentId(map);
                                    if(!greatGrandchildList.isEmpty()){
                                        for (Map greatGrandchild : greatGrandchildList) {
                                            ids.add(StringISNULLUtil.mapToInteger(greatGrandchild.get("id")));
                                        }
                                    }
                                }
                                // Each id is added after its own descendants. For example, A (role
                                // 3) with child B (role 4), which has child C (role 5), gives ids
                                // [A, C, B].
                                ids.add(StringISNULLUtil.mapToInteger(grandchild.get("id")));
                            }
                        }
                    }
                    ids.add(StringISNULLUtil.mapToInteger(child.get("id")));
                }
            }
            //查询出该用户下的子集
            map.put("curPageStarRow",(page-1)*limit);
            map.put("limit",limit);
            map.put("adminPhone",adminPhone);
            map.put("adminName",adminName);
            map.put("roleId",roleId);
            map.put("ids",ids);
            List<Map> adminUserLists = adminUserService.findAdminUserList(map);
            ResultUtil resultUtil = new ResultUtil();
            resultUtil.setMsg("查询代理商列表成功");
            resultUtil.setCode(200);
            resultUtil.setData(adminUserLists);
            resultUtil.setCount(adminUserService.findAdminUserListCount(map));
            return resultUtil;
        }catch (Exception e){
            return ResultUtil.error("系统异常");
        }
    }



    /**
     * Creates a subordinate admin under adminId. The new admin's parentId is adminId, its rate is
     * capped by the parent's rate, its organId is fixed at 1, and its password is a default hashed
     * with the admin name. The parent's existence is checked before the permission and role
     * checks.
     */
    @RequestMapping(value = "/addAdminUser")
    @ResponseBody
    public ResultUtil addAdminUser(HttpServletRequest request, @RequestParam("adminId")Integer adminId,@RequestParam("adminName")String adminName,@RequestParam("adminFullname")String adminFullname,@RequestParam("adminPhone")String adminPhone,@RequestParam("roleId")Integer roleId,@RequestParam("interestRate")Float interestRate){
        try{
            DbAdminUser adminUserById = adminUserService.findAdminUserById(adminId);
            if(Objects.isNull(adminUserById)){
                return ResultUtil.error("用户不存在");
            }
            //角色须是findRoleList给出的,即低于上级的角色
            if(!adminUserService.canActFor((DbAdminUser) request.getAttribute("adminUser"), adminId) || roleService.findRoleListCount(Map.of("roleId", adminUserById.getRoleId(), "id", roleId)) == 0){
                return ResultUtil.error("无权操作");
            }
            // A child's rate may equal its parent's rate but not exceed it. With a parent at 0.3,
            // a request of 0.35 is refused and 0.3 is accepted.
            if(interestRate>adminUserById.getInterestRate()){
                return ResultUtil.error("分层利率不能大于设定的利率上限！");
            }
            DbAdminUser adminUserMy = new DbAdminUser();
            adminUserMy.setAdminName(adminName);
            adminUserMy.setAdminFullname(adminFullname);
            adminUserMy.setAdminPhone(adminPhone);
            adminUserMy.setOrganId(1);
            adminUserMy.setRoleId(roleId);
            adminUserMy.setInterestRate(interestRate);
            adminUserMy.setParentId(adminUserById.getId());
//          初始密码统一
            adminUserMy.setAdminPassword(MD5.MD5Pwd(adminUserMy.getAdminName(),"888888"));
            // Passing null as the id makes any admin returned for this name block creation. The
            // check runs before the insert, not atomically with it.
            List<DbAdminUser> adminUserList = adminUserService.findAdminUserByAdminName(null,adminUserMy.getAdminName());
            if(adminUserList!=null && adminUserList.size()>0){
                return ResultUtil.error("添加失败,名称重复!");
            }
            adminUserService.addAdminUser(adminUserMy);
            return ResultUtil.success("添加成功!");
        }catch (Exception e){
            logger.error("添加管理用户错误: "+e);
            return ResultUtil.error("添加失败!");
        }
    }

    /**
     * Pages only the direct children of parentId, not the deeper subtree that findAdminUserList
     * walks. The count comes from findAdminUserListByParentIdCount on the same map.
     */
    @RequestMapping("findAdminUserSonList")
    @ResponseBody
    public ResultUtil findAdminUserSonList(HttpServletRequest request, @RequestParam("page")  Integer page,@RequestParam("limit") Integer limit,@RequestParam("parentId")Integer parentId) {

        try {
            if(!adminUserService.canActFor((DbAdminUser) request.getAttribute("adminUser"), parentId)){
                return ResultUtil.error("无权操作");
            }
            Map map = new HashMap<>();
            map.put("curPageStarRow",(page-1)*limit);
            map.put("limit",limit);
            map.put("parentId",parentId);
            List<Map> adminUserList = adminUserService.findAdminUserListByParentId(map);
            ResultUtil resultUtil = new ResultUtil();
            resultUtil.setMsg("查询代理商列表成功");
            resultUtil.setCode(200);
            resultUtil.setData(adminUserList);
            resultUtil.setCount(adminUserService.findAdminUserListByParentIdCount(map));
            return resultUtil;
        }catch (Exception e){
            return ResultUtil.error("系统异常");
        }
    }

    /**
     * adminId is the editor and id is the admin being edited. The caller must be able to act for
     * the editor, and the editor must be able to act for the edited admin. The new role must also
     * be one findRoleListCount offers for the editor's role, and the new rate must not exceed the
     * editor's rate.
     */
    @RequestMapping(value = "/updateAdminUser")
    @ResponseBody
    public ResultUtil updateAdminUser(HttpServletRequest request, @RequestParam("adminId")Integer adminId,@RequestParam("adminName")String adminName, @RequestParam("adminFullname") String adminFullname,@RequestParam("adminPhone") String adminPhone, @RequestParam("roleId") Integer roleId, @RequestParam("id") Integer id,@RequestParam("interestRate")Float interestRate){
        try{
            DbAdminUser adminUser = adminUserService.findAdminUserById(adminId);
            // The self-edit check runs before any permission check. If adminId is unknown, getId
            // throws and the catch answers with 更新失败.
            if(Objects.equals(adminUser.getId(), id)){
                return    ResultUtil.error("更新失败,不可编辑自己!");
            }
            //被编辑的须是其下级,角色须低于编辑者的角色
            if(!adminUserService.canActFor((DbAdminUser) request.getAttribute("adminUser"), adminId) || !adminUserService.canActFor(adminUser, id)
                    || roleService.findRoleListCount(Map.of("roleId", adminUser.getRoleId(), "id", roleId)) == 0){
                return ResultUtil.error("无权操作");
            }
            if(interestRate>adminUser.getInterestRate()){
                return ResultUtil.error("分层利率不能大于设定的利率上限！");
            }
            // Only name, full name, phone, rate, role and the fixed organId are set on this
            // object. parentId and password are left unset here, and how updateAdminUser treats
            // unset fields is decided in the service.
            DbAdminUser adminUserMy = new DbAdminUser();
            adminUserMy.setAdminName(adminName);
            adminUserMy.setAdminFullname(adminFullname);
            adminUserMy.setAdminPhone(adminPhone);
            adminUserMy.setInterestRate(interestRate);
            adminUserMy.setOrganId(1);
            adminUserMy.setRoleId(roleId);
            adminUserMy.setId(id);

            // The edited id is passed along with the name. Any record the service returns counts
            // as a duplicate.
            List<DbAdminUser> adminUserList = adminUserService.findAdminUserByAdminName(adminUserMy.getId(),adminUserMy.getAdminName());
            if(adminUserList!=null && adminUserList.size()>0){
                return ResultUtil.error("更新失败,名称重复!");
            }
            adminUserService.updateAdminUser(adminUserMy);
            return ResultUtil.success("更新成功!");
        }catch (Exception e){
            logger.error("更新管理用户错误: "+e);
            return ResultUtil.error("更新失败!");
        }
    }

    /**
     * Lists the roles offered to adminId's role, paged, which is the same source addAdminUser and
     * updateAdminUser check against.
     */
    @RequestMapping("findRoleList")
    @ResponseBody
    public ResultUtil findRoleList(HttpServletRequest request, @RequestParam("adminId")Integer adminId,@RequestParam("page")  Integer page,@RequestParam("limit") Integer limit) {
        try {
            if(!adminUserService.canActFor((DbAdminUser) request.getAttribute("adminUser"), adminId)){
                return ResultUtil.error("无权操作");
            }
            ResultUtil resultUtil = new ResultUtil();
            //根据用户的角色id 查询比角色低的角色信息
            DbAdminUser adminUser = adminUserService.findAdminUserById(adminId);
            Map map = new HashMap<>();
            // The key page holds a row offset, not a page number. For example, page 2 with limit
            // 10 gives 10.
            map.put("page", (page - 1) * limit);
            map.put("limit",limit);
            map.put("roleId",adminUser.getRoleId());
            resultUtil.setCode(200);
            resultUtil.setMsg("查询成功!");
            resultUtil.setCount(roleService.findRoleListCount(map));
            resultUtil.setData(roleService.findRoleList(map));
            return resultUtil;
        } catch (Exception e) {
            logger.error("添加角色错误: " + e.getMessage());
            return ResultUtil.error("查询失败!");
        }
    }




    /**
     * Starts a withdrawal for adminId after four checks in this order: permission, a positive
     * amount, the account not frozen, and a balance at least equal to the amount. An unknown
     * adminId throws at the freeze check and is answered through the catch.
     */
    @RequestMapping(value = "/addWithdraw")
    @ResponseBody
    public ResultUtil addWithdraw(HttpServletRequest request, @RequestParam  Double money, @RequestParam  Integer adminId){
        try {
            if(!adminUserService.canActFor((DbAdminUser) request.getAttribute("adminUser"), adminId)){
                return ResultUtil.error("无权操作");
            }
            DbAdminUser adminUser = adminUserService.findAdminUserById(adminId);
            if(money <= 0){
                return ResultUtil.error("提现金额不正确");
            }
            if(StringISNULLUtil.mapToString(adminUser.getFreezeStatus()).equals("1")){
                return ResultUtil.error("账户异常被冻结,请联系客服");
            }
            // BigDecimal.valueOf goes through Double.toString, so 0.1 compares as exactly 0.1. A
            // balance of 50.00 accepts 50 and refuses 50.01.
            if(adminUser.getBalanceAmount().compareTo(BigDecimal.valueOf(money))<0){
                return ResultUtil.error("提现金额不能大于余额");
            }
            WithdrawCashRecord withdrawCashRecord = new WithdrawCashRecord();
            Timestamp timestamp = new Timestamp(new Date().getTime());
            withdrawCashRecord.setCreateTime(timestamp);
            withdrawCashRecord.setMoney(BigDecimal.valueOf(money));
            withdrawCashRecord.setPayAdminId(2);//商户id为2
            // The code is T, then a 14-digit yyyyMMddHHmmss timestamp, then 9 random digits, which
            // makes 24 characters in all.
            String withDrawCode = "T"+(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()))+ RandomStringUtils.randomNumeric(9);
            withdrawCashRecord.setWithdrawCode(withDrawCode);
            withdrawCashRecord.setWithdrawAdminId(adminUser.getId());
            withdrawCashRecord.setStatus(0);
            withdrawCashRecord.setPayType(1);
            // The service gets both the new record and the admin. A non-empty result is returned
            // as package along with withdrawCode, which the client later sends to confirmWithdraw.
            String packageInfo = tWithdrawCashRecordService.addWithdrawCashRecordYd(withdrawCashRecord, adminUser);
            if("".equals(packageInfo)){//转账失败,金额已退回余额
                return ResultUtil.error("微信零钱转账错误!");
            }
            Map resultMap = new HashMap();
            resultMap.put("package",packageInfo);
            resultMap.put("withdrawCode",withDrawCode);
            return ResultUtil.success("成功", resultMap);
        }catch (Exception e){
            // Both exception branches append the exception message to the reply.
            logger.error("微信提现报错："+e.getMessage(),e);
            if(e instanceof WXPayRequestException){
                return ResultUtil.error("微信零钱转账错误!" + e.getMessage());
            }
            return ResultUtil.error("微信零钱转账错误!" + e.getMessage());
        }
    }
    /**
     * Sets status 1 on the withdrawal matching withdrawCode. The owner is taken as the first
     * matching record's withdrawAdminId and must pass canActFor. When no record matches, canActFor
     * is asked about null.
     */
    @RequestMapping(value = "/confirmWithdraw")
    @ResponseBody
    public ResultUtil confirmWithdraw(HttpServletRequest request, @RequestParam("withdrawCode") String withdrawCode){
        // Logged at error level so that every confirmation attempt, including ones later refused,
        // leaves a trace.
        logger.error("提现（流水号："+withdrawCode+"）确认收款");
        if(StringUtils.isNotEmpty(withdrawCode)){
            Map withdrawMap=new HashMap();
            withdrawMap.put("withdrawCode",withdrawCode);
            List<Map> records = tWithdrawCashRecordService.findPaymentRecordInfo(withdrawMap);
            if(!adminUserService.canActFor((DbAdminUser) request.getAttribute("adminUser"), records.isEmpty() ? null : (Integer) records.get(0).get("withdrawAdminId"))){
                return ResultUtil.error("无权操作");
            }
            withdrawMap.put("status",1);
            tWithdrawCashRecordService.updateWithdrawCashStatus(withdrawMap);
            return ResultUtil.success();
        }else{
            return ResultUtil.error("参数为空");
        }
    }


    /**
     * Returns the network dots of adminId's subtree, using the same three-level walk and 100-row
     * cap as findAdminUserList. The handler has no try block, so service exceptions propagate out
     * of it.
     */
    @RequestMapping("findNetWordList")
    @ResponseBody
    public ResultUtil findNetWordList(HttpServletRequest request, @RequestParam("adminId")Integer adminId){
        if(!adminUserService.canActFor((DbAdminUser) request.getAttribute("adminUser"), adminId)){
            return ResultUtil.error("无权操作");
        }
        DbAdminUser adminUser = adminUserService.findAdminUserById(adminId);
        if(Objects.isNull(adminUser)){
            return ResultUtil.error("管理员不存在");
        }
        List<Integer> ids=new ArrayList<>();
        ids.add(adminUser.getId());
        Map map = new HashMap<>();
        //根据父级id和角色id查询它的子集
        map.put("curPageStarRow",0);
        map.put("limit",100);
        map.put("parentId", adminUser.getId());
        List<Map> adminUserList = adminUserService.findAdminUserListByParentId(map);
        if(!adminUserList.isEmpty()) {
            for (Map child : adminUserList) {
                if(StringISNULLUtil.mapToInteger(child.get("roleId")) != 5){
                    map.put("parentId", child.get("id"));
                    List<Map> grandchildList = adminUserService.findAdminUserListByParentId(map);
                    if(!grandchildList.isEmpty()){
                        for (Map grandchild : grandchildList) {
                            if(StringISNULLUtil.mapToInteger(grandchild.get("roleId")) != 5){
                                map.put("parentId",grandchild.get("id"));
                                List<Map> greatGrandchildList = adminUserService.findAdminUserListByParentId(map);
                                if(!greatGrandchildList.isEmpty()){
                                    for (Map greatGrandchild : greatGrandchildList) {
                                        ids.add(StringISNULLUtil.mapToInteger(greatGrandchild.get("id")));
                                    }
                                }
                            }
                            // As in findAdminUserList, a node's id is added after its descendants'
                            // ids.
                            ids.add(StringISNULLUtil.mapToInteger(grandchild.get("id")));
                        }
                    }
                }
                ids.add(StringISNULLUtil.mapToInteger(child.get("id")));
            }
        }
        return ResultUtil.success(tDeviceService.findNetworkDotInfoByListId(ids));
    }


    /**
     * Pages the network dots whose dealerId is adminId itself, without walking subordinates. The
     * count and the rows come from the same map.
     */
    @RequestMapping("findNetworkList")
    @ResponseBody
    public ResultUtil findNetworkList(HttpServletRequest request, @RequestParam("adminId")Integer adminId,@RequestParam("page")  Integer page,@RequestParam("limit") Integer limit){
        if(!adminUserService.canActFor((DbAdminUser) request.getAttribute("adminUser"), adminId)){
            return ResultUtil.error("无权操作");
        }
        DbAdminUser adminUser = adminUserService.findAdminUserById(adminId);
        if(Objects.isNull(adminUser)){
            return ResultUtil.error("管理员不存在");
        }
        ResultUtil result = new ResultUtil();
            Map map = new HashMap<>();
            map.put("dealerId", adminUser.getId());
            map.put("curPageStarRow",(page-1)*limit);
            map.put("limit",limit);
            result.setCode(200);
            result.setMsg("查询站点信息成功");
            result.setCount(networkDotService.findNetworkDotCount(map));
            result.setData(networkDotService.findNetworkDotInfo(map));
            return result;
    }






    /**
     * Adds a dot owned by adminId. hasMonthCard is 0 when the parameter is absent. Location fields
     * are stored as given, without parsing.
     */
    @RequestMapping(value = "/addNetworkDot")
    @ResponseBody
    public ResultUtil addNetworkDot(HttpServletRequest request, @RequestParam("adminId")Integer adminId,@RequestParam("networkName")String networkName,@RequestParam("networkProvince")String networkProvince,@RequestParam("networkAddress")String networkAddress,@RequestParam("networkLongitude")String networkLongitude,@RequestParam("networkLatitude")String networkLatitude,@RequestParam(value = "hasMonthCard",required = false,defaultValue = "0")Integer hasMonthCard){
        try{
            if(!adminUserService.canActFor((DbAdminUser) request.getAttribute("adminUser"), adminId)){
                return ResultUtil.error("无权操作");
            }
            DbAdminUser adminUserById = adminUserService.findAdminUserById(adminId);
            if(Objects.isNull(adminUserById)){
                return ResultUtil.error("用户不存在");
            }
            Map map = new HashMap<>();
            map.put("adminId",adminId);
            map.put("networkName",networkName);
            map.put("networkProvince",networkProvince);
            map.put("networkAddress",networkAddress);
            map.put("networkLongitude",networkLongitude);
            map.put("networkLatitude",networkLatitude);
            map.put("hasMonthCard",hasMonthCard);
            networkDotService.addNetworkDot(map);
            return ResultUtil.success("添加成功!");
        }catch (Exception e){
            logger.error("添加充电站错误: "+e);
            return ResultUtil.error("添加失败!");
        }
    }

    /**
     * 更新充电站点
     */
    @RequestMapping(value = "/updateNetworkDot")
    @ResponseBody
    public ResultUtil updateNetworkDot(HttpServletRequest request, @RequestParam("id")Integer id,@RequestParam("adminId")Integer adminId, @RequestParam("networkName")String networkName, @RequestParam("networkProvince")String networkProvince, @RequestParam("networkAddress")String networkAddress, @RequestParam("networkLongitude")String networkLongitude, @RequestParam("networkLatitude") String networkLatitude,@RequestParam(value = "hasMonthCard",required = false,defaultValue = "0")Integer hasMonthCard){
        // Both the new owner adminId and the dot's current owner must pass canActFor. An unknown
        // dot id makes the second check ask about null.
        try{
            //站点须是登录用户或其下级的,新的站点代理商也是
            DbAdminUser loginUser = (DbAdminUser) request.getAttribute("adminUser");
            NetworkDot networkDot = networkDotService.findNetworkDotInfoById(id);
            if(!adminUserService.canActFor(loginUser, adminId) || !adminUserService.canActFor(loginUser, networkDot == null ? null : networkDot.getAdminId())){
                return ResultUtil.error("无权操作");
            }
            DbAdminUser adminUserById = adminUserService.findAdminUserById(adminId);
            if(Objects.isNull(adminUserById)){
                return ResultUtil.error("用户不存在");
            }
            Map map = new HashMap<>();
            map.put("id",id);
            map.put("adminId",adminId);
            map.put("networkName",networkName);
            map.put("networkProvince",networkProvince);
            map.put("networkAddress",networkAddress);
            map.put("networkLongitude",networkLongitude);
            map.put("networkLatitude",networkLatitude);
            map.put("hasMonthCard",hasMonthCard);
            // The dot is updated first, then hasMonthCard is copied to the devices whose
            // networkDotId is this dot. An exception from the device step still produces the
            // failure reply after the dot write has been issued.
            networkDotService.updateNetWorkDot(map);
            Map updateMap = new HashMap();
            updateMap.put("hasMonthCard",hasMonthCard);
            updateMap.put("networkDotId",id);
            tDeviceService.updateDeviceHasMonthCard(updateMap);
            return ResultUtil.success("更新成功!");
        }catch (Exception e){
            logger.error("更新充电站错误: "+e);
            return ResultUtil.error("更新失败!");
        }
    }


    /**
     * 门店端代理商经营统计
     */
    @RequestMapping("/businessStat")
    @ResponseBody
    public ResultUtil businessStat(HttpServletRequest request, @RequestParam("adminId") Integer adminId){
        // Builds the home report filter for one agent. The filter is the agent's own id, its tier
        // key and, when one can be found, a wxAppId.
        if(!adminUserService.canActFor((DbAdminUser) request.getAttribute("adminUser"), adminId)){
            return ResultUtil.error("无权操作");
        }
        //查询用户信息
        DbAdminUser adminUser = adminUserService.findAdminUserById(adminId);
        if(adminUser == null){
            return ResultUtil.error("代理商登录过期，请重新登录");
        }
        Map map = new HashMap();
        map.put("id", adminUser.getId());
        // A first-tier agent uses its own wxAppId, and a lower tier uses its parent's only if that
        // parent has role 3. A third-tier agent under a second-tier parent therefore sends no
        // wxAppId. Any other role adds neither a tier key nor a wxAppId.
        if (adminUser.getRoleId() == 3){
            //设置第1层代理商id
            map.put("firstAgentId", adminUser.getId());
            //设置微信appid
            map.put("wxAppId", adminUser.getWxAppId());
        }else if(adminUser.getRoleId() == 4){
            //设置第2层代理商id
            map.put("secondAgentId", adminUser.getId());
            //查询上级代理商设置APPid
            DbAdminUser adminUserById = adminUserService.findAdminUserById(adminUser.getParentId());
            if(adminUserById.getRoleId() == 3){
                map.put("wxAppId", adminUserById.getWxAppId());
            }
        }else if(adminUser.getRoleId() == 5){
            //设置第3层代理商id
            map.put("thirdAgentId", adminUser.getId());
            //查询上级代理商设置APPid
            DbAdminUser adminUserById = adminUserService.findAdminUserById(adminUser.getParentId());
            if(adminUserById.getRoleId() == 3){
                map.put("wxAppId", adminUserById.getWxAppId());
            }
        }
        Map data = homeService.findReportCount(map);
        return ResultUtil.success(data);
    }

    /**
     * 按管理员统计信息
     */
    @RequestMapping("/adminUserStat")
    @ResponseBody
    public ResultUtil adminUserStat(HttpServletRequest request, @RequestParam("adminId") Integer adminId,@RequestParam("page") Integer page,@RequestParam("limit") Integer limit){
        // Pages statistics for adminId and its direct children, up to 10000 children requested.
        // Deeper levels are not included, unlike in findAdminUserList.
        if(!adminUserService.canActFor((DbAdminUser) request.getAttribute("adminUser"), adminId)){
            return ResultUtil.error("无权操作");
        }
        //查询用户信息
        DbAdminUser adminUser = adminUserService.findAdminUserById(adminId);
        if(adminUser == null){
            return ResultUtil.error("代理商登录过期，请重新登录");
        }
        Map map = new HashMap();
        List<Integer> adminUserIds = new ArrayList<>();
        adminUserIds.add(adminUser.getId());
        //根据当前用户找到它的直接子节点集合
        Map adminMap = new HashMap<>();
        adminMap.put("parentId",adminUser.getId());
        adminMap.put("curPageStarRow", 0);
        adminMap.put("limit",10000);
        List<Map> childList = adminUserService.findAdminUserListByParentId(adminMap);
        for(Map child : childList){
            adminUserIds.add((Integer) child.get("id"));
        }
        map.put("ids",adminUserIds);
        //查询统计
        map.put("curPageStartRow", (page-1) * limit);
        map.put("limit", limit);
        List<Map> list = homeService.findAdminInfoByDeviceAndOrder(map);
        int count = homeService.findAdminInfoByDeviceAndOrderByCount(map);
        return ResultUtil.success("成功",list,count);
    }



    @RequestMapping("/deviceStat")
    @ResponseBody
    public ResultUtil deviceStat(HttpServletRequest request, @RequestParam("adminId") Integer adminId,@RequestParam("page") Integer page,@RequestParam("limit") Integer limit){
        if(!adminUserService.canActFor((DbAdminUser) request.getAttribute("adminUser"), adminId)){
            return ResultUtil.error("无权操作");
        }
        //查询用户信息
        DbAdminUser adminUser = adminUserService.findAdminUserById(adminId);
        Map map = new HashMap<>();
        // Role 3, 4 or 5 selects which agent column filters the devices. Any other role adds no
        // agent key, and only paging is passed. An unknown adminId makes getRoleId throw, with no
        // catch in this handler.
        if(adminUser.getRoleId() == 3){
            //查询出当前用户下的所有设备。
            map.put("firstAgentId", adminUser.getId());
        }else if(adminUser.getRoleId()== 4){
            map.put("secondAgentId", adminUser.getId());
        }else if(adminUser.getRoleId() == 5){
            map.put("thirdAgentId", adminUser.getId());
        };
        map.put("curPageStartRow", (page-1) * limit);
        map.put("limit", limit);

        List<Map> list = homeService.findCountMoneyAndOrderByDevice(map);
        int count = homeService.findCountMoneyAndOrderByDeviceOnCount(map);
        return ResultUtil.success("成功",list,count);
    }


    /**
     * Resets adminId's password to the default. The default is hashed with the admin's current
     * name, so the result matches what addAdminUser sets for an admin with that name.
     */
    @RequestMapping(value = "/initialPassword")
    @ResponseBody
    public ResultUtil initialPassword(HttpServletRequest request, @RequestParam("adminId") Integer adminUserId) {
        try {
            if(!adminUserService.canActFor((DbAdminUser) request.getAttribute("adminUser"), adminUserId)){
                return ResultUtil.error("无权操作");
            }
            // An unknown adminId returns null here, and the next line throws. The catch logs the
            // full exception and answers with 初始化密码失败.
            DbAdminUser adminUser = adminUserService.findAdminUserById(adminUserId);
            adminUser.setId(adminUserId);
//            初始化为888888
            adminUser.setAdminPassword(MD5.MD5Pwd(adminUser.getAdminName(), "888888"));
            adminUserService.editPasswordAdminUserInit(adminUser);
            return ResultUtil.success("初始化密码成功!");
        } catch (Exception e) {
            logger.error("初始化密码错误: " + e.getMessage(), e);
            return ResultUtil.error("初始化密码失败!");
        }
    }



}
