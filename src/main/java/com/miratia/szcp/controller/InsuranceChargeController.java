/*
 * Admin endpoints list, create, edit and soft-delete insurance charge records through
 * InsuranceChargeService, wrapping each outcome in ResultUtil. Listing turns the page number into
 * a row offset, and add stamps the record with the current admin taken from a request attribute.
 * Update and delete both call service.update with a parameter map, and any exception becomes an
 * error result.
 */
package com.miratia.szcp.controller;

import com.miratia.szcp.entity.DbAdminUser;
import com.miratia.szcp.entity.InsuranceCharge;
import com.miratia.szcp.service.InsuranceChargeService;
import com.miratia.szcp.utils.ResultUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/sys/insuranceCharge")
public class InsuranceChargeController {
	private static final Logger log = LogManager.getLogger(InsuranceChargeController.class);
	
	@Autowired
	private InsuranceChargeService service;
	
	@RequestMapping(value = "findList")
	public ResultUtil findList(@RequestParam("page")Integer page, @RequestParam("limit")Integer limit,Integer type) {
		try {
			Map map = new HashMap();
			// Converts the 1-based page into a starting row offset, e.g. page 3 with limit 10
			// gives 20; the same map feeds both the list and the count query.
			map.put("curPageStarRow", (page-1)*limit);
			map.put("limit", limit);
			map.put("type", type);			
			ResultUtil resultUtil = new ResultUtil();
			resultUtil.setMsg("查询成功");
			resultUtil.setCode(200);
			resultUtil.setData(service.findList(map));
			resultUtil.setCount(service.findCount(map));
			return resultUtil;
		} catch (Exception e) {
			return(ResultUtil.error("查询失败"));
		}		
		
	}
	
	// 添加
	@RequestMapping(value = "add")
	public ResultUtil add(HttpServletRequest request,InsuranceCharge entity) {
		try {
			// Reads the logged-in admin from a request attribute; if it is absent, getId throws,
			// the catch logs it and the shared error result below is returned.
			DbAdminUser adminUser = (DbAdminUser)request.getAttribute("adminUser");
			entity.setAdminId(adminUser.getId());
			int i = service.insert(entity);
			// A zero affected-row count falls through to the error return after the try block.
			if(i > 0) {
				return(ResultUtil.success("添加成功"));
			}
		} catch (Exception e) {
			log.error("添加出错："+e.getMessage(),e);
		}
		return(ResultUtil.error("添加失败"));
	}
	
	// 更新
	@RequestMapping(value = "update")
	public ResultUtil update(@RequestParam("id")Integer id,String name, Integer months,Integer giveMonths,@RequestParam("fee")Double fee) {
		try {
			Map map = new HashMap();
			map.put("id", id);
			map.put("name", name);
			map.put("months", months);
			map.put("giveMonths", giveMonths);
			map.put("fee", fee);
			int i = service.update(map);
			if(i > 0) {
				return(ResultUtil.success("更新成功"));
			}
		} catch (Exception e) {
			log.error("更新出错："+e.getMessage(),e);
		}
		return(ResultUtil.error("更新失败"));
	}
	
	// 删除
	@RequestMapping(value = "delete")
	public ResultUtil delete(@RequestParam("id")Integer id) {
		try {
			Map map = new HashMap();
			map.put("id", id);
			// Deletion is a flag update through the same service.update used for editing, so the
			// row stays in storage with isDelete set to 1.
			map.put("isDelete", 1);
			int i = service.update(map);
			if(i > 0) {
				return(ResultUtil.success("删除成功"));
			}
		} catch (Exception e) {
			log.error("更新出错："+e.getMessage(),e);
		}
		return(ResultUtil.error("删除失败"));
	}
}
