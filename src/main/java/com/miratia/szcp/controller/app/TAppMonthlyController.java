/*
 * Serves the app's monthly-plan endpoints: listing the plans offered for a device, reporting a
 * user's current monthly subscription, and checking eligibility for, buying or upgrading a plan.
 * When a device code is used, the device's network dot id decides which plans apply or whether a
 * subscription may be used on that device. Purchase, upgrade and eligibility rules are left to the
 * monthly service, and this controller only resolves inputs and picks the error message. Every
 * handler is marked with JwtIgnore and takes the user id as a plain request parameter.
 */
package com.miratia.szcp.controller.app;

import com.alibaba.fastjson.JSON;
import com.miratia.szcp.config.jwt.JwtIgnore;
import com.miratia.szcp.entity.Device;
import com.miratia.szcp.entity.NetworkDot;
import com.miratia.szcp.entity.TAppUser;
import com.miratia.szcp.entity.TMonthly;
import com.miratia.szcp.entity.TMonthlyContent;
import com.miratia.szcp.service.TAppUserService;
import com.miratia.szcp.service.TDeviceService;
import com.miratia.szcp.service.TMonthlyContentService;
import com.miratia.szcp.service.TMonthlyService;
import com.miratia.szcp.service.TNetworkDotService;
import com.miratia.szcp.utils.ResultUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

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
@RequestMapping("app/monthly")
public class TAppMonthlyController {

    @Autowired
    private TDeviceService deviceService;

    @Autowired
    private TNetworkDotService networkDotService;

    @Autowired
    private TMonthlyService monthlyService;

    @Autowired
    private TMonthlyContentService monthlyContentService;

    @Autowired
    private TAppUserService userService;

    Logger logger = LogManager.getLogger(TAppMonthlyController.class);


    /**
     * Picks the plan list from one of two sources. When the device's network dot has a
     * comma-separated list of content ids, exactly those ids are loaded. Otherwise plans are
     * looked up by the dot's admin id, or by an empty id list when no dot is found. The user's
     * charging power, when a user id is given and that user is found, is passed to either lookup,
     * and plans outside their date window are dropped afterwards.
     */
    @GetMapping("getPlanList")
    @JwtIgnore
    public ResultUtil getPlanList(@RequestParam("deviceCode") String deviceCode, Integer userId) {
        if (StringUtils.isBlank(deviceCode)) {
            return ResultUtil.error("参数为空");
        }
        try {
            TAppUser appUser = null;
            if (userId != null){
                appUser = userService.findAppUserById(userId);
            }

            //根据deviceCode获取设备信息
            Device device = deviceService.findDeviceByDeviceCode(deviceCode);
            NetworkDot networkDot = networkDotService.findNetworkDotInfoById(device.getNetworkDotId());
            List<TMonthlyContent> monthlyContentList;
            if (networkDot != null && !StringUtils.isEmpty(networkDot.getMonthlyContentIds())) {
                String contentIds = networkDot.getMonthlyContentIds();
                // For example "3,7,12" yields ids [3, 7, 12]; an entry such as " 7" makes parseInt
                // throw, which ends in the catch below with the generic error.
                String[] strs = contentIds.split(",");
                List<Integer> ids = new ArrayList<>();
                for (int i = 0; i < strs.length; i++) {
                    ids.add(Integer.parseInt(strs[i]));
                }
                monthlyContentList = monthlyContentService.getMonthlyContentByIds(ids,appUser != null ? appUser.getChargingPower() : null);
            } else {
                // With no dot the list stays empty, so the service receives an empty id list
                // rather than null.
                List<Integer> ids = new ArrayList<>();
                if(Objects.nonNull(networkDot)){
                    ids.add(networkDot.getAdminId());
                }
                monthlyContentList = monthlyContentService.getMonthlyContentList(ids, appUser != null ? appUser.getChargingPower() : null);
            }
            // 过滤掉时间过期的列表
            monthlyContentList = monthlyContentList.stream().filter(this::isContentValid).collect(Collectors.toList());

            return ResultUtil.success(monthlyContentList);
        } catch (Exception e) {
            // Any exception from the lookups or the parsing is printed and reported as one failure
            // message, so the caller cannot tell which step failed.
            e.printStackTrace();
            return ResultUtil.error("获取包月方案失败");
        }
    }

    /**
     * 判断包月方案是否有效
     */
    private boolean isContentValid(TMonthlyContent content) {
        // The start is inclusive and the end exclusive, so a plan whose end equals the current
        // instant is already excluded; a plan missing either bound is always kept.
        Date now = new Date();
        if (content.getStartDate() == null || content.getEndDate() == null) {
            return true;
        } else {
            return now.compareTo(content.getStartDate()) >= 0 && now.compareTo(content.getEndDate()) < 0;
        }
    }

