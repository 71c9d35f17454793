/*
 * Serves the admin console's device endpoints under "sys/device". These cover paged device and SIM
 * queries scoped by the caller's agent role, edits to devices and device types, and allocation of
 * devices to network dots and agent chains. They also cover price and option flags, Excel import
 * with a template download, generation of new device codes with MQTT settings, and voice commands
 * pushed to devices. Most handlers copy request parameters into a raw Map, pass it to an injected
 * service, wrap the outcome in ResultUtil, and turn caught exceptions into an error result.
 * Role-scoped handlers read the logged-in admin from the request attribute "adminUser", with roles
 * 3, 4 and 5 mapped to firstAgentId, secondAgentId and thirdAgentId. Code generation keeps a
 * running sequence in the global config entry DAY_NUMBER, read at the start and rewritten at the
 * end of each request that finds its device type.
 */
package com.miratia.szcp.controller;

import com.alibaba.druid.support.json.JSONUtils;
import com.alibaba.fastjson.JSONObject;
import com.miratia.szcp.config.jwt.JwtIgnore;
import com.miratia.szcp.entity.DbAdminUser;
import com.miratia.szcp.entity.Device;
import com.miratia.szcp.entity.DeviceType;
import com.miratia.szcp.entity.NetworkDot;
import com.miratia.szcp.entityVo.DeviceManage;
import com.miratia.szcp.service.DbAdminUserService;
import com.miratia.szcp.service.SharingConfigService;
import com.miratia.szcp.service.TDeviceService;
import com.miratia.szcp.service.TDeviceStatusRecordService;
import com.miratia.szcp.service.TNetworkDotService;
import com.miratia.szcp.service.TPriceContentService;
import com.miratia.szcp.service.device.MessageService;
import com.miratia.szcp.utils.CrcTest;
import com.miratia.szcp.utils.DateUtil;
import com.miratia.szcp.utils.ExcelPOIUtil;
import com.miratia.szcp.utils.HexUtils;
import com.miratia.szcp.utils.ResultUtil;
import com.miratia.szcp.utils.SendRequest;
import com.miratia.szcp.utils.StringISNULLUtil;
import com.miratia.szcp.websocket.WebSocketServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * 设备管理
 */

@Controller
@RequestMapping("sys/device")
public class TDeviceController {

    private static final Logger logger = LoggerFactory.getLogger(TDeviceController.class);

    /**
     * Main data service for devices, device types, SIM cards and prices in this controller, mostly
     * called with a parameter Map whose keys must match what its queries expect.
     */
    @Autowired
    private TDeviceService tDeviceService;

    /**
     * Resolves admin users by id or phone and lists children by parentId. It is used to build
     * agent chains on allocation, the dealer tree in findDealerList, and the dealer link on
     * imported rows.
     */
    @Autowired
    private DbAdminUserService dbAdminUserService;

    /**
     * Holds global config entries; here only DAY_NUMBER, the device-code sequence counter read and
     * rewritten by downLoadDeviceCodes.
     */
    @Autowired
    private SharingConfigService sharingConfigService;

    @Autowired
    private TPriceContentService tPriceContentService;

    /**
     * Looked up only in batchUpdateNetworkDot, to copy the target dot's hasMonthCard flag onto the
     * devices being allocated.
     */
    @Autowired
    private TNetworkDotService networkDotService;

    /**
     * Source of the per-device status change history returned by findStatusRecord.
     */
    @Autowired
    private TDeviceStatusRecordService recordService;

    /**
     * Publishes raw command bytes to the topic "/down/<deviceCode>" in the two voice command
     * handlers.
     */
    @Autowired
    public MessageService messageService;

    @Value("${pathDir}")
    private String pathDir;
    /**
     * EMQX API endpoint and credentials used by updateDeviceStatus. The JSON reply is expected to
     * carry a "data" list whose entries hold "client_id" values equal to device codes.
     */
    @Value("${emqx.api-url}")
    private String emqxUrl;
    @Value("${emqx.username}")
    private String emqxUsername;
    @Value("${emqx.password}")
    private String emqxPassword;
    /**
     * Broker address and port copied unchanged into every generated code's row in
     * downLoadDeviceCodes; the port stays a String as read from config.
     */
    @Value("${mqtt.device-address}")
    private String deviceBrokerAddress;
    @Value("${mqtt.device-port}")
    private String deviceBrokerPort;

    /**
     * 查询设备信息
     *
     * @param request
     */
    @RequestMapping("findDeviceInfoList")
    @ResponseBody
    public ResultUtil findDeviceInfo(HttpServletRequest request,
            @RequestParam("page") Integer page,
            @RequestParam("limit") Integer limit,
            @RequestParam("allocationStatus") Integer allocationStatus,
            String deviceCode,
            String networkName,
            String networkAddress,
            Integer deviceStatus,
            Integer activateStatus,
            Integer dealerId,
            Integer deviceChargePattern) {
        try {
            // The admin is put on the request before this handler runs. If the attribute is
            // absent, getRoleId throws and the catch below turns that into the error result.
            DbAdminUser adminUser = (DbAdminUser) request.getAttribute("adminUser");
            Map map = new HashMap();
            // Role 3, 4 or 5 adds the admin's own id under firstAgentId, secondAgentId or
            // thirdAgentId for the query to filter on. Any other role adds no agent key, so only
            // the remaining filters apply.
            if (adminUser.getRoleId() == 3) {
                map.put("firstAgentId", adminUser.getId());
            } else if (adminUser.getRoleId() == 4) {
                map.put("secondAgentId", adminUser.getId());
            } else if (adminUser.getRoleId() == 5) {
                map.put("thirdAgentId", adminUser.getId());
            }
            ResultUtil resultUtil = new ResultUtil();
            // page is 1-based and turned into a row offset: page 3 with limit 20 gives (3 - 1) *
            // 20 = 40, so rows 41 to 60 are asked for.
            map.put("curPageStarRow", (page - 1) * limit);
            map.put("limit", limit);
            map.put("allocationStatus", allocationStatus);
            map.put("deviceCode", deviceCode);
            map.put("networkName", networkName);
            map.put("networkAddress", networkAddress);
            map.put("deviceStatus", deviceStatus);
            map.put("activateStatus", activateStatus);
            map.put("dealerId", dealerId);
            map.put("deviceChargePattern", deviceChargePattern);
            List<DeviceManage> deviceInfo = tDeviceService.findDeviceInfo(map);
            resultUtil.setCode(200);
            resultUtil.setMsg("查询设备信息成功");
            // The total comes from the same map as the list, so both see the same filters and role
            // scope.
            int deviceCount = tDeviceService.findDeviceCount(map);
            resultUtil.setCount(deviceCount);
            resultUtil.setData(deviceInfo);
            return resultUtil;
        } catch (Exception e) {
            logger.error("查询设备信息失败", e.getMessage());
            return ResultUtil.error("查询设备信息异常");
        }

    }

    /**
     * 根据设备id查询设备的信息
     *
     * @param id 设备id
     * @return
     */
    @RequestMapping("findDeviceInfoById")
    @ResponseBody
    public ResultUtil findDeviceInfoById(@RequestParam("deviceId") Integer id) {
        try {
            Map deviceInfoById = tDeviceService.findDeviceInfoById(id);
            // The first lookup only decides the response shape. When its portCount reads as 10,
            // the same query runs again and is returned via ResultUtil.success; any other count
            // returns findDeviceAllById instead, wrapped with code 200. A null map from the first
            // lookup throws and ends in the error result.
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
            logger.error("查询设备信息失败", e.getMessage());
            return ResultUtil.error("查询设备信息失败");
        }
    }

    /**
     * 删除设备
     *
     * @param id
     * @return
     */
    @RequestMapping("deleteDevice")
    @ResponseBody
    public ResultUtil deleteDeviceInfo(Integer id) {
        try {
            ResultUtil resultUtil = new ResultUtil();
            Map map = new HashMap();
            // Soft delete: the row is flagged isDelete = 1 through deleteDevice rather than
            // removed. The success message is sent whatever the service returns, and its value
            // goes back as data.
            map.put("id", id);
            map.put("isDelete", 1);
            resultUtil.setMsg("删除设备成功");
            resultUtil.setCode(200);
            resultUtil.setData(tDeviceService.deleteDevice(map));
            return resultUtil;
        } catch (Exception e) {
            logger.error("删除设备失败", e.getMessage());
            return ResultUtil.error("删除设备失败");
        }
    }

