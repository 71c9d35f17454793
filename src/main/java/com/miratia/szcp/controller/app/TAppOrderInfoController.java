/*
 * Admin-facing order endpoints: a paged order listing, soft deletion, ending an order by sending a
 * close-port frame to its device, refunding, and fetching one order. Each handler reads the
 * "adminUser" request attribute and asks the admin user service whether that caller may act for
 * the target admin or for the agents on the order before changing or returning data. Orders are
 * handled as raw maps whose fields are converted with StringISNULLUtil. The refund reverses the
 * profit credited to each agent level and to the account with id 2 inside one transaction.
 */
package com.miratia.szcp.controller.app;

import com.miratia.szcp.entity.DbAdminUser;
import com.miratia.szcp.service.DbAdminUserService;
import com.miratia.szcp.service.TDeviceService;
import com.miratia.szcp.service.TOrderInfoService;
import com.miratia.szcp.service.device.MessageService;
import com.miratia.szcp.utils.CrcTest;
import com.miratia.szcp.utils.HexUtils;
import com.miratia.szcp.utils.ResultUtil;
import com.miratia.szcp.utils.StringISNULLUtil;

import java.util.HashMap;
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

@RequestMapping("app/orderInfo")
@Controller
public class TAppOrderInfoController {

    public static final Logger logger= LoggerFactory.getLogger(TAppOrderInfoController.class);

    @Autowired
    private TOrderInfoService tOrderInfoService;

    @Autowired
    private DbAdminUserService adminUserService;

    @Autowired
    private TDeviceService tDeviceService;

    @Autowired
    private MessageService messageService;


    /**
     * 查询订单数据列表信息
     */
    @RequestMapping("findOrderInfo")
    @ResponseBody
    public ResultUtil findOrderInfo(@RequestParam("adminId") Integer adminId, @RequestParam("page") Integer page, @RequestParam("limit") Integer limit,@RequestParam("orderType") Integer orderType,String orderCode, String deviceCode,Integer orderStatus,String cardNo, HttpServletRequest request) {
        // The permission check runs before the try block, so a rejected caller gets the permission
        // message rather than the generic error.
        DbAdminUser adminUser = (DbAdminUser) request.getAttribute("adminUser");
        if (!adminUserService.canActFor(adminUser, adminId)) {
            return ResultUtil.error("无权操作");
        }
        try {
            DbAdminUser adminUserById = adminUserService.findAdminUserById(adminId);
            if (Objects.isNull(adminUserById)){
                return ResultUtil.error("用户不存在");
            }
            Map map=new HashMap();
            // Role ids 3, 4 and 5 restrict the query to orders where this admin is the first,
            // second or third agent, and they add isDraw 0. Any other role adds no agent filter.
            if (adminUserById.getRoleId() == 3) {
                map.put("firstAgentId", adminUserById.getId());
                map.put("isDraw",0);
            }else if (adminUserById.getRoleId() == 4) {
                map.put("secondAgentId", adminUserById.getId());
                map.put("isDraw",0);
            }else if (adminUserById.getRoleId() == 5){
                map.put("thirdAgentId", adminUserById.getId());
                map.put("isDraw",0);
            }

            // Converts the 1-based page into a row offset, so page 3 with limit 10 gives 20. A
            // null page or limit throws inside the try and yields the system error.
            map.put("curPageStarRow", (page - 1) * limit);
            map.put("limit", limit);
            map.put("orderCode", orderCode);
            map.put("deviceCode", deviceCode);
            map.put("orderStatus", orderStatus);
            map.put("orderType", orderType);
            map.put("cardNo",cardNo);
            // The page of data and the count are both built from the same filter map.
            ResultUtil resultUtil=new ResultUtil();
            resultUtil.setData(tOrderInfoService.findOrderInfo(map));
            resultUtil.setCount(tOrderInfoService.findOrderInfoCount(map));
            resultUtil.setMsg("查询订单数据列表成功");
            resultUtil.setCode(200);
            return resultUtil;
        }catch (Exception e){
            logger.error("查询订单列表数据失败",e.getMessage());
            return ResultUtil.error("系统异常");
        }
    }