    /**
     * Returns the subscription only when the service finds one and it reports itself available.
     * With a device code, the subscription must also have no network dot or be bound to the same
     * dot as the device.
     */
    @GetMapping("getMonthly")
    @JwtIgnore
    public ResultUtil getMonthly(@RequestParam("userId") Integer userId, String deviceCode) {
        try {
            logger.info("userId:{},deviceCode:{}", userId, deviceCode);
            TMonthly monthly = monthlyService.getMonthlyByUserId(userId);
            if (monthly != null) {
                logger.info("用户{}包月信息：{}", userId, JSON.toJSONString(monthly));
            }
            //如果没有包月信息，提示未购买包月或者包月过期
            if (monthly == null || !monthly.isAvailable()) {
                return ResultUtil.error("未购买包月或包月已过期");
            }

            if (StringUtils.isEmpty(deviceCode)) {
                return ResultUtil.success(monthly);
            } else {
                // An Integer compareTo result of 0 means equal values; a subscription without a
                // dot id is accepted on any device.
                Device device = deviceService.findDeviceByDeviceCode(deviceCode);
                //如果有设备编号进一步判断设备是否可用
                if (monthly.getNetworkDotId() == null || monthly.getNetworkDotId().compareTo(device.getNetworkDotId()) == 0) {
                    return ResultUtil.success(monthly);
                } else {
                    //如果包月表明写了当前购买的网点，而当前设备的网点不等于当前包月设置的网点，证明包月不可用改设备
                    return ResultUtil.error("无可用包月");
                }
            }
        } catch (Exception e) {
            logger.error("获取包月信息报错：" + e.getMessage(), e);
            return ResultUtil.error("获取包月信息失败");
        }
    }

    /**
     * Unlike getMonthly, expiry is judged only by comparing the end time with now, so an end time
     * equal to now still passes. A device with no dot id is also accepted, and the user's charging
     * power is copied onto the returned subscription.
     */
    @GetMapping("getMonthlyUser")
    @JwtIgnore
    public ResultUtil getMonthlyUser(@RequestParam("userId") Integer userId, String deviceCode) {
        try {
            logger.info("userId:{},deviceCode:{}", userId, deviceCode);
            TMonthly monthly = monthlyService.getMonthlyByUserId(userId);
            if (monthly != null) {
                logger.info("用户{}包月信息：{}", userId, JSON.toJSONString(monthly));
            }
            //如果没有包月信息，提示未购买包月
            if (monthly == null) {
                return ResultUtil.error("未购买包月");
            }

            if(monthly.getEndTime().compareTo(new Date()) < 0){
                return ResultUtil.error("包月已过期");
            }

            // The charging power is set before the device check, so both success paths return it.
            TAppUser user = userService.findAppUserById(userId);
            monthly.setUserChargingPower(user.getChargingPower());
            if (StringUtils.isEmpty(deviceCode)) {
                return ResultUtil.success(monthly);
            } else {
                Device device = deviceService.findDeviceByDeviceCode(deviceCode);
                //如果有设备编号进一步判断设备是否可用
                if (monthly.getNetworkDotId() == null || device.getNetworkDotId() == null||monthly.getNetworkDotId().compareTo(device.getNetworkDotId()) == 0) {
                    return ResultUtil.success(monthly);
                } else {
                    //如果包月表明写了当前购买的网点，而当前设备的网点不等于当前包月设置的网点，证明包月不可用改设备
                    return ResultUtil.error("无可用包月");
                }
            }
        } catch (Exception e) {
            logger.error("获取包月信息报错：" + e.getMessage(), e);
            return ResultUtil.error("获取包月信息失败");
        }
    }

    /**
     * Eligibility is decided entirely by the monthly service, and its result is returned
     * unchanged.
     */
    @PostMapping("canBuyMonthly")
    @JwtIgnore
    public ResultUtil canBuyMonthly(@RequestParam("userId") Integer userId, @RequestParam("contentId") Integer contentId) {

        return monthlyService.canBuyMonthly(userId, contentId);
    }

    /**
     * Ties the purchase to the network dot of the given device, which is what getMonthly and
     * getMonthlyUser later compare against to reject use at other dots.
     */
    @PostMapping("saveMonthly")
    @JwtIgnore
    public ResultUtil saveMonthly(@RequestParam("userId") Integer userId, @RequestParam("contentId") Integer contentId, @RequestParam("deviceCode") String deviceCode) {
        //按设备编号所在网点进行购买
        Device device = deviceService.findDeviceByDeviceCode(deviceCode);
        if (device == null) {
            return ResultUtil.error("该设备不存在");
        }
        return monthlyService.addMonthly(userId, contentId, device.getNetworkDotId());
    }

    /**
     * Same flow as saveMonthly, but delegates to the service's upgrade path with the device's dot
     * id.
     */
    @PostMapping("upgradeMonthly")
    @JwtIgnore
    public ResultUtil upgradeMonthly(@RequestParam("userId") Integer userId, @RequestParam("contentId") Integer contentId, @RequestParam("deviceCode") String deviceCode) {

        //按设备编号所在网点进行购买
        Device device = deviceService.findDeviceByDeviceCode(deviceCode);
        if (device == null) {
            return ResultUtil.error("该设备不存在");
        }
        return monthlyService.upgradeMonthly(userId, contentId, device.getNetworkDotId());

    }
}
