/*
 * Exposes the app's annual-plan endpoints. They list the plans offered at a device's network dot,
 * check whether a user holds an annual plan usable at a device, check whether a user may buy a
 * plan, and record a purchase. A device code is resolved through deviceService to its network dot
 * id. That id ties a purchase made by save to the check in getAnnualUser, which only accepts a
 * plan at the same dot.
 */
package com.miratia.szcp.controller.app;

import com.miratia.szcp.config.jwt.JwtIgnore;
import com.miratia.szcp.entity.Device;
import com.miratia.szcp.entity.NetworkDot;
import com.miratia.szcp.entity.TAnnualPlan;
import com.miratia.szcp.entity.TAnnualUser;
import com.miratia.szcp.service.TAnnualService;
import com.miratia.szcp.service.TDeviceService;
import com.miratia.szcp.service.TNetworkDotService;
import com.miratia.szcp.utils.ResultUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("app/annual")
public class TAppAnnualController {
    private static final Logger log = LogManager.getLogger(TAppAnnualController.class);

    @Autowired
    private TDeviceService deviceService;

    @Autowired
    private TNetworkDotService networkDotService;

    @Autowired
    private TAnnualService annualService;

    @GetMapping("getPlanList")
    @JwtIgnore
    public ResultUtil getPlanList(@RequestParam("deviceCode") String deviceCode){
        if (StringUtils.isBlank(deviceCode)){
            return ResultUtil.error("参数为空");
        }
        try {
            Device device = deviceService.findDeviceByDeviceCode(deviceCode);
            List<TAnnualPlan> planList;
            NetworkDot networkDot = networkDotService.findNetworkDotInfoById(device.getNetworkDotId());
            // A dot with its own annualPlanId offers only that single plan.
            if (networkDot!=null && networkDot.getAnnualPlanId() != null) {
                //如果站点设置了指定的包年方案
                List<Integer> ids = new ArrayList<>();
                ids.add(networkDot.getAnnualPlanId());
                planList =  annualService.getAnnualPlanByIds(ids);
            } else {
                // Otherwise plans are looked up by the dot owner's adminId; if the dot is not
                // found, the id list stays empty and is passed as is.
                List<Integer> ids = new ArrayList<>();
                if (Objects.nonNull(networkDot)){
                    ids.add(networkDot.getAdminId());
                }
                planList =  annualService.getAnnualPlanList(ids);
            }
            return ResultUtil.success(planList);
        } catch (Exception e) {
            // Any exception during the lookups is logged with its stack trace and returned as a
            // generic failure.
            log.error("获取包年方案报错：" + e.getMessage(),e);
            return ResultUtil.error("获取包年方案失败");
        }
    }

    @GetMapping("getAnnualUser")
    @JwtIgnore
    public ResultUtil getAnnualUser(@RequestParam("userId") Integer userId,String deviceCode){
        try {
            TAnnualUser annualUser = annualService.getAnnualUserByUserId(userId);
            // A missing record and one whose isAvailable is false both return the same error.
            if (annualUser == null || !annualUser.isAvailable()){
                return ResultUtil.error("未购买包年");
            }
            // deviceCode is optional; without it the record is returned with no site check.
            if (StringUtils.isEmpty(deviceCode)){
                return ResultUtil.success(annualUser);
            }
            Device device = deviceService.findDeviceByDeviceCode(deviceCode);
            // Objects.equals also treats two null network dot ids as a match.
            if (Objects.equals(annualUser.getNetworkDotId(), device.getNetworkDotId())){
                return ResultUtil.success(annualUser);
            } else {
                log.info("用户{}购买包年站点{}与设备{}站点{}不一致，不能使用包年",userId,annualUser.getNetworkDotId(),deviceCode,device.getNetworkDotId());
                return ResultUtil.error("无可用包年");
            }
        } catch (Exception e) {
            log.error("获取包年信息报错：" + e.getMessage(),e);
            return ResultUtil.error("获取包年信息失败");
        }
    }

    @PostMapping("canBuy")
    @JwtIgnore
    public ResultUtil canBuy(@RequestParam("userId") Integer userId, @RequestParam("planId") Integer planId){
        // Eligibility rules and the response are left entirely to annualService.canBuy.
        return annualService.canBuy(userId,planId);
    }

    @PostMapping("save")
    @JwtIgnore
    public ResultUtil save(@RequestParam("userId") Integer userId, @RequestParam("planId") Integer planId, @RequestParam("deviceCode") String deviceCode){
        Device device = deviceService.findDeviceByDeviceCode(deviceCode);
        if (device == null) {
            return ResultUtil.error("该设备不存在");
        }
        // The purchase is bound to the device's network dot, which getAnnualUser later compares
        // against the device in use.
        return annualService.addAnnualUser(userId,planId,device.getNetworkDotId());
    }
}
