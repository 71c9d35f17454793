/*
 * Serves the app's device endpoints: paged device and port listings, single-device lookup, price,
 * monthly-card and minimum-price settings, allocation to agents and network dots, and hex commands
 * sent to devices. Each handler first asks DbAdminUserService whether the logged-in user in the
 * request attribute "adminUser" may act for the target user or the device's agents, and returns
 * "无权操作" if not. Queries and updates pass a loosely typed Map of filter or column keys to the
 * services. Command endpoints build a hex frame, record it, then publish it on "/down/" plus the
 * device code. Exceptions become error results.
 */
package com.miratia.szcp.controller.app;

import com.miratia.szcp.entity.DbAdminUser;
import com.miratia.szcp.entity.NetworkDot;
import com.miratia.szcp.entityVo.DeviceManage;
import com.miratia.szcp.service.DbAdminUserService;
import com.miratia.szcp.service.TDeviceService;
import com.miratia.szcp.service.TDeviceStatusRecordService;
import com.miratia.szcp.service.TNetworkDotService;
import com.miratia.szcp.service.TPriceContentService;
import com.miratia.szcp.service.device.MessageService;
import com.miratia.szcp.utils.CrcTest;
import com.miratia.szcp.utils.HexUtils;
import com.miratia.szcp.utils.ResultUtil;
import com.miratia.szcp.utils.StringISNULLUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("app/device")
public class TAppDeviceController {

    private static final Logger logger = LoggerFactory.getLogger(TAppDeviceController.class);

    /**
     * Loads target users and performs the permission checks that every endpoint runs first.
     */
    @Autowired
    private DbAdminUserService dbAdminUserService;

    /**
     * Device queries and updates, including the command log written before each command is
     * published.
     */
    @Autowired
    private TDeviceService tDeviceService;

    @Autowired
    private TPriceContentService tPriceContentService;

    /**
     * Publishes command bytes to a device topic.
     */
    @Autowired
    private MessageService messageService;

    /**
     * Supplies the status history returned by findStatusRecord.
     */
    @Autowired
    private TDeviceStatusRecordService recordService;

    /**
     * Looks up a network dot during allocation so that the dot's owning admin can be
     * permission-checked.
     */
    @Autowired
    private TNetworkDotService networkDotService;


    /**
     * 查询代理商下的设备信息
     * 按用户角色(3/4/5)限定一级、二级、三级代理商
     */
    @RequestMapping("findDeviceInfoList")
    @ResponseBody
    public ResultUtil findDeviceInfo(HttpServletRequest request, @RequestParam("adminId") Integer adminId, @RequestParam("page") Integer page,
                                     @RequestParam("limit") Integer limit, @RequestParam("allocationStatus")Integer allocationStatus, String deviceCode, String networkAddress,
                                     Integer deviceStatus, Integer activateStatus, Integer dealerId) {
        // The caller's right to act for adminId is checked before that user is loaded, so passing
        // another agent's id does not widen the listing.
        try {
            if (!dbAdminUserService.canActFor((DbAdminUser) request.getAttribute("adminUser"), adminId)) {
                return ResultUtil.error("无权操作");
            }
            DbAdminUser adminUser = dbAdminUserService.findAdminUserById(adminId);
            if (Objects.isNull(adminUser)) {
                return ResultUtil.error("该用户不存在");
            }
            Map map = new HashMap();
            // Roles 3, 4 and 5 each narrow the query to one agent-level column matching the user's
            // id; any other role adds no agent key.
            if (adminUser.getRoleId() == 3) {
                map.put("firstAgentId", adminUser.getId());
            } else if (adminUser.getRoleId() == 4) {
                map.put("secondAgentId", adminUser.getId());
            } else if (adminUser.getRoleId() == 5) {
                map.put("thirdAgentId", adminUser.getId());
            }
            ResultUtil resultUtil = new ResultUtil();
            // Row offset from a 1-based page: page 3 with limit 10 gives (3 - 1) * 10 = 20.
            map.put("curPageStarRow", (page - 1) * limit);
            map.put("limit", limit);
            // The optional filters are stored even when null, so the map always carries these
            // keys.
            map.put("allocationStatus", allocationStatus);
            map.put("deviceCode", deviceCode);
            map.put("networkAddress", networkAddress);
            map.put("deviceStatus", deviceStatus);
            map.put("activateStatus", activateStatus);
            map.put("dealerId", dealerId);
            // The page rows and the total count are queried with the same map; the count goes to
            // setCount and the rows to setData.
            List<DeviceManage> deviceInfo = tDeviceService.findDeviceInfo(map);
            resultUtil.setCode(200);
            resultUtil.setMsg("查询设备信息成功");
            resultUtil.setCount(tDeviceService.findDeviceCount(map));
            resultUtil.setData(deviceInfo);
            return resultUtil;
        } catch (Exception e) {
            logger.error("查询设备信息失败: {}", e.getMessage());
            return ResultUtil.error("查询设备信息异常");
        }
    }