    /**
     * 删除订单
     */
    @RequestMapping("deleteOrder")
    @ResponseBody
    public ResultUtil deleteOrder(String orderCode, HttpServletRequest request){
        // When no order matches the code the ownership check is skipped, and the outcome then
        // depends on the row count that deleteOrder reports.
        DbAdminUser adminUser = (DbAdminUser) request.getAttribute("adminUser");
        try {
            Map orderInfo = tOrderInfoService.findOrderInfoByOrderCode(orderCode);
            if (orderInfo != null && !adminUserService.canActForAgentsOf(adminUser, orderInfo)) {
                return ResultUtil.error("无权操作");
            }
            // This is a soft delete that sets isDelete to 1, and success requires at least one
            // affected row.
            Map map=new HashMap();
            map.put("orderCode",orderCode);
            map.put("isDelete",1);
            int i = tOrderInfoService.deleteOrder(map);
            if (i>0){
                return ResultUtil.success("删除订单成功");
            }
            return ResultUtil.error("删除订单失败");
        }catch (Exception e){
            logger.error("删除订单失败");
            return ResultUtil.error("系统异常");
        }
    }


    /**
     * 结束订单
     */
    @RequestMapping("updateOrderStatus")
    @ResponseBody
    @Transactional
    public ResultUtil updateOrderStatus(Integer id, HttpServletRequest request){
        // Does not change the order's status itself. It only builds, records and sends a close
        // command for the port held by the order, on that order's device.
        DbAdminUser adminUser = (DbAdminUser) request.getAttribute("adminUser");
        try {
            //根据订单id查询订单信息
            Map orderInfoById = tOrderInfoService.findOrderInfoById(id);
            if (!adminUserService.canActForAgentsOf(adminUser, orderInfoById)) {
                return ResultUtil.error("无权操作");
            }
            //根据设备id查询设备信息
            Map device = tDeviceService.findDeviceInfoById(StringISNULLUtil.mapToInteger(orderInfoById.get("deviceId")));
            Integer port = StringISNULLUtil.mapToInteger(orderInfoById.get("devicePort"));
            // Writes the port as two lowercase hex digits, so port 3 gives "03" and port 12 gives
            // "0c"; a port above 255 would widen the field.
            String ports = String.format("%02x", port);
            //组装数据帧
            String head="2A07AF"+ports;
            byte[] bytes = HexUtils.hexStringToBytes(head);
            String crc = CrcTest.getCRC(bytes);
            System.out.println("CRC:"+crc);
            // The CRC string goes through HexUtils.HighAndLowSwap before it is appended, so its
            // byte order in the frame is whatever that helper produces.
            String crcs = HexUtils.HighAndLowSwap(crc);
            String cmd=head+crcs+"23";
            System.out.println("关闭单个端口指令:"+cmd);
            //记录指令
            Map map=new HashMap();
            map.put("deviceCode",StringISNULLUtil.mapToString(device.get("deviceCode")));
            map.put("type",1);
            map.put("commandContent",cmd);
            map.put("commandRemarks","关闭"+port+"端口");
            // The command is stored in the device's command history before it is published to the
            // "/down/" topic for that device code. Because the catch neither rethrows nor marks
            // rollback, the stored record stays even if publishing throws.
            tDeviceService.addDeviceCommandDetails(map);
            //下发指令
            messageService.sendMqttMessage("/down/"+StringISNULLUtil.mapToString(device.get("deviceCode")),1, HexUtils.hexStringToBytes(cmd));
            return ResultUtil.success("发送结束订单指令");
        }catch (Exception e){
            logger.error("更新订单状态失败",e.getMessage());
            return ResultUtil.error("更新订单状态失败");
        }
    }