    /**
     * 添加设备
     *
     * @param device
     * @return
     */
    @RequestMapping("addDevice")
    @ResponseBody
    public ResultUtil addDevice(Device device) {
        try {
            Map map = new HashMap();
            map.put("deviceCode", device.getDeviceCode());
            map.put("deviceImei", device.getDeviceImei());
            map.put("deviceVersion", device.getDeviceVersion());
            map.put("deviceTypeId", device.getDeviceTypeId());
            // Uniqueness is checked by deviceCode only, and a missing code makes toString throw
            // into the generic error. A null or empty map from the lookup counts as not yet
            // recorded.
            Map deviceInfoByDeviceCode = tDeviceService.findDeviceInfoByDeviceCode(map.get("deviceCode").toString());
            if (deviceInfoByDeviceCode == null || deviceInfoByDeviceCode.size() == 0) {
                // addDevice reports affected rows; anything above zero is success.
                int i = tDeviceService.addDevice(map);
                if (i > 0) {
                    return ResultUtil.success("添加设备成功");
                } else {
                    return ResultUtil.error("添加设备失败");
                }
            } else {
                return ResultUtil.error("该设备已录入请更换");
            }
        } catch (Exception e) {
            logger.error("系统异常", e.getMessage());
            return ResultUtil.error("系统异常");
        }
    }


    /**
     * 查询设备类型
     *
     * @return
     */
    @RequestMapping("findDeviceType")
    @ResponseBody
    public ResultUtil findDeviceType() {
        try {
            ResultUtil resultUtil = new ResultUtil();
            resultUtil.setMsg("查询设备类型成功");
            resultUtil.setCode(200);
            resultUtil.setData(tDeviceService.findDeviceType());
            return resultUtil;
        } catch (Exception e) {
            logger.error("查询设备类型失败", e.getMessage());
            return ResultUtil.error("查询设备类型异常");
        }
    }

    /**
     * 更新设备
     *
     * @param device
     * @return
     */
    @RequestMapping("updateDevice")
    @ResponseBody
    public ResultUtil updateDevice(Device device) {
        try {
            Map map = new HashMap();
            map.put("id", device.getId());
            map.put("deviceCode", device.getDeviceCode());
            map.put("deviceImei", device.getDeviceImei());
            // The type id written here is always 1000; the posted Device's own deviceTypeId is not
            // read.
            map.put("deviceTypeId", 1000);
            map.put("deviceVersion", device.getDeviceVersion());
            ResultUtil resultUtil = new ResultUtil();
            resultUtil.setMsg("更新设备成功");
            resultUtil.setCode(200);
            // Success is reported whatever updateDevice returns, and its value is passed back as
            // data.
            resultUtil.setData(tDeviceService.updateDevice(map));
            return resultUtil;
        } catch (Exception e) {
            logger.error("更新设备失败", e.getMessage());
            return ResultUtil.error("更新设备失败");
        }
    }

    /**
     * 批量查询设备
     *
     * @param
     * @return
     */
    @RequestMapping("batchFindDeviceInfo")
    @ResponseBody
    public ResultUtil batchFindDeviceInfo(@RequestParam("page") Integer page,
            @RequestParam("limit") Integer limit,
            @RequestParam("deviceCodes") String deviceCodes) {
        try {
            // Splitting on commas keeps blanks and spaces as they are: "A1, A2" yields "A1" and "
            // A2", and an empty string yields one empty code. The page query and the count query
            // receive the same array.
            String[] split = deviceCodes.split(",");
            Map map = new HashMap();
            map.put("curPageStarRow", (page - 1) * limit);
            map.put("limit", limit);
            map.put("deviceCodes", split);
            ResultUtil resultUtil = new ResultUtil();
            resultUtil.setData(tDeviceService.batchFindDeviceInfo(map));
            resultUtil.setCount(tDeviceService.batchFindDeviceCount(map));
            resultUtil.setCode(200);
            resultUtil.setMsg("批量查询成功");
            return resultUtil;
        } catch (Exception e) {
            logger.error("批量查询失败", e.getMessage());
            return ResultUtil.error("批量查询失败");
        }
    }