    /**
     * 获取设备端口及其详情
     * @return 分页返回
     */
    @RequestMapping("findDevicePortInfo")
    @ResponseBody
    public ResultUtil findDevicePortInfo(HttpServletRequest request, @RequestParam("page") Integer page, @RequestParam("limit") Integer limit, String deviceCode, Integer dealerId,Integer networkDotId) {
        // There is no adminId parameter here, so the agent filter comes straight from the
        // logged-in user rather than from a checked target user.
        try {
            Map map = new HashMap<>();
            //限定为登录用户(3/4/5)的设备
            DbAdminUser adminUser = (DbAdminUser) request.getAttribute("adminUser");
            if (adminUser.getRoleId() == 3) {
                map.put("firstAgentId", adminUser.getId());
            } else if (adminUser.getRoleId() == 4) {
                map.put("secondAgentId", adminUser.getId());
            } else if (adminUser.getRoleId() == 5) {
                map.put("thirdAgentId", adminUser.getId());
            }
            map.put("curPageStarRow", (page - 1) * limit);
            map.put("limit", limit);
            // Fixed at 1, the status deviceAllocation writes when a device is bound to a network
            // dot, so only devices allocated that way are listed.
            map.put("allocationStatus", 1);
            map.put("deviceCode", deviceCode);
            map.put("dealerId", dealerId);
            map.put("networkDotId", networkDotId);
            List<Map> deviceList = tDeviceService.findDeviceWithPort(map);
            int deviceCount = tDeviceService.findDeviceWithPortCount(map);


            // Each row holds portCount and the columns port1 to portN, and usablePortCount is
            // added to the same map in place. Example: portCount 4 with ports 0, 1, 0, 2 gives
            // usablePortCount 2.
            for (Map device : deviceList) {
                int portCount = StringISNULLUtil.mapToInteger(device.get("portCount"));
                int usableCount = 0;

                // 遍历 port1 到 port{portCount}，值为0的端口计为可用
                for (int j = 1; j <= portCount; j++) {

                    // The value is cast straight to int, so every column from port1 to the row's
                    // portCount must be present and numeric.
                    if ((int) device.get("port" + j) == 0) {
                        usableCount++;
                    }
                }
                // 添加 usablePortCount 到 device
                device.put("usablePortCount", usableCount);
            }
            ResultUtil resultUtil = new ResultUtil();
            resultUtil.setCode(200);
            resultUtil.setMsg("查询设备信息成功");
            resultUtil.setCount(deviceCount);
            resultUtil.setData(deviceList);
            return resultUtil;
        } catch (Exception e) {
            logger.error("查询设备信息失败: " + e.getMessage(), e);
            return ResultUtil.error("查询设备信息异常");
        }
    }