    /**
     * 微信端退款
     */
    @RequestMapping("updateOrder")
    @ResponseBody
    @Transactional
    public ResultUtil updateOrder(@RequestParam("orderCode") String orderCode, @RequestParam("wxOpenId") String wxOpenId, HttpServletRequest request){
        // Refunds in two stages. It first moves the order to status 7, then subtracts each
        // recorded profit share from the balance and total of the device's agents and of the
        // account with id 2. Any exception marks the current transaction rollback-only, so the
        // status change and every balance already written are undone together.
        DbAdminUser adminUser = (DbAdminUser) request.getAttribute("adminUser");
        try {
            Map orderInfo = tOrderInfoService.findOrderInfoByOrderCode(orderCode);
            if (orderInfo != null && !adminUserService.canActForAgentsOf(adminUser, orderInfo)) {
                return ResultUtil.error("无权操作");
            }
            Map map=new HashMap();
            map.put("orderCode",orderCode);
            map.put("wxOpenId",wxOpenId);
            map.put("orderStatus",7);
            //修改订单状态（已退款的订单不再改，也不再退）
            if (tOrderInfoService.deleteOrder(map) == 0) {
                // A zero row count ends the call before any balance is touched, so a repeated
                // refund does not debit the agents a second time.
                return ResultUtil.error("订单不存在或已退款");
            }
            //判断是账户订单还是卡订单
            if (StringISNULLUtil.mapToInteger(orderInfo.get("orderType")) == 0){
                // Order type 0 goes through the card update path with the order's card number, and
                // every other type goes through the account update path.
                map.put("cardNo",orderInfo.get("cardNo"));
                tOrderInfoService.updateOrderCard(map);
            }else {
                tOrderInfoService.updateOrder(map);
            }

            // The agents are taken from the device's current record, while the amounts come from
            // the order's per-level profit fields.
            Map deviceInfoByDeviceCode = tDeviceService.findDeviceInfoByDeviceCode(StringISNULLUtil.mapToString(orderInfo.get("deviceCode")));
            //判断三级，二级，一级是否不为空
            Integer thirdAgentId = StringISNULLUtil.mapToInteger(deviceInfoByDeviceCode.get("thirdAgentId"));
            Integer secondAgentId = StringISNULLUtil.mapToInteger(deviceInfoByDeviceCode.get("secondAgentId"));
            Integer firstAgentId = StringISNULLUtil.mapToInteger(deviceInfoByDeviceCode.get("firstAgentId"));
            // Each level is debited only when the device names an agent at that level. The admin
            // is loaded, the same profit is subtracted from both balance and total, and the record
            // is written back.
            if (!Objects.isNull(thirdAgentId)){
                DbAdminUser adminUserById = adminUserService.findAdminUserById(thirdAgentId);
                adminUserById.setBalanceAmount(adminUserById.getBalanceAmount().subtract(StringISNULLUtil.mapToBigDecimal(orderInfo.get("thirdAgentProfit"))));
                adminUserById.setTotalAmount(adminUserById.getTotalAmount().subtract(StringISNULLUtil.mapToBigDecimal(orderInfo.get("thirdAgentProfit"))));
                adminUserService.updateAdminUser(adminUserById);
            }
            if (!Objects.isNull(secondAgentId)){
                DbAdminUser adminUserById = adminUserService.findAdminUserById(secondAgentId);
                adminUserById.setBalanceAmount(adminUserById.getBalanceAmount().subtract(StringISNULLUtil.mapToBigDecimal(orderInfo.get("secondAgentProfit"))));
                adminUserById.setTotalAmount(adminUserById.getTotalAmount().subtract(StringISNULLUtil.mapToBigDecimal(orderInfo.get("secondAgentProfit"))));
                adminUserService.updateAdminUser(adminUserById);
            }
            if (!Objects.isNull(firstAgentId)){
                DbAdminUser adminUserById = adminUserService.findAdminUserById(firstAgentId);
                adminUserById.setBalanceAmount(adminUserById.getBalanceAmount().subtract(StringISNULLUtil.mapToBigDecimal(orderInfo.get("firstAgentProfit"))));
                adminUserById.setTotalAmount(adminUserById.getTotalAmount().subtract(StringISNULLUtil.mapToBigDecimal(orderInfo.get("firstAgentProfit"))));
                adminUserService.updateAdminUser(adminUserById);
            }

            //进行总后台减金额
            DbAdminUser adminUserById = adminUserService.findAdminUserById(2);
            // The account with id 2 is debited adminProfit every time, after the agent levels.
            adminUserById.setBalanceAmount(adminUserById.getBalanceAmount().subtract(StringISNULLUtil.mapToBigDecimal(orderInfo.get("adminProfit"))));
            adminUserById.setTotalAmount(adminUserById.getTotalAmount().subtract(StringISNULLUtil.mapToBigDecimal(orderInfo.get("adminProfit"))));
            adminUserService.updateAdminUser(adminUserById);
            return ResultUtil.success("退款成功");
        }catch (Exception e){
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return ResultUtil.error("系统异常");
        }
    }


    /**
     * 根据订单id查询订单详情
     */
    @RequestMapping("findOrderInfoById")
    @ResponseBody
    public ResultUtil findOrderInfoById(@RequestParam("orderId") Integer id, HttpServletRequest request){
        DbAdminUser adminUser = (DbAdminUser) request.getAttribute("adminUser");
        try {
            // When no order has this id the check is skipped, and a success carrying null data is
            // returned.
            Map orderInfo = tOrderInfoService.findOrderInfoById(id);
            if (orderInfo != null && !adminUserService.canActForAgentsOf(adminUser, orderInfo)) {
                return ResultUtil.error("无权操作");
            }
            ResultUtil resultUtil=new ResultUtil();
            resultUtil.setData(orderInfo);
            resultUtil.setMsg("查询订单信息成功");
            resultUtil.setCode(200);
            return resultUtil;
        }catch (Exception e){
            logger.error("查询订单详情失败",e.getMessage());
            return ResultUtil.error("查询订单详情失败");
        }
    }
}