    /**
     * 批量分配设备
     *
     * @param ids
     * @return
     */
    @RequestMapping("batchUpdateNetworkDot")
    @ResponseBody
    public ResultUtil batchUpdateNetworkDot(Integer[] ids, Integer networkDotId, Integer dealerId) {
        try {
            Map map = new HashMap();
            map.put("ids", ids);
            // With no dot, the devices get allocationStatus 3. With a dot, they get status 1 plus
            // the dot id, and the dot's hasMonthCard is copied onto them. A dot id with no record
            // makes getHasMonthCard throw, ending in the error result.
            if (Objects.isNull(networkDotId)) {
                map.put("allocationStatus", 3);
            } else {
                map.put("networkDotId", networkDotId);
                map.put("allocationStatus", 1);
                NetworkDot networkDot = networkDotService.findNetworkDotInfoById(networkDotId);
                map.put("hasMonthCard", networkDot.getHasMonthCard());
            }
            // Builds the agent chain from the chosen dealer upward. Role 5 sets thirdAgentId, then
            // the parent counts as second agent only if its role is 4, and the grandparent as
            // first only if its role is 3. Role 4 starts at secondAgentId, and role 3 sets only
            // firstAgentId. Example: dealer 30 (role 5) under 20 (role 4) under 10 (role 3) gives
            // third 30, second 20, first 10. Other roles set no agent key.
            DbAdminUser adminUserById = dbAdminUserService.findAdminUserById(dealerId);
            if (adminUserById.getRoleId() == 5) {
                map.put("thirdAgentId", dealerId);
                DbAdminUser adminParent = dbAdminUserService.findAdminUserById(adminUserById.getParentId());
                if (adminParent.getRoleId() == 4) {
                    map.put("secondAgentId", adminParent.getId());
                    DbAdminUser adminGrandParent = dbAdminUserService.findAdminUserById(adminParent.getParentId());
                    if (adminGrandParent.getRoleId() == 3) {
                        map.put("firstAgentId", adminGrandParent.getId());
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
            // All ids are updated in one service call with the same dot, status and chain, and the
            // success message does not depend on its result.
            tDeviceService.batchUpdateNetworkDot(map);
            return ResultUtil.success("批量分配设备成功");
        } catch (Exception e) {
            logger.error("批量分配设备成功", e.getMessage());
            return ResultUtil.error("批量更新失败");
        }
    }

    /**
     * 查询网点信息及其经销商
     *
     * @return
     */
    @RequestMapping("findNetworkDotInfoAndDealer")
    @ResponseBody
    public ResultUtil findNetworkDotInfoAndDealer() {
        try {
            ResultUtil resultUtil = new ResultUtil();
            resultUtil.setData(tDeviceService.findNetworkDotInfoAndDealer());
            resultUtil.setMsg("查询网点信及其经销商成功");
            resultUtil.setCode(200);
            return resultUtil;
        } catch (Exception e) {
            logger.error("查询网点信及其经销商失败", e.getMessage());
            return ResultUtil.error("查询网点信及其经销商失败");
        }
    }

    @RequestMapping("findDealerList")
    @ResponseBody
    public ResultUtil findDealerList(HttpServletRequest request) {
        try {
            ResultUtil resultUtil = new ResultUtil();
            Map map = new HashMap();
            DbAdminUser adminUser = (DbAdminUser) request.getAttribute("adminUser");
            // An admin with role 13 has the tree built from admin id 2 instead of its own id.
            if (adminUser.getRoleId() == 13) {
                adminUser = dbAdminUserService.findAdminUserById(2);
            }
            // Offset 0 with limit 10000 caps each children lookup at 10000 rows per parent.
            map.put("curPageStarRow", 0);
            map.put("limit", 10000);
            map.put("parentId", adminUser.getId());
            List<Integer> ids = new ArrayList<>();
            List<Map> adminUserList = dbAdminUserService.findAdminUserListByParentId(map);
            // The caller's own id, or the substitute's, always comes first in the list.
            ids.add(adminUser.getId());
            if (!adminUserList.isEmpty()) {
                // Walks at most three levels down. A child or grandchild is expanded only when its
                // role is not 5, and great-grandchildren are added without any role check and
                // never expanded. Each node's id is added after its descendants. Example: admin 1
                // with child 2 (role 4), whose only child is 3 (role 5), gives ids [1, 3, 2].
                for (Map child : adminUserList) {
                    if (StringISNULLUtil.mapToInteger(child.get("roleId")) != 5) {
                        // The same map is reused for every lookup, so parentId is overwritten as
                        // the walk goes. The map sent to findDealerList still holds the last
                        // parentId, the offset and the limit next to ids.
                        map.put("parentId", child.get("id"));
                        List<Map> grandchildList = dbAdminUserService.findAdminUserListByParentId(map);
                        if (!grandchildList.isEmpty()) {
                            for (Map grandchild : grandchildList) {
                                if (StringISNULLUtil.mapToInteger(grandchild.get("roleId")) != 5) {
                                    map.put("parentId", grandchild.get("id"));
                                    List<Map> greatGrandchildList = dbAdminUserService.findAdminUserListByParentId(map);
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
            map.put("ids", ids);
            resultUtil.setData(tDeviceService.findDealerList(map));

            resultUtil.setMsg("查询经销商成功");
            resultUtil.setCode(200);
            return resultUtil;
        } catch (Exception e) {
            logger.error("查询经销商失败", e.getMessage());
            return ResultUtil.error("查询经销商失败");
        }
    }

    /**
     * 查询对应网点信息
     *
     * @param dealerId
     * @return
     */
    @RequestMapping("findNetworkList")
    @ResponseBody
    public ResultUtil findNetworkList(Integer dealerId) {
        try {
            return ResultUtil.success(tDeviceService.findNetworkDotInfoByAdminId(dealerId));
        } catch (Exception e) {
            logger.error("查询对应网点信息失败");
            return ResultUtil.error("查询对应网点信息失败");
        }
    }

    /**
     * 分配设备
     *
     * @param deviceId
     * @param networkDotId
     * @param dealerId
     * @return
     */
    @RequestMapping("deviceAllocation")
    @ResponseBody
    public ResultUtil deviceAllocation(Integer deviceId, Integer networkDotId, Integer dealerId, String region) {
        try {
            Map map = new HashMap();
            map.put("id", deviceId);
            // Same allocation rules as batchUpdateNetworkDot, for a single device and with region
            // stored too, but no hasMonthCard is copied from the dot.
            if (Objects.isNull(networkDotId)) {
                map.put("allocationStatus", 3);
            } else {
                map.put("networkDotId", networkDotId);
                map.put("allocationStatus", 1);
            }
            map.put("region", region);
            // The dealer's chain is resolved exactly as in batchUpdateNetworkDot, walking up
            // parents while roles step from 5 to 4 to 3. A dealerId with no record makes getRoleId
            // throw, which returns the error result.
            DbAdminUser adminUserById = dbAdminUserService.findAdminUserById(dealerId);
            if (adminUserById.getRoleId() == 5) {
                map.put("thirdAgentId", dealerId);
                DbAdminUser adminParent = dbAdminUserService.findAdminUserById(adminUserById.getParentId());
                if (adminParent.getRoleId() == 4) {
                    map.put("secondAgentId", adminParent.getId());
                    DbAdminUser adminGrandParent = dbAdminUserService.findAdminUserById(adminParent.getParentId());
                    if (adminGrandParent.getRoleId() == 3) {
                        map.put("firstAgentId", adminGrandParent.getId());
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
            // updateDevice gets only the keys put here, so code, IMEI and type are not part of
            // this update map.
            tDeviceService.updateDevice(map);
            return ResultUtil.success("分配设备成功");
        } catch (Exception e) {
            logger.error("设备分配失败", e.getMessage());
            return ResultUtil.error("设备分配失败");
        }
    }

    /**
     * @param page
     * @param limit
     * @param deviceCode
     * @return
     */
    @RequestMapping("findDeviceOrderInfo")
    @ResponseBody
    public ResultUtil findDeviceOrderInfo(@RequestParam("page") Integer page,
            @RequestParam("limit") Integer limit,
            String deviceCode) {
        try {
            Map map = new HashMap();
            // Same 1-based paging as the device list; list and count share the map, including the
            // optional deviceCode.
            map.put("curPageStarRow", (page - 1) * limit);
            map.put("limit", limit);
            map.put("deviceCode", deviceCode);
            ResultUtil resultUtil = new ResultUtil();
            resultUtil.setData(tDeviceService.findDeviceOrderInfo(map));
            resultUtil.setCount(tDeviceService.findDeviceOrderInfoCount(map));
            resultUtil.setCode(200);
            resultUtil.setMsg("查询设备收益成功");
            return resultUtil;
        } catch (Exception e) {
            logger.error("查询设备收益失败", e.getMessage());
            return ResultUtil.error("查询设备收益失败");
        }
    }

    /**
     * 添加设备收费方案
     *
     * @return
     */
    @RequestMapping("addDevicePrice")
    @ResponseBody
    public ResultUtil addDevicePrice(Integer devicePriceId, String deviceCode, Integer devicePriceType, Integer isElectricityCharge) {
        try {
            Map map = new HashMap();
            // A missing price id is sent as 0 rather than null.
            if (Objects.isNull(devicePriceId)) {
                devicePriceId = 0;
            }
            map.put("devicePriceId", devicePriceId);
            map.put("isElectricityCharge", isElectricityCharge);
            // Type 0 or 2 gives pattern 0, type 1 gives 1, and type 3 gives 2. Any other type
            // leaves deviceChargePattern out of the map, and a null type throws on unboxing, which
            // ends in the error below.
            map.put("deviceCode", deviceCode);
            // 收费方案类型映射为设备计费模式
            if (devicePriceType == 0 || devicePriceType == 2) {
                map.put("deviceChargePattern", 0);
            } else if (devicePriceType == 1) {
                map.put("deviceChargePattern", 1);
            } else if (devicePriceType == 3) {
                map.put("deviceChargePattern", 2);
            }
            // The row is chosen by deviceCode; zero affected rows, such as for an unknown code,
            // returns the failure message.
            int i = tDeviceService.updateDeviceByDeviceCode(map);
            if (i > 0) {
                return ResultUtil.success("设置收费方案成功");
            } else {
                return ResultUtil.error("设置收费方案失败");
            }
        } catch (Exception e) {
            // Logged with the stack trace, after which control falls through to the failure result
            // below the block.
            logger.error("设置收费方案报错：" + e.getMessage(), e);
        }
        return ResultUtil.error("设置收费方案失败");
    }

    /**
     * 批量添加设备收费方案
     *
     * @param deviceCodes
     * @param devicePriceId
     * @param devicePriceType
     * @return
     */
    @RequestMapping("batchAddDevicePrice")
    @ResponseBody
    public ResultUtil batchAddDevicePrice(String[] deviceCodes, Integer devicePriceId, Integer devicePriceType) {
        try {
            Map map = new HashMap();
            if (Objects.isNull(devicePriceId)) {
                // Same defaulting and type-to-pattern mapping as addDevicePrice, applied to every
                // code in the array; isElectricityCharge is not part of this batch update.
                devicePriceId = 0;
            }
            map.put("devicePriceId", devicePriceId);
            map.put("deviceCodes", deviceCodes);
            // 收费方案类型映射为设备计费模式
            if (devicePriceType == 0 || devicePriceType == 2) {
                map.put("deviceChargePattern", 0);
            } else if (devicePriceType == 1) {
                map.put("deviceChargePattern", 1);
            } else if (devicePriceType == 3) {
                map.put("deviceChargePattern", 2);
            }
            // Success only when the service reports at least one affected row.
            int i = tDeviceService.batchAddDevicePrice(map);
            if (i > 0) {
                return ResultUtil.success("添加收费方案成功");
            } else {
                return ResultUtil.error("添加收费方案失败");
            }
        } catch (Exception e) {
            logger.error("批量添加收费方案失败：" + e.getMessage());
            return ResultUtil.error("系统异常");
        }
    }

    /**
     * 从emqx中获取在线状态的设备并同步设备状态
     *
     * @return
     */
    @RequestMapping("updateDeviceStatus")
    @ResponseBody
    public ResultUtil updateDeviceStatus() {
        try {
            // A GET to the EMQX API with the configured username and password. The reply is parsed
            // with fastjson, and its "data" entry is read as a list of maps.
            String result = SendRequest.sendGetAuth(emqxUrl, emqxUsername, emqxPassword);
            JSONObject json = JSONObject.parseObject(result);
            List data = (List) json.get("data");
            List deviceCodes = new ArrayList();
            // Each entry's client_id is taken as a device code. When the list is present and
            // updateDeviceStatus changes at least one row, the handler stops there. When data is
            // missing or no row changed, updateAllDeviceStatus runs and success is still returned.
            if (!Objects.isNull(data)) {
                for (int i = 0; i < data.size(); i++) {
                    Map map = (Map) data.get(i);
                    deviceCodes.add(map.get("client_id"));
                }
                int i = tDeviceService.updateDeviceStatus(deviceCodes);
                if (i > 0) {
                    return ResultUtil.success("更新设备状态成功");
                }
            }
            tDeviceService.updateAllDeviceStatus();
            return ResultUtil.success("更新设备成功");
        } catch (Exception e) {
            // Any failure in the request, parsing or updates is logged with its stack trace and
            // ends in the generic error after the block.
            logger.error("同步设备状态出错：" + e.getMessage(), e);
        }
        return ResultUtil.error("系统异常");
    }


    @RequestMapping("updateDevicePutState")
    @ResponseBody
    public ResultUtil updateDevicePutState(@RequestParam("pullStatus") Integer pullStatus,
            @RequestParam("deviceId") Integer deviceId) {
        // There is no try block here, so a service exception goes up to Spring's handling rather
        // than becoming a ResultUtil error. pullStatus is stored straight into allocationStatus.
        Map map = new HashMap();
        map.put("allocationStatus", pullStatus);
        map.put("id", deviceId);
        int i = tDeviceService.updateDevice(map);
        if (i > 0) {
            return ResultUtil.success("更新设备成功");
        }
        return ResultUtil.error("更新设备失败");
    }

    /**
     * 批量审核设备入库
     *
     * @return
     */
    @RequestMapping("batchDevicePutState")
    @ResponseBody
    public ResultUtil batchDevicePutState(@RequestParam("pullStatus") Integer pullStatus,
            @RequestParam("deviceId") Integer[] deviceId) {
        try {
            Map map = new HashMap();
            // Reuses batchUpdateNetworkDot with just allocationStatus and ids, so dot and agent
            // keys are absent from this update map. Exceptions return a generic error without
            // logging.
            map.put("allocationStatus", pullStatus);
            map.put("ids", deviceId);
            int i = tDeviceService.batchUpdateNetworkDot(map);
            if (i > 0) {
                return ResultUtil.success("设备入库成功");
            } else {
                return ResultUtil.error("操作失败");
            }
        } catch (Exception e) {
            return ResultUtil.error("系统异常");
        }
    }

    /**
     * 批量导入设备信息
     *
     * @param file
     * @param httpServletRequest
     * @return
     */
    @RequestMapping("uploadDeviceExcel")
    @ResponseBody
    public ResultUtil upLoadDeviceExcel(MultipartFile file, HttpServletRequest httpServletRequest) {
        // The upload is saved under the servlet context's real path for "/upload", in a
        // "deviceAll" folder, named by the current second plus the original suffix.
        final String uploadDir = "deviceAll";// 创建上传文件夹路径
        String suffix = "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String dateStr = "";
        OutputStream out = null;
        InputStream fileInput = null;
        boolean isUpload = false;

        try {
            // A null file skips everything and reaches the plain success result at the end.
            if (null != file) {
                String originalName = file.getOriginalFilename();
                // The suffix is whatever follows the last dot, compared case-insensitively, so
                // "devices.XLSX" passes. A name with no dot yields the whole name as suffix and is
                // rejected unless that name is itself xls or xlsx.
                suffix = originalName.substring(originalName.lastIndexOf(".") + 1);
                if (!"xls".equalsIgnoreCase(suffix) && !"xlsx".equalsIgnoreCase(suffix)) {
                    return ResultUtil.error("只支持Excel文件");
                }
                dateStr = simpleDateFormat.format(new Date());
                String filepath = httpServletRequest.getServletContext().getRealPath("/upload") + '/' + uploadDir
                        + '/' + dateStr + "." + suffix;
                // Backslashes from a Windows real path become forward slashes, matching the '/'
                // separators joined above.
                filepath = filepath.replace("\\", "/");
                System.out.println(filepath);
                File excelFile = new File(filepath);
                if (!excelFile.getParentFile().exists()) {
                    excelFile.getParentFile().mkdirs();
                }
                // The upload is written to disk first and then reopened as a stream for
                // ExcelPOIUtil. Its result is used as a list of row maps read by keys such as
                // deviceCode and deviceImei.
                file.transferTo(excelFile);
                fileInput = new FileInputStream(excelFile);
                List<Map<String, Object>> deviceRows = ExcelPOIUtil.getBankListByExcel(fileInput, file.getOriginalFilename());
                // Keeps the codes already seen in this file, in order. A duplicate is spotted
                // because adding it leaves the set size unchanged: codes A, B, A give sizes 1, 2,
                // then 2 again, so the third row is rejected.
                LinkedHashSet<String> seenDeviceCodes = new LinkedHashSet<>();
                //已存在的设备条数
                int count = 0;
                // Rows are checked in file order, and the first bad row ends the whole import with
                // its message before insertBatch, so no row is inserted. Per row the checks run in
                // this order: code present, code not in the database, code not repeated in the
                // file, IMEI, type, version, signal, dealer phone.
                for (Map deviceMap : deviceRows) {
                    int seenCount = seenDeviceCodes.size();
                    if (deviceMap.get("deviceCode") == null) {
                        return ResultUtil.error("设备码不能为空");
                    }
                    Map existingDevice = tDeviceService.findDeviceInfoByDeviceCode(deviceMap.get("deviceCode").toString());
                    // A code already in the database aborts the import, and that code is named in
                    // the message.
                    if (existingDevice != null) {
                        count++;
                        return ResultUtil.error(deviceMap.get("deviceCode") + ":" + "该设备已存在");
                    }
                    seenDeviceCodes.add(deviceMap.get("deviceCode").toString());
                    if (seenCount == seenDeviceCodes.size()) {
                        return ResultUtil.error(deviceMap.get("deviceCode") + "：" + "文档有重复设备号");
                    }
                    if (deviceMap.get("deviceImei") == null) {
                        return ResultUtil.error("设备imei不能为空");
                    }
                    // The type must read as "1000" or "1001" via toString; anything else is
                    // rejected and echoed back.
                    if (deviceMap.get("deviceTypeId") == null) {
                        return ResultUtil.error("设备类型不能为空");
                    } else if (deviceMap.get("deviceTypeId").toString().equals("1000") || deviceMap.get("deviceTypeId").toString().equals("1001")) { // 类型 1000:充电桩 1001:充电线
                    } else {
                        return ResultUtil.error(deviceMap.get("deviceTypeId") + "：" + "设备类型不能识别");
                    }
                    if (deviceMap.get("deviceVersion") == null) {
                        return ResultUtil.error("设备版本不能为空");
                    }
                    if (deviceMap.get("deviceSignal") == null) {
                        return ResultUtil.error("设备信号不能为空");
                    }
                    if (deviceMap.get("dealerPhone") == null) {
                        return ResultUtil.error("手机号不能为空");
                    }
                    // When the phone matches an admin, that admin's id is stored as firstAgentId
                    // on the row, whatever its role. An unknown phone leaves the row without an
                    // agent.
                    DbAdminUser dealer = dbAdminUserService.findAdminUserByPhoneNumber(deviceMap.get("dealerPhone").toString());
                    if (dealer != null) {
                        deviceMap.put("firstAgentId", dealer.getId());
                    }

                }
                if (deviceRows != null) {
                    // The rows go to insertBatch as parsed, plus any firstAgentId added above.
                    tDeviceService.insertBatch(deviceRows);
                }
                //新增设备信息条数
                int sum = deviceRows.size() - count;
                return ResultUtil.success("成功批量导入" + sum + "重复" + count + "条");
            }
        } catch (Exception e) {
            // Any exception, including parse or disk errors, returns a generic failure without the
            // cause.
            return ResultUtil.error("批量导入失败");
        } finally {
            // Closing runs on every exit path, and a close failure is ignored.
            try {
                if (out != null)
                    out.close();
                if (fileInput != null)
                    fileInput.close();
            } catch (IOException e) {

            }
        }
        // Reached only when no file was sent.
        return ResultUtil.success();
    }

    /**
     * 设备信息导出列表
     *
     * @param request
     * @return
     */
    @RequestMapping("downLoadFindDeviceList")
    @ResponseBody
    public ResultUtil downLoadFindDeviceList(HttpServletRequest request, Integer allocationStatus, Integer deviceChargePattern, Integer dealerId, String deviceCode, String networkAddress, String deviceStatus, String activateStatus) {
        try {
            Map map = new HashMap();
            // Same role scoping and filters as findDeviceInfo, but no offset or limit keys are
            // put. Here deviceStatus and activateStatus arrive as strings.
            DbAdminUser adminUser = (DbAdminUser) request.getAttribute("adminUser");
            if (adminUser.getRoleId() == 3) {
                map.put("firstAgentId", adminUser.getId());
            } else if (adminUser.getRoleId() == 4) {
                map.put("secondAgentId", adminUser.getId());
            } else if (adminUser.getRoleId() == 5) {
                map.put("thirdAgentId", adminUser.getId());
            }
            map.put("deviceCode", deviceCode);
            map.put("networkAddress", networkAddress);
            map.put("deviceStatus", deviceStatus);
            map.put("activateStatus", activateStatus);
            map.put("allocationStatus", allocationStatus);
            map.put("deviceChargePattern", deviceChargePattern);
            map.put("dealerId", dealerId);
            List<DeviceManage> deviceInfo = tDeviceService.findDeviceInfo(map);
            int deviceCount = tDeviceService.findDeviceCount(map);
            ResultUtil resultUtil = new ResultUtil();
            resultUtil.setCode(200);
            resultUtil.setData(deviceInfo);
            resultUtil.setCount(deviceCount);
            // The rows are returned as JSON data for the client to export, and no message is set
            // on success.
            return resultUtil;
        } catch (Exception e) {
            logger.error("导出设备信息失败", e.getMessage());
            return ResultUtil.error("导出设备信息失败");
        }
    }

    /**
     * 下载批量导入excel模板
     *
     * @param request
     * @param response
     */
    @RequestMapping(value = "/downLoadDeviceTemplateExcel")
    @ResponseBody
    public void downLoadDeviceAndSalesExcel(HttpServletRequest request, HttpServletResponse response) {
        // Builds an .xls workbook in memory holding a styled header row and streams it as a
        // download; nothing is written to disk.
        try {
            // 第一步，创建一个workbook，对应一个Excel文件
            HSSFWorkbook workbook = new HSSFWorkbook();
            /* 设置样式 */
            //表头样式
            HSSFCellStyle titleCellStyle = workbook.createCellStyle();
            // Header style: bold 12-point text, wrapped and centered both ways, with thin borders
            // on all four sides.
            HSSFFont titleFont = workbook.createFont();
            titleFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
            titleFont.setFontHeightInPoints((short) 12);
            titleCellStyle.setFont(titleFont);
            titleCellStyle.setWrapText(true);
            titleCellStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
            titleCellStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            HSSFDataFormat dataFormat = workbook.createDataFormat();
            // The "@" format marks cells as text in Excel, so long digit codes typed into the
            // template stay text instead of becoming numbers.
            titleCellStyle.setDataFormat(dataFormat.getFormat("@"));
            titleCellStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            titleCellStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
            titleCellStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
            titleCellStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
            //内容样式
            HSSFCellStyle contentCellStyle = workbook.createCellStyle();
            HSSFFont contentFont = workbook.createFont();
            contentFont.setFontHeightInPoints((short) 10);
            contentCellStyle.setFont(contentFont);
            contentCellStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
            contentCellStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            contentCellStyle.setDataFormat(dataFormat.getFormat("@"));
            contentCellStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            contentCellStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
            contentCellStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
            contentCellStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);

            // 第二步，在workbook中添加一个sheet,对应excel文件中的Sheet1
            HSSFSheet sheet = workbook.createSheet("Sheet1");
            // Every column defaults to a width of 20 characters.
            sheet.setDefaultColumnWidth(20);
            // 第三步，在sheet中添加表头
            HSSFRow row1 = sheet.createRow(0);
            // Columns 0 to 5 are titled code, IMEI, type (1000 or 1001), version, signal and agent
            // phone, the same fields the import validates.
            HSSFCell cell1 = row1.createCell(0);
            cell1.setCellStyle(titleCellStyle);
            cell1.setCellValue("设备号");

            cell1 = row1.createCell(1);
            cell1.setCellStyle(titleCellStyle);
            cell1.setCellValue("设备imei");

            cell1 = row1.createCell(2);
            cell1.setCellStyle(titleCellStyle);
            cell1.setCellValue("设备类型（充电桩:1000/充电线1001）");

            cell1 = row1.createCell(3);
            cell1.setCellStyle(titleCellStyle);
            cell1.setCellValue("设备版本");

            cell1 = row1.createCell(4);
            cell1.setCellStyle(titleCellStyle);
            cell1.setCellValue("设备信号");

            cell1 = row1.createCell(5);
            cell1.setCellStyle(titleCellStyle);
            cell1.setCellValue("代理商电话");

            // A seventh header cell at index 6 gets the style but no text.
            cell1 = row1.createCell(6);
            cell1.setCellStyle(titleCellStyle);


            String fileName = "设备导入文档.xls";
            // The output stream is taken before reset and the headers are set after it, so the
            // content type and attachment header set below are the ones sent.
            OutputStream output = response.getOutputStream();
            response.reset();
            response.setContentType("bin");
            // The attachment name in the header is URL-encoded as UTF-8.
            response.addHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(fileName, "UTF-8"));
            String userAgent = request.getHeader("User-Agent");
            // 处理中文文件名
            if (userAgent.contains("MSIE") || userAgent.contains("Trident")) {
                fileName = URLEncoder.encode(fileName, "UTF-8");
            } else {
                fileName = new String(fileName.getBytes("UTF-8"), "ISO-8859-1");
            }
            // The workbook is written straight to the response and the stream closed; this void
            // handler returns no ResultUtil.
            workbook.write(output);
            output.close();
        } catch (IOException e) {
            // I/O errors are only printed to standard error.
            e.printStackTrace();
        }
    }

    /**
     * 生成设备编码
     *
     * @param number 生成设备编码的数量
     * @return
     */
    @RequestMapping("downLoadDeviceCodes")
    @ResponseBody
    public ResultUtil downLoadDeviceCodes(@RequestParam("number") Integer number, @RequestParam("deviceTypeId") Integer deviceTypeId) {
        // DAY_NUMBER holds the last sequence number handed out and must be a numeric string. A
        // missing or non-numeric value throws out of this handler, since it has no try block.
        String dayNumber = sharingConfigService.getGlobalConfig("DAY_NUMBER");
        // downNumber is the new high end: with DAY_NUMBER 15 and number 3 it is 18, the last
        // sequence this call tries.
        int downNumber = number + Integer.parseInt(dayNumber);
        // The type is checked before any code is built, so an unknown type leaves DAY_NUMBER
        // untouched.
        DeviceType deviceTypeById = tDeviceService.findDeviceTypeById(String.valueOf(deviceTypeId));
        if (Objects.isNull(deviceTypeById)) {
            return ResultUtil.error("设备类型不存在");
        }
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        String format = simpleDateFormat.format(date);
        // Keeps the last six digits of yyyyMMdd, that is yyMMdd, as the middle part of each code.
        String subDate = format.substring(2, 8);
        System.out.println(subDate);
        String prefix = "YTN";

        Map map = new HashMap();
        String deviceCode = "";
        //设备编码
        List<String> deviceCodes = new ArrayList();
        //密码统一为123456
        List<String> passwords = new ArrayList();
        //设备上行/下行的MQTT Topic
        List<String> upTopic = new ArrayList();
        List<String> downTopic = new ArrayList();
        List<String> brokeAddress = new ArrayList();
        List<String> brokePort = new ArrayList();
        // Codes are "YTN" + yyMMdd + the sequence padded to four digits. With DAY_NUMBER 15 and
        // number 3, the sequences are 16, 17 and 18, giving suffixes 0016, 0017 and 0018. Padding
        // turns 7 into 0007 and 123 into 0123, while 1000 and above are appended unpadded.
        if (!dayNumber.equals("0")) {
            for (int j = 1; j <= number; j++) {
                Integer downCount = j + Integer.valueOf(dayNumber);
                if (downCount < 10) {
                    deviceCode = prefix + subDate + "000" + downCount;
                }
                if (downCount >= 10 && downCount < 100) {
                    deviceCode = prefix + subDate + "00" + downCount;
                }
                if (downCount >= 100 && downCount < 1000) {
                    deviceCode = prefix + subDate + "0" + downCount;
                }
                if (downCount >= 1000) {
                    deviceCode = prefix + subDate + downCount;
                }
                // A code already in the database is skipped, so fewer than number codes may come
                // back. The skipped ones are reported as count = number - size.
                Map deviceInfo = tDeviceService.findDeviceInfoByDeviceCode(deviceCode);
                if (Objects.isNull(deviceInfo)) {
                    deviceCodes.add(deviceCode);
                    passwords.add("123456");
                    upTopic.add("/up/" + deviceCode);
                    downTopic.add("/down/" + deviceCode);
                    brokeAddress.add(deviceBrokerAddress);
                    brokePort.add(deviceBrokerPort);
                }
            }
        } else {
            // When DAY_NUMBER is "0", downNumber equals number, so this loop runs from 1 to number
            // with the same padding rules.
            for (int i = 1; i <= downNumber; i++) {
                if (i < 10) {
                    deviceCode = prefix + subDate + "000" + i;
                }
                if (i >= 10 && i < 100) {
                    deviceCode = prefix + subDate + "00" + i;
                }
                if (i >= 100 && i < 1000) {
                    deviceCode = prefix + subDate + "0" + i;
                }
                if (i >= 1000) {
                    deviceCode = prefix + subDate + i;
                }
                Map deviceInfo = tDeviceService.findDeviceInfoByDeviceCode(deviceCode);
                if (Objects.isNull(deviceInfo)) {
                    deviceCodes.add(deviceCode);
                    passwords.add("123456");
                    upTopic.add("/up/" + deviceCode);
                    downTopic.add("/down/" + deviceCode);
                    brokeAddress.add(deviceBrokerAddress);
                    brokePort.add(deviceBrokerPort);
                }
            }
        }

        // The lists are parallel: index i in each belongs to the i-th new code. userName and
        // clientID are the same list as deviceCode, and every password is "123456". "prot" carries
        // the type's port count.
        map.put("deviceCode", deviceCodes);
        map.put("userName", deviceCodes);
        map.put("clientID", deviceCodes);
        map.put("password", passwords);
        map.put("upTopic", upTopic);
        map.put("downTopic", downTopic);
        map.put("brokeAddress", brokeAddress);
        map.put("brokePort", brokePort);
        map.put("prot", deviceTypeById.getPortCount());
        //导出设备号，成功后添加设备收款方案
        if (map.size() != 0 && deviceCodes != null && deviceCodes.size() != 0) {
            Map batch = new HashMap();
            batch.put("portCount", deviceTypeById.getPortCount());
            batch.put("deviceTypeId", deviceTypeId);
            batch.put("deviceCodes", deviceCodes);
            //添加设备参数
            tDeviceService.batchAddDeviceParam(deviceCodes);
            //添加收费方案
            tDeviceService.batchAddDevicePrice(batch);
        }

        int size = deviceCodes.size();

        Integer count = number - size;
        // The counter moves to downNumber even when some codes already existed, so in the example
        // above the next call starts at 19 whatever was skipped.
        sharingConfigService.createOrUpdateGlobalConfig("DAY_NUMBER", String.valueOf(downNumber));
        ResultUtil resultUtil = new ResultUtil();
        resultUtil.setCode(200);
        // The message reports new and skipped counts, and data carries the whole map for export.
        resultUtil.setMsg("成功批量导入" + size + "已存在" + count);
        resultUtil.setData(map);
        return resultUtil;
    }

    /**
     * 设备操作状态
     *
     * @return
     */
    @RequestMapping("operationDevice")
    @ResponseBody
    public ResultUtil operationDevice(@RequestParam("operationState") Integer operationState, @RequestParam("deviceId") Integer deviceId) {
        try {
            Map map = new HashMap();
            // Only id and operationState go to updateDevice, and success needs at least one
            // affected row.
            map.put("id", deviceId);
            map.put("operationState", operationState);
            int i = tDeviceService.updateDevice(map);
            if (i > 0) {
                return ResultUtil.success("更新设备成功");
            }
            return ResultUtil.error("更新设备失败");
        } catch (Exception e) {
            return ResultUtil.error("系统异常");
        }
    }

    /**
     * 添加设备类型
     *
     * @param deviceType
     * @return
     */
    @RequestMapping("saveDeviceType")
    @ResponseBody
    public ResultUtil saveDeviceType(DeviceType deviceType) {
        try {
            // Any exception, such as a rejected insert, returns the generic failure without
            // logging.
            tDeviceService.insertDeviceType(deviceType);
            return ResultUtil.success("添加成功");
        } catch (Exception e) {
            return ResultUtil.error("添加失败");
        }
    }

    /**
     * 查询设备类型列表
     *
     * @return
     */
    @RequestMapping("findDeviceTypeList")
    @ResponseBody
    @JwtIgnore
    public ResultUtil findDeviceTypeList(@RequestParam("page") Integer page, @RequestParam("limit") Integer limit) {
        try {
            Map map = new HashMap();
            // Paging here goes under the key "curPageStartRow", spelled differently from the
            // "curPageStarRow" key used by the device queries. Changing either spelling means
            // changing the query that reads it.
            map.put("curPageStartRow", (page - 1) * limit);
            map.put("limit", limit);
            List<DeviceType> deviceTypeList = tDeviceService.findDeviceTypeList(map);
            int deviceTypeListCount = tDeviceService.findDeviceTypeListCount(map);
            ResultUtil resultUtil = new ResultUtil();
            resultUtil.setData(deviceTypeList);
            resultUtil.setCount(deviceTypeListCount);
            resultUtil.setMsg("查询成功");
            resultUtil.setCode(200);
            return resultUtil;
        } catch (Exception e) {
            return ResultUtil.error("查询失败");
        }
    }

    /**
     * 编辑设备类型信息
     *
     * @return
     */
    @RequestMapping("updateDeviceType")
    @ResponseBody
    public ResultUtil updateDeviceType(DeviceType deviceType) {
        try {
            // The posted DeviceType is handed to the service exactly as bound from the request.
            tDeviceService.updateDeviceType(deviceType);
            return ResultUtil.success("修改成功");
        } catch (Exception e) {
            return ResultUtil.error("编辑失败");
        }
    }

    /**
     * 删除设备类型
     *
     * @param deviceTypeId
     * @return
     */
    @RequestMapping("deleteDeviceType")
    @ResponseBody
    public ResultUtil deleteDeviceType(Integer deviceTypeId) {
        try {
            // Soft delete: a new DeviceType carrying only the id and isDelete = 1 is sent through
            // the ordinary update.
            DeviceType deviceType = new DeviceType();
            deviceType.setDeviceTypeId(deviceTypeId);
            deviceType.setIsDelete(1);
            tDeviceService.updateDeviceType(deviceType);
            return ResultUtil.success("修改成功");
        } catch (Exception e) {
            return ResultUtil.error("编辑失败");
        }
    }

    /**
     * 操作设备语音提示 0关 1开
     *
     * @param deviceCode
     * @param voiceEnable
     * @return
     */
    @RequestMapping("deviceVoiceToggle")
    @ResponseBody
    public ResultUtil deviceVoiceToggle(@RequestParam("deviceCode") String deviceCode,
            @RequestParam("voiceEnable") String voiceEnable) {
        // Both params are required, and empty strings are rejected before any command is built.
        if (deviceCode.equals("") || deviceCode == null || voiceEnable.equals("") || voiceEnable == null) {
            return ResultUtil.error("参数错误");
        } else {
            System.out.println("设备语音指令: 0xA3 状态:2A06A3");
            try {
                // The frame is a hex string: this fixed head, then one state byte, "01" only for
                // voiceEnable "1" and "00" for anything else. A CRC is taken over the head bytes,
                // passed through HexUtils.HighAndLowSwap, and appended, followed by "23".
                String head = "2A07A3";

                if (voiceEnable.equals("1")) {
                    head += "01";
                } else {
                    head += "00";
                }
                byte[] bytes = HexUtils.hexStringToBytes(head);
                String crc = CrcTest.getCRC(bytes);
                System.out.println("CRC:" + crc);
                String crcs = HexUtils.HighAndLowSwap(crc);
                String cmd = head + crcs + "23";
                System.out.println("设备语音指令: 0xA3 状态：" + voiceEnable);
                // The WebSocket payload wraps the command: messageType 1, plus messageData holding
                // the device code, type 1, the command hex, a remark and the send time. It is
                // serialized with Druid's JSONUtils.
                Map map = new HashMap();
                Map data = new HashMap();
                data.put("messageType", 1);
                map.put("deviceCode", deviceCode);
                map.put("type", 1);
                map.put("commandContent", cmd);
                map.put("commandRemarks", "设备语音指令:" + cmd + "操作");
                map.put("createTime", new Date());
                data.put("messageData", map);
                // The bytes are published to "/down/<deviceCode>" first, and the WebSocket message
                // follows. If the publish throws, no WebSocket message goes out and the exception
                // text is returned. Success means the command was dispatched, not that the device
                // acknowledged it.
                messageService.sendMqttMessage("/down/" + deviceCode, 1, HexUtils.hexStringToBytes(cmd));
                WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));
                return ResultUtil.success("设置语音指令已执行");
            } catch (Exception e) {
                return ResultUtil.error(e.getMessage());
            }
        }
    }

    /**
     * 查询设备端语音配置
     *
     * @param deviceCode
     * @return
     */
    @RequestMapping("sendShowDeviceVoice")
    @ResponseBody
    public ResultUtil sendShowDeviceVoice(@RequestParam("deviceCode") String deviceCode) {

        try {
            // Built like the toggle command but with a different fixed head and no state byte: CRC
            // over the head, swapped by HighAndLowSwap, then "23". The same MQTT-then-WebSocket
            // dispatch follows.
            String head = "2A06A4";
            byte[] bytes = HexUtils.hexStringToBytes(head);
            String crc = CrcTest.getCRC(bytes);
            System.out.println("CRC:" + crc);
            String crcs = HexUtils.HighAndLowSwap(crc);
            String cmd = head + crcs + "23";
            System.out.println("查询设备端语音配置，开启状态");
            Map map = new HashMap();
            Map data = new HashMap();
            data.put("messageType", 1);
            map.put("deviceCode", deviceCode);
            map.put("type", 1);
            map.put("commandContent", cmd);
            map.put("commandRemarks", "查询设备端语音配置指令:" + cmd + "操作");
            map.put("createTime", new Date());
            data.put("messageData", map);
            messageService.sendMqttMessage("/down/" + deviceCode, 1, HexUtils.hexStringToBytes(cmd));
            WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));
            return ResultUtil.success("查询设备端语音配置指令已下发");
        } catch (Exception e) {
            return ResultUtil.error(e.getMessage());
        }
    }

    /**
     * 查询设备语音开关状态
     *
     * @param deviceCode
     * @return
     */
    @RequestMapping("showDeviceVoice")
    @ResponseBody
    public ResultUtil showDeviceVoice(@RequestParam("deviceCode") String deviceCode) {
        // Returns what showDeviceVoice reports for the code without sending anything to the
        // device. There is no try block, so service errors go up to Spring.
        Map params = new HashMap();
        params.put("deviceCode", deviceCode);
        int voiceEnable = tDeviceService.showDeviceVoice(params);
        Map map = new HashMap();
        map.put("voiceEnable", voiceEnable);
        return ResultUtil.success(map);
    }

    /**
     * 设置是否包月
     *
     * @return
     */
    @RequestMapping("updateDeviceHasMonthCard")
    @ResponseBody
    public ResultUtil updateDeviceHasMonthCard(String[] deviceCodes, Integer hasMonthCard, Integer hasAnnualCard) {
        try {
            // The month and annual flags are written together for all given codes, and a null
            // value is passed on as null.
            Map map = new HashMap();
            map.put("hasMonthCard", hasMonthCard);
            map.put("hasAnnualCard", hasAnnualCard);
            map.put("deviceCodes", deviceCodes);
            int i = tDeviceService.updateDeviceHasMonthCard(map);
            if (i > 0) {
                return ResultUtil.success("设置包月/包年成功");
            }
            return ResultUtil.error("设置包月/包年失败");
        } catch (Exception e) {
            logger.error("设置是否包月报错：" + e.getMessage(), e);
        }
        return ResultUtil.error("操作失败");
    }


    /**
     * 设置是否退款
     *
     * @param deviceCodes
     * @return
     */
    @RequestMapping("updateDeviceIsRefund")
    @ResponseBody
    public ResultUtil updateDeviceIsRefund(String[] deviceCodes, Integer isRefund) {
        try {
            // isRefund 1 labels the result as closing coin insertion, and any other value as
            // opening it. A null isRefund throws on unboxing and ends in the generic error.
            String operation = isRefund == 1 ? "关闭" : "开启";
            Map map = new HashMap();
            map.put("isRefund", isRefund);
            map.put("deviceCodes", deviceCodes);
            int i = tDeviceService.updateDeviceIsRefund(map);
            if (i > 0) {
                return ResultUtil.success(String.format("%s投币成功", operation));
            }
            return ResultUtil.error(String.format("%s投币失败", operation));
        } catch (Exception e) {
            logger.error("设置是否退款失败：" + e.getMessage());
            return ResultUtil.error("系统异常");
        }
    }


    /**
     * 更新充电最低价格
     *
     * @param deviceCodes
     * @param minimumPrice
     * @return
     */
    @RequestMapping("updateDeviceMinimumPrice")
    @ResponseBody
    public ResultUtil updateDeviceMinimumPrice(String[] deviceCodes, Double minimumPrice) {
        try {
            Map map = new HashMap();
            map.put("minimumPrice", minimumPrice);
            map.put("deviceCodes", deviceCodes);
            // Success only when at least one device row changed.
            int i = tDeviceService.updateDeviceMinimumPrice(map);
            if (i > 0) {
                return ResultUtil.success("设置充电最低价格成功");
            }
            return ResultUtil.error("设置充电最低价格失败");
        } catch (Exception e) {
            logger.error("设置充电最低价格失败：" + e.getMessage());
            return ResultUtil.error("系统异常");
        }
    }

    /**
     * 查询设备状态修改记录
     *
     * @param deviceCode
     * @return
     */
    @RequestMapping("findStatusRecord")
    @ResponseBody
    public ResultUtil findStatusRecord(String deviceCode) {
        try {
            // Returns the status history for one code; any error gives a generic failure without
            // logging.
            return ResultUtil.success(recordService.findByDeviceCode(deviceCode));
        } catch (Exception e) {
            return ResultUtil.error("系统异常");
        }
    }

    /**
     * 查询设备SIM卡
     */
    @RequestMapping("findDeviceSimCard")
    @ResponseBody
    public ResultUtil findDeviceSimCard(HttpServletRequest request, @RequestParam(value = "page", required = false) Integer page, @RequestParam(value = "limit", required = false) Integer limit, @RequestParam(value = "deviceCode", required = false) String deviceCode, @RequestParam(value = "simNu", required = false) String simNu, @RequestParam(value = "dealerId", required = false) Integer dealerId) {
        try {
            Map map = new HashMap<>();
            // Scope comes from the caller's role only when no dealerId is given; otherwise the
            // chosen dealer's role and id set the agent key. A dealer whose role is outside 3 to 5
            // adds no agent key.
            if (dealerId == null) {
                DbAdminUser adminUser = (DbAdminUser) request.getAttribute("adminUser");
                if (adminUser.getRoleId() == 3) {
                    map.put("firstAgentId", adminUser.getId());
                } else if (adminUser.getRoleId() == 4) {
                    map.put("secondAgentId", adminUser.getId());
                } else if (adminUser.getRoleId() == 5) {
                    map.put("thirdAgentId", adminUser.getId());
                }
            } else {
                DbAdminUser adminUser = dbAdminUserService.findAdminUserById(dealerId);
                if (adminUser.getRoleId() == 3) {
                    map.put("firstAgentId", adminUser.getId());
                } else if (adminUser.getRoleId() == 4) {
                    map.put("secondAgentId", adminUser.getId());
                } else if (adminUser.getRoleId() == 5) {
                    map.put("thirdAgentId", adminUser.getId());
                }
            }
            map.put("deviceCode", deviceCode);
            map.put("simNu", simNu);
            // Paging applies only when both page and limit are present; otherwise no offset or
            // limit is put in the map.
            if (page != null && limit != null) {
                map.put("curPageStarRow", (page - 1) * limit);
                map.put("limit", limit);
            }
            List<Map> list = tDeviceService.findSimCard(map);
            Date now = new Date();
            // Each row gets a status: 3 when the expiry is already past, 2 when
            // DateUtil.getDate(expiry, -30) is past, and otherwise 1. A row with no expiry date
            // throws and turns the whole request into the error result.
            for (Map data : list) {
                Date simExpirationTime = (Date) data.get("simExpirationTime");
                int status = 1;
                if (simExpirationTime.compareTo(now) < 0) {
                    status = 3;
                } else if (DateUtil.getDate(simExpirationTime, -30).compareTo(now) < 0) {
                    status = 2;
                }
                data.put("status", status);
            }
            ResultUtil resultUtil = new ResultUtil();
            resultUtil.setCode(200);
            resultUtil.setMsg("查询SIM卡成功");
            // The total uses the same map, including any paging keys.
            resultUtil.setCount(tDeviceService.findSimCardCount(map));
            resultUtil.setData(list);
            return resultUtil;
        } catch (Exception e) {
            logger.error("查询SIM卡失败，原因：" + e.getMessage(), e);
            return ResultUtil.error("查询SIM卡异常");
        }

    }

    /**
     * 更新设备SIM卡信息
     */
    @RequestMapping("updateDeviceSimCard")
    @ResponseBody
    public ResultUtil updateDeviceSimCard(String deviceCode, String simNu, Integer simOwn, String simActivateTime) {
        try {
            // StringUtils.isEmpty rejects null and "" for the code and the SIM number.
            // simActivateTime only has to be non-null, and simOwn may be null.
            if (StringUtils.isEmpty(deviceCode) || StringUtils.isEmpty(simNu) || simActivateTime == null) {
                return ResultUtil.error("参数不能为空");
            } else {
                // The device must exist before the SIM fields are written, and the update result
                // is returned as data.
                if (tDeviceService.findDeviceByDeviceCode(deviceCode) == null) {
                    return ResultUtil.error("设备" + deviceCode + "不存在");
                }
                Map map = new HashMap<>();
                map.put("deviceCode", deviceCode);
                map.put("simNu", simNu);
                map.put("simOwn", simOwn);
                map.put("simActivateTime", simActivateTime);
                ResultUtil resultUtil = new ResultUtil();
                resultUtil.setMsg("更新SIM卡成功");
                resultUtil.setCode(200);
                resultUtil.setData(tDeviceService.updateSimCard(map));
                return resultUtil;
            }
        } catch (Exception e) {
            logger.error("更新SIM卡失败", e.getMessage());
            return ResultUtil.error("更新SIM卡失败");
        }
    }

    /**
     * 更新充满自停
     */
    @RequestMapping("updateFullStop")
    @ResponseBody
    public ResultUtil updateFullStop(@RequestParam("deviceCode") String deviceCode, @RequestParam("isFullStop") Integer isFullStop) {
        try {
            // The device must exist first. The row count is returned as data with code 200 even
            // when it is 0, and the message reads as enabled only for isFullStop 1.
            if (tDeviceService.findDeviceByDeviceCode(deviceCode) == null) {
                return ResultUtil.error("设备" + deviceCode + "不存在");
            } else {
                Map map = new HashMap<>();
                map.put("deviceCode", deviceCode);
                map.put("isFullStop", isFullStop);
                int row = tDeviceService.updateDeviceByDeviceCode(map);
                ResultUtil resultUtil = new ResultUtil();
                resultUtil.setMsg((isFullStop == 1 ? "开启" : "关闭") + "充满自停成功");
                resultUtil.setCode(200);
                resultUtil.setData(row);
                return resultUtil;
            }
        } catch (Exception e) {
            logger.error("更新充满自停失败", e.getMessage());
            return ResultUtil.error("更新充满自停失败");
        }
    }

    /**
     * 查询设备信息及其充电插座情况
     *
     * @param
     * @return
     */
    @RequestMapping("findDevicePortInfo")
    @ResponseBody
    public ResultUtil findDevicePortInfo(HttpServletRequest request,
            @RequestParam("page") Integer page,
            @RequestParam("limit") Integer limit,
            String deviceCode,
            Integer dealerId,
            Integer networkDotId) {
        try {
            Map map = new HashMap();
            // The caller's role scope applies only without a dealerId; with one, dealerId is
            // passed as a plain filter and no agent key is set.
            if (dealerId == null) {
                DbAdminUser adminUser = (DbAdminUser) request.getAttribute("adminUser");
                if (adminUser.getRoleId() == 3) {
                    map.put("firstAgentId", adminUser.getId());
                } else if (adminUser.getRoleId() == 4) {
                    map.put("secondAgentId", adminUser.getId());
                } else if (adminUser.getRoleId() == 5) {
                    map.put("thirdAgentId", adminUser.getId());
                }
            }
            map.put("curPageStarRow", (page - 1) * limit);
            map.put("limit", limit);
            // Only devices with allocationStatus 1 are listed, the status set by allocation when a
            // network dot is given.
            map.put("allocationStatus", 1);
            map.put("deviceCode", deviceCode);
            map.put("dealerId", dealerId);
            map.put("networkDotId", networkDotId);
            List<Map> deviceList = tDeviceService.findDeviceWithPort(map);
            int deviceCount = tDeviceService.findDeviceWithPortCount(map);
            // 查询设备的可用充电插口
            for (Map device : deviceList) {
                // Free ports are counted over keys "port1" to "port<portCount>", counting those
                // whose value is 0. Example: portCount 4 with values 0, 1, 0, 2 gives
                // usablePortCount 2. A missing or non-Integer port value throws and ends in the
                // error result.
                int portCount = StringISNULLUtil.mapToInteger(device.get("portCount"));
                int usableCount = 0;
                for (int j = 1; j <= portCount; j++) {
                    if ((Integer) device.get("port" + j) == 0) {
                        usableCount++;
                    }
                }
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

    /**
     * 批量开启电量收费
     */
    @RequestMapping("batchOpenElectricity")
    @ResponseBody
    public ResultUtil batchOpenElectricity(String[] deviceCodes) {
        try {
            // The code array goes straight to the service, and success needs at least one affected
            // row.
            int i = tDeviceService.batchOpenElectricity(deviceCodes);
            if (i > 0) {
                return ResultUtil.success("批量开启电量收费成功");
            }
            return ResultUtil.error("批量开启电量收费失败");
        } catch (Exception e) {
            logger.error("批量开启电量收费失败：" + e.getMessage());
            return ResultUtil.error("系统异常");
        }

    }
}