    @RequestMapping("findDeviceInfoById")
    @ResponseBody
    public ResultUtil findDeviceInfoById(HttpServletRequest request, @RequestParam("deviceId") Integer id) {
        // The device is loaded first, and permission is checked against its agents before anything
        // is returned.
        try {
            Map deviceInfoById = tDeviceService.findDeviceInfoById(id);
            if (!canActForDevice(request, deviceInfoById)) {
                return ResultUtil.error("无权操作");
            }
            // A 10-port device gets the same query run again and wrapped by ResultUtil.success.
            // Any other port count gets findDeviceAllById's result, with code 200 set by hand.
            if (StringISNULLUtil.mapToInteger(deviceInfoById.get("portCount")) == 10) {
                return ResultUtil.success(tDeviceService.findDeviceInfoById(id));
            } else {
                ResultUtil resultUtil = new ResultUtil();
                resultUtil.setData(tDeviceService.findDeviceAllById(id));
                resultUtil.setCode(200);
                resultUtil.setMsg("查询设备信息成功");
                return resultUtil;
            }
        } catch (Exception e) {
            logger.error("查询设备信息失败: {}", e.getMessage());
            return ResultUtil.error("查询设备信息失败");
        }
    }

    /**
     * 添加设备收费方案
     * devicePriceType 0、2 对应计费模式0，1 对应计费模式1，3 对应计费模式2
     */

    @RequestMapping("addDevicePrice")
    @ResponseBody
    public ResultUtil addDevicePrice(HttpServletRequest request, @RequestParam("devicePriceId") Integer devicePriceId, @RequestParam("deviceCode") String deviceCode, @RequestParam("devicePriceType") Integer devicePriceType, Integer isElectricityCharge) {
        try {
            // Permission is checked against the device found by its code before anything is
            // written.
            if (!canActForDevice(request, tDeviceService.findDeviceInfoByDeviceCode(deviceCode))) {
                return ResultUtil.error("无权操作");
            }
            Map map = new HashMap();
            // A missing price id is stored as 0 rather than null.
            if (Objects.isNull(devicePriceId)) {
                devicePriceId = 0;
            }
            map.put("deviceCode", deviceCode);
            map.put("devicePriceId", devicePriceId);
            map.put("isElectricityCharge", isElectricityCharge);
            // A devicePriceType outside 0 to 3 puts no deviceChargePattern key, so only the price
            // id and the electricity flag are passed to the update.
            if (devicePriceType == 0 || devicePriceType == 2) {
                map.put("deviceChargePattern", 0);
            } else if (devicePriceType == 1) {
                map.put("deviceChargePattern", 1);
            } else if (devicePriceType == 3) {
                map.put("deviceChargePattern", 2);
            }
            int i = tDeviceService.updateDeviceByDeviceCode(map);
            // The outcome depends on the update's row count: 0 rows gives the error message.
            if (i > 0) {
                return ResultUtil.success("设置收费方案成功");
            }
            return ResultUtil.error("设置收费方案失败");
        } catch (Exception e) {
            logger.error("添加收费方案失败：" + e.getMessage());
            return ResultUtil.error("系统异常");
        }
    }
    /**
     * 单个端口开启
     * 设备编号  端口  命令  开启时长  类型
     */

