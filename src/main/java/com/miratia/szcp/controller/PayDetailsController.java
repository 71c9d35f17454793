/*
 * Admin endpoints search and delete recharge records through AppPayDetailsService. The search
 * builds one map of paging and filter values that feeds both the list query and the count query,
 * and deletion is keyed on the pay code.
 */
package com.miratia.szcp.controller;

import com.miratia.szcp.service.AppPayDetailsService;
import com.miratia.szcp.utils.ResultUtil;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("sys/payDetails")
public class PayDetailsController {

	@Autowired
	public AppPayDetailsService payDetailsService;
	
	/**
	 * 查询充值记录
	 * @param page
	 * @param limit
	 * @return
	 */
	@RequestMapping("findPayDetails")
	@ResponseBody
	public ResultUtil findPayDetails(@RequestParam("page")Integer page, @RequestParam("limit")Integer limit, 
				Integer type, Integer userId,String userName,String phone,
				String payCode, String createTimeStart, String createTimeEnd) {
		try {
			Map map = new HashMap();
			// A 1-based page becomes a row offset, e.g. page 1 with limit 20 starts at row 0;
			// filters that were not given are stored as null values.
			map.put("curPageStarRow", (page-1)*limit ); 
			map.put("limit", limit);
			map.put("payCode", payCode);
			map.put("userName", userName);	
			map.put("userId", userId);
			map.put("phone", phone);
			map.put("type", type);
			map.put("createTimeStart", createTimeStart);
			map.put("createTimeEnd", createTimeEnd);		
			ResultUtil resultUtil = new ResultUtil();
			resultUtil.setData(this.payDetailsService.findPayDetails(map));
			resultUtil.setCount(this.payDetailsService.findPayDetailsCount(map));
			resultUtil.setMsg("查询充值记录成功");
			resultUtil.setCode(200);
			return resultUtil;
		} catch (Exception e) {
			return(ResultUtil.error("系统异常"));
		}
	}
	
	/**
	 *删除充值记录
	 * @param payCode
	 * @return
	 */
	@RequestMapping("deletePayDetails")
	@ResponseBody
	public ResultUtil deletePayDetails(@RequestParam("payCode")String payCode) {
		// A zero affected-row count is reported as a missing record; this handler has no catch, so
		// a service exception leaves the method.
		return payDetailsService.deletePayDetails(payCode) > 0 ? ResultUtil.success("删除充值记录成功") : ResultUtil.error("充值记录不存在");
	}
}
