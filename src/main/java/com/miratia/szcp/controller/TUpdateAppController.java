/*
 * Manages device upgrade-file records: paged listing, adding, editing and soft-deleting entries, a
 * lookup by device code, and sending an upgrade to a device. Listing and the device-code lookup
 * carry @JwtIgnore, unlike the other endpoints. Most handlers turn a service exception into a
 * generic error response, but findDeviceCode and sendUpgradeBin1 have no try block.
 */
package com.miratia.szcp.controller;

import com.miratia.szcp.config.jwt.JwtIgnore;
import com.miratia.szcp.entity.UpdateApp;
import com.miratia.szcp.service.TDeviceService;
import com.miratia.szcp.service.TUpdateAppService;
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
@RequestMapping("sys/updateApp")
public class TUpdateAppController {

    @Autowired
    private TUpdateAppService tUpdateAppService;
    @Autowired
    private TDeviceService tDeviceService;

    @RequestMapping("findUpdateAppList")
    @ResponseBody
    @JwtIgnore
    public ResultUtil findUpdateAppList(HttpServletRequest request, @RequestParam("page") Integer page, @RequestParam("limit") Integer limit, String fileName){
        try {
            Map map = new HashMap();
            // This paging key is spelled curPageStartRow, unlike curPageStarRow in the other
            // controllers. The offset is (page - 1) * limit, so page 1 with limit 10 starts at row
            // 0.
            map.put("curPageStartRow", (page-1) * limit);
            map.put("limit", limit);
            map.put("fileName", fileName);
            ResultUtil resultUtil = new ResultUtil();
            resultUtil.setData(tUpdateAppService.findUpdateAppList(map));
            resultUtil.setMsg("查询列表成功");
            resultUtil.setCode(200);
            // The total comes from the same map, so it follows the same fileName filter as the
            // rows.
            resultUtil.setCount(tUpdateAppService.findUpdateAppListCount(map));
            return resultUtil;
        } catch (Exception e) {
            return ResultUtil.error("查询列表失败");
        }
    }


    @RequestMapping("addUpdateApp")
    @ResponseBody
    public ResultUtil addUpdateApp(@RequestParam("fileName") String fileName, @RequestParam("upfileUrl") String upfileUrl,  @RequestParam("md5Value") String md5Value, @RequestParam("fileSize") Integer fileSize, @RequestParam("remark") String remark){
        try {
            // All five fields are required request parameters, so Spring rejects a request missing
            // any of them before the method runs.
            UpdateApp updateApp = new UpdateApp();
            updateApp.setFileName(fileName);
            updateApp.setUpfileUrl(upfileUrl);
            updateApp.setMd5Value(md5Value);
            updateApp.setFileSize(fileSize);
            updateApp.setRemark(remark);
            int i = tUpdateAppService.addUpdateAppInfo(updateApp);
            // Success is judged only by a positive insert count.
            if (i > 0){
                return ResultUtil.success("添加成功");
            }
            return ResultUtil.error("添加失败");
        } catch (Exception e) {
            return ResultUtil.error("系统异常");
        }
    }

    @RequestMapping("editUpdateApp")
    @ResponseBody
    public ResultUtil editUpdateApp(@RequestParam("id") Integer id,@RequestParam("fileName") String fileName, @RequestParam("upfileUrl") String upfileUrl,  @RequestParam("md5Value") String md5Value, @RequestParam("fileSize") Integer fileSize, @RequestParam("remark") String remark){
        try {
            // Edit sends all five fields together with the id in one map to the service.
            Map map = new HashMap();
            map.put("fileName", fileName);
            map.put("upfileUrl", upfileUrl);
            map.put("md5Value", md5Value);
            map.put("fileSize", fileSize);
            map.put("remark", remark);
            map.put("id", id);
            int i = tUpdateAppService.editUpdateApp(map);
            if (i > 0){
                return ResultUtil.success("更新升级列表成功");
            }
            return ResultUtil.error("更新升级列表失败");
        } catch (Exception e) {
            return ResultUtil.error("系统异常");
        }
    }

    @RequestMapping("findDeviceCode")
    @ResponseBody
    @JwtIgnore
    public ResultUtil findDeviceCode(@RequestParam("deviceCode") String deviceCode){
        // Whatever the service returns, including null, is wrapped as the data of a success
        // result.
        return ResultUtil.success(tUpdateAppService.findDeviceCode(deviceCode));
    }

    @RequestMapping("deleteUpdateAppFile")
    @ResponseBody
    public ResultUtil deleteUpdateAppFile(@RequestParam("id") Integer id){
        try {
            Map map = new HashMap();
            map.put("id", id);
            // Deletion reuses editUpdateApp with only id and isDelete = 1, which makes it a soft
            // delete. Success is returned whatever row count comes back, even for an unknown id.
            map.put("isDelete", 1);
            tUpdateAppService.editUpdateApp(map);
            return ResultUtil.success("删除成功");
        } catch (Exception e) {

            return ResultUtil.error("删除失败");
        }
    }
    @RequestMapping("sendUpgradeBin1")
    @ResponseBody
    public ResultUtil sendUpgradeBin1(@RequestParam("deviceCode") String deviceCode, @RequestParam("upGradeVersion") String upGradeVersion){
        // The service's ResultUtil is returned as it is, so the success and error messages come
        // from sendUpgradeBin.
        return tDeviceService.sendUpgradeBin(deviceCode, upGradeVersion);
    }

}