    @RequestMapping("openOnePort")
    @ResponseBody
    public ResultUtil openOnePort(HttpServletRequest request, @RequestParam("deviceCode") String deviceCode, @RequestParam("port") Integer port, @RequestParam("command") String command, @RequestParam("time") Integer time, @RequestParam("type") String type) {
        try {
            // The device code and command must be non-blank and the port and time present before
            // the device is even looked up.
            if (StringUtils.isBlank(deviceCode) || StringUtils.isBlank(command) || Objects.isNull(time) || Objects.isNull(port)) {
                return ResultUtil.error("参数错误!");
            }
            if (!canActForDevice(request, tDeviceService.findDeviceInfoByDeviceCode(deviceCode))) {
                return ResultUtil.error("无权操作");
            }
            // Port and time become fixed-width lowercase hex: port 3 gives "03" and time 120 gives
            // "0078". Values above 255 or 65535 produce longer strings and change the frame
            // length.
            String ports = String.format("%02x", port);
            String duration = String.format("%04x", time);
            //2A0A + 命令  + port  + type  +  开启时常(启动)
            String head = "2A0A" + command + ports + type + duration;
            //将转后的命令转换成16进制字节数组
            byte[] bytes = HexUtils.hexStringToBytes(head);
            //crc校验算法
            String crc = CrcTest.getCRC(bytes);
            //计算出来的crc需要高低位转换
            System.out.println("CRC:" + crc);
            // The CRC is computed only over the bytes of head, and its byte order is swapped
            // before it and the terminator are appended.
            String crcs = HexUtils.HighAndLowSwap(crc);
            //2A0A + 命令  + port  + type  +  开启时常(启动时间)  高低位交换后的CRC校验   + 23结束符
            String cmd = head + crcs + "23";
            System.out.println("单个端口发送指令:" + cmd);
            // The frame is logged with type 1 and a readable remark before publishing, so the
            // record already exists if sending then throws.
            Map map = new HashMap();
            map.put("deviceCode", deviceCode);
            map.put("type", 1);
            map.put("commandContent", cmd);
            map.put("commandRemarks", "启动" + port + "端口");
            tDeviceService.addDeviceCommandDetails(map);
            //下发主题 /down/ + 当前设备编号
            messageService.sendMqttMessage("/down/" + deviceCode, 1, HexUtils.hexStringToBytes(cmd));
            return ResultUtil.success("执行成功!");
        } catch (Exception e) {
            logger.error("执行错误: " + e.getMessage());
            return ResultUtil.error("执行失败!");
        }
    }

    /**
     * 关闭单个端口
     * 设备编号  端口  命令
     */

    @RequestMapping("closePort")
    @ResponseBody
    public ResultUtil closePort(HttpServletRequest request, @RequestParam("deviceCode") String deviceCode, @RequestParam("port") Integer port, @RequestParam("command") String command) {
        try {
            if (StringUtils.isBlank(deviceCode) || Objects.isNull(port)) {
                return ResultUtil.error("参数错误!");
            }
            if (!canActForDevice(request, tDeviceService.findDeviceInfoByDeviceCode(deviceCode))) {
                return ResultUtil.error("无权操作");
            }
            // Example: port 12 gives "0c", so head is "2A07" + command + "0c"; the command text is
            // concatenated unchanged.
            String ports = String.format("%02x", port);
            //2A07 + 指令 + 关闭端口(关闭)
            String head = "2A07" + command + ports;
            //将转后的命令转换成16进制字节数组
            byte[] bytes = HexUtils.hexStringToBytes(head);
            //crc校验算法
            String crc = CrcTest.getCRC(bytes);
            //计算出来的crc需要高低位转换
            System.out.println("CRC:" + crc);
            // The same CRC and swap steps as openOnePort, applied to this shorter head.
            String crcs = HexUtils.HighAndLowSwap(crc);
            //2A07 + 指令 + 关闭端口(关闭) + 高低位交换后的CRC校验   + 23结束符
            String cmd = head + crcs + "23";
            System.out.println("关闭单个端口指令:" + cmd);
            // Logged like openOnePort, with a remark naming the port being closed.
            Map map = new HashMap();
            map.put("deviceCode", deviceCode);
            map.put("type", 1);
            map.put("commandContent", cmd);
            map.put("commandRemarks", "关闭" + port + "端口");
            tDeviceService.addDeviceCommandDetails(map);
            //下发主题 /down/ + 当前设备编号
            messageService.sendMqttMessage("/down/" + deviceCode, 1, HexUtils.hexStringToBytes(cmd));
            return ResultUtil.success("执行成功!");
        } catch (Exception e) {
            logger.error("执行错误: " + e.getMessage());
            return ResultUtil.error("执行失败!");
        }
    }

    /**
     * 重启设备
     * 设备编号  命令
     */


