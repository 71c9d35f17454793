/*
 * Lists user feedback records, scoped to the caller's role, and marks a record as handled. The
 * list query and its count share one filter map, and the count is fetched only when the page is
 * not empty.
 */
package com.miratia.szcp.controller;

import com.miratia.szcp.entity.DbAdminUser;
import com.miratia.szcp.service.TDeviceFeeBackService;
import com.miratia.szcp.utils.ResultUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 用户反馈
 */
@Controller
@RequestMapping("sys/feeback")
public class TDeviceFeeBackController {

    @Autowired
    private TDeviceFeeBackService tDeviceFeeBackService;
    //查询用户反馈列表
    @RequestMapping("findDeviceFeeBackList")
    @ResponseBody
    public ResultUtil findDeviceFeeBackList(HttpServletRequest request,@RequestParam("page") Integer page, @RequestParam("limit") Integer limit,String reservedPhone, Integer status, String createTimeStart, String createTimeEnd){
        try {
            //获取登录的user
            DbAdminUser adminUser =(DbAdminUser) request.getAttribute("adminUser");
            //进行判断查询默认数据
            Map map = new HashMap();
            // Roles 3, 4 and 5 each filter on a different agent column keyed by their own id; any
            // other role gets no scope key and sees all records.
            if(adminUser.getRoleId()==3){//一级代理查看自己的数据
                map.put("firstAgentId",adminUser.getId());
            }else if(adminUser.getRoleId()==4) {//二级代理查看自己的数据
                map.put("secondAgentId", adminUser.getId());
            }else if(adminUser.getRoleId()==5){//商家仅看自己的数据
                map.put("thirdAgentId" ,adminUser.getId());
            }
            //查询条件
            map.put("curPageStarRow",(page-1)*limit);//起始行
            map.put("limit",limit);//长度
            map.put("reservedPhone",reservedPhone);//手机号
            map.put("createTimeStart",createTimeStart);//开始时间
            // The end time goes into the key "createEnd", not "createTimeEnd".
            map.put("createEnd",createTimeEnd);//结束时间
            map.put("status",status);//状态
            List<Map> deviceFeeBack = tDeviceFeeBackService.findDeviceFeeBack(map);
            if(deviceFeeBack !=null && deviceFeeBack.size()>0){
                // The count query runs only when the page has rows.
                return ResultUtil.success("查询反馈列表成功",deviceFeeBack,tDeviceFeeBackService.findDeviceFeeBackCount(map));
            }
            // An empty or null page is returned without a count.
            return ResultUtil.success(deviceFeeBack);
        }catch (Exception e){
            return ResultUtil.error("系统异常");
        }
    }
    //修改反馈状态
    @RequestMapping("updateDeviceFeeBackList")
    @ResponseBody
    public ResultUtil updateDeviceFeeBackList(Integer id){
        try {
            Map map = new HashMap();
            map.put("id",id);//用反馈id修改数据
            // Status 1 marks the feedback as handled, and a count of 0 is reported as failure.
            map.put("status",1);//传入值为1，表示处理过这条数据
            int i = tDeviceFeeBackService.updateFeeback(map);
            if(i>0){
                return ResultUtil.success("修改状态成功");
            }
            return ResultUtil.error("修改数据失败");
        }catch (Exception e){
            return ResultUtil.error("系统异常");
        }
    }
}
