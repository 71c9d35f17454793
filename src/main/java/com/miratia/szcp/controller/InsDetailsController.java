/*
 * Exposes two endpoints under sys/insDetails for AppInsuranceDetails records: a paged, filtered
 * listing and a refund flag update. Both delegate to the injected AppInsDetailsService; findList
 * builds one parameter map that feeds both the page query and the count query, so the returned
 * rows and total use the same filters.
 */
package com.miratia.szcp.controller;

import com.miratia.szcp.entity.AppInsuranceDetails;
import com.miratia.szcp.service.AppInsDetailsService;
import com.miratia.szcp.utils.ResultUtil;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("sys/insDetails")
public class InsDetailsController {

	@Autowired
	public AppInsDetailsService service;

	@RequestMapping("findList")
	@ResponseBody
	public ResultUtil findList(@RequestParam("page") Integer curPage, @RequestParam("limit") Integer limit,
			Integer userId, String phone, String createTimeStart, String createTimeEnd) {

		try {
			Map<String, Object> map = new HashMap<String, Object>();
			// Converts the 1-based page number to a row offset: page 3 with limit 10 gives 20, and
			// page 1 gives 0.
			map.put("curPageStarRow", ((curPage - 1) * limit));// 当前页第一条数据的位置
			map.put("limit", limit);
			map.put("userId", userId);
			map.put("phone", phone);
			map.put("createTimeStart", createTimeStart);
			map.put("createTimeEnd", createTimeEnd);
			ResultUtil resultUtil = new ResultUtil();
			resultUtil.setData(service.findPage(map));
			resultUtil.setCount(service.findCount(map));
			resultUtil.setMsg("查询成功");
			resultUtil.setCode(200);
			return resultUtil;
		} catch (Exception e) {
			// Any failure while building the map or querying yields this generic error result
			// instead of propagating.
			return ResultUtil.error("系统异常");
		}
	}

	@PostMapping(value = "refund")
	@ResponseBody
	public ResultUtil refund(@RequestParam("id") Integer id) {
		AppInsuranceDetails insuranceDetail = service.findById(id);
		if (insuranceDetail != null) {
			insuranceDetail.setIsRefunded(1);
			service.update(insuranceDetail);
		}
		// Success is returned even when no record matches the id, so callers cannot tell a missing
		// record from a completed update.
		return ResultUtil.success("操作成功");
	}

}