    @RequestMapping("restartDevice")
    @ResponseBody
    public ResultUtil restartDevice(HttpServletRequest request, @RequestParam("deviceCode") String deviceCode, @RequestParam("command") String command) {
        try {
            if (StringUtils.isBlank(deviceCode) || Objects.isNull(command)) {
                return ResultUtil.error("参数错误!");
            }
            if (!canActForDevice(request, tDeviceService.findDeviceInfoByDeviceCode(deviceCode))) {
                return ResultUtil.error("无权操作");
            }
            //2A06 +  指令
            String head = "2A06" + command;
            //将转后的命令转换成16进制字节数组
            byte[] bytes = HexUtils.hexStringToBytes(head);
            //crc校验算法
            String crc = CrcTest.getCRC(bytes);
            //计算出来的crc需要高低位转换
            System.out.println("CRC:" + crc);
            // Here the CRC covers only "2A06" and the command bytes.
            String crcs = HexUtils.HighAndLowSwap(crc);
            //2A06 + 指令 + 高低位交换后的CRC校验   + 23结束符
            String cmd = head + crcs + "23";
            System.out.println("重启设备指令:" + cmd);
            // Logged with the device code in the remark, then published on the device's own down
            // topic.
            Map map = new HashMap();
            map.put("deviceCode", deviceCode);
            map.put("type", 1);
            map.put("commandContent", cmd);
            map.put("commandRemarks", "重启设备:" + deviceCode);
            tDeviceService.addDeviceCommandDetails(map);
            //下发主题 /down/ + 当前设备编号
            messageService.sendMqttMessage("/down/" + deviceCode, 1, HexUtils.hexStringToBytes(cmd));
            return ResultUtil.success("执行成功!");
        } catch (Exception e) {
            logger.error("执行错误: " + e.getMessage());
            return ResultUtil.error("执行失败!");
        }
    }


    /**
     * 查看设备在线信息
     */
    @RequestMapping("findStatusRecord")
    @ResponseBody
    public ResultUtil findStatusRecord(HttpServletRequest request, String deviceCode) {
        try{
            // The device is found by its code and checked before its history is read.
            if (!canActForDevice(request, tDeviceService.findDeviceInfoByDeviceCode(deviceCode))) {
                return ResultUtil.error("无权操作");
            }
            List list = recordService.findByDeviceCode(deviceCode);
            // list.size() is used as the count, so the whole history is returned unpaged.
            return ResultUtil.success("查询成功",list,list.size());
        }catch (Exception e){
            return ResultUtil.error("系统异常");
        }
    }

    /**
     * 分配设备：绑定网点并按代理商层级写入各级代理商Id
     */
    @RequestMapping("deviceAllocation")
    @ResponseBody
    public ResultUtil deviceAllocation(HttpServletRequest request, Integer deviceId, Integer networkDotId, Integer dealerId) {
        try {
            //登录用户须能代理该设备的代理商、分配到的代理商和网点
            NetworkDot networkDot = networkDotId == null ? null : networkDotService.findNetworkDotInfoById(networkDotId);
            // All checks must pass: the caller may act for the device's current agents, for the
            // target dealer, and, when a dot was found, for that dot's admin.
            if (!canActForDevice(request, tDeviceService.findDeviceInfoById(deviceId))
                    || !dbAdminUserService.canActFor((DbAdminUser) request.getAttribute("adminUser"), dealerId)
                    || networkDot != null && !dbAdminUserService.canActFor((DbAdminUser) request.getAttribute("adminUser"), networkDot.getAdminId())) {
                return ResultUtil.error("无权操作");
            }
            Map map = new HashMap();
            map.put("id", deviceId);
            // Without a dot the device gets allocationStatus 3; with one it gets the dot id and
            // status 1.
            if (Objects.isNull(networkDotId)) {
                map.put("allocationStatus", 3);
            } else {
                map.put("networkDotId", networkDotId);
                map.put("allocationStatus", 1);
            }
            // Agent columns are filled by walking up from the dealer. Example: dealer 30 with role
            // 5, parent 20 with role 4 and grandparent 10 with role 3 give third 30, second 20 and
            // first 10. A parent with an unexpected role stops the filling at that level.
            DbAdminUser adminUserById = dbAdminUserService.findAdminUserById(dealerId);
            if (adminUserById.getRoleId() == 5) {
                map.put("thirdAgentId", dealerId);
                DbAdminUser adminParent = dbAdminUserService.findAdminUserById(adminUserById.getParentId());
                if (adminParent.getRoleId() == 4) {
                    map.put("secondAgentId", adminParent.getId());
                    DbAdminUser adminGrandparent = dbAdminUserService.findAdminUserById(adminParent.getParentId());
                    if (adminGrandparent.getRoleId() == 3) {
                        map.put("firstAgentId", adminGrandparent.getId());
                    }
                }
            } else if (adminUserById.getRoleId() == 4) {
                map.put("secondAgentId", dealerId);
                DbAdminUser adminParent = dbAdminUserService.findAdminUserById(adminUserById.getParentId());
                if (adminParent.getRoleId() == 3) {
                    map.put("firstAgentId", adminParent.getId());
                }
            } else if (adminUserById.getRoleId() == 3) {
                map.put("firstAgentId", dealerId);
            }
            // Only the keys placed above are passed to updateDevice.
            tDeviceService.updateDevice(map);
            return ResultUtil.success("分配设备成功");
        } catch (Exception e) {
            logger.error("设备分配失败，原因：" + e.getMessage(), e);
            return ResultUtil.error("设备分配失败");
        }
    }

    /**
     * 设置设备是否包月
     *
     * @param deviceCode  设备编号
     * @param hasMonthCard 是否包月
     */
    @RequestMapping("updateHasMonthCard")
    @ResponseBody
    public ResultUtil updateHasMonthCard(HttpServletRequest request, String deviceCode, Integer hasMonthCard) {
        try {
            if (!canActForDevice(request, tDeviceService.findDeviceInfoByDeviceCode(deviceCode))) {
                return ResultUtil.error("无权操作");
            }
            // Any hasMonthCard other than 1 is reported as closing, while the raw value is stored.
            String operation = hasMonthCard == 1 ? "开启" : "关闭";
            Map map = new HashMap();
            map.put("hasMonthCard", hasMonthCard);
            // The service takes a list of codes, so the single code is wrapped in a one-element
            // list.
            map.put("deviceCodes", Arrays.asList(deviceCode));
            int i = tDeviceService.updateDeviceHasMonthCard(map);
            if(i > 0) {
                return ResultUtil.success(String.format("%s包月成功", operation));

            } else {
                return ResultUtil.error(String.format("%s包月失败", operation));

            }
        } catch (Exception e) {
            logger.error("设置是否包月失败：" + e.getMessage(), e);
            return ResultUtil.error("系统异常");
        }

    }
    /**
     * 设置充电最低价格
     */
    @RequestMapping("updateMinimumPrice")
    @ResponseBody
    public ResultUtil updateMinimumPrice(HttpServletRequest request, String deviceCode, Double minimumPrice) {
        try{
            if (!canActForDevice(request, tDeviceService.findDeviceInfoByDeviceCode(deviceCode))) {
                return ResultUtil.error("无权操作");
            }
            Map map = new HashMap();
            map.put("minimumPrice", minimumPrice);
            // Uses the same one-element code list as updateHasMonthCard, and passes minimumPrice
            // to the service as given.
            map.put("deviceCodes", Arrays.asList(deviceCode));
            int i = tDeviceService.updateDeviceMinimumPrice(map);
            if(i > 0) {
                return ResultUtil.success("设置充电最低价格成功");

            } else {
                return ResultUtil.error("设置充电最低价格失败");
            }
        }catch (Exception e){
            logger.error("设置充电最低价格失败：" + e.getMessage(), e);
            return ResultUtil.error("系统异常");
        }
    }

    /**
     * 登录用户能否代理该设备的代理商(无代理商或无此设备: 仅平台)
     */
    private boolean canActForDevice(HttpServletRequest request, Map device) {
        // Passes the logged-in user from the request attribute together with the device map,
        // exactly as the lookup returned it; there is no null check here.
        return dbAdminUserService.canActForAgentsOf((DbAdminUser) request.getAttribute("adminUser"), device);
    }
}
