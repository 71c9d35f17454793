/*
 * Serves the admin endpoints that list, add, edit and soft-delete discounted recharge plans, and
 * wraps each outcome in a ResultUtil. Request values are copied into an entity or a key-value map
 * and handed to the injected service. Delete and edit both go through the same service update call
 * with different map keys. Any exception becomes an error result instead of propagating.
 */
package com.miratia.szcp.controller;

import com.miratia.szcp.entity.AppDiscountRecharge;
import com.miratia.szcp.entity.DbAdminUser;
import com.miratia.szcp.service.AppDiscountRechargeService;
import com.miratia.szcp.utils.ResultUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/** 
* @ClassName: DiscountRechargeController 
* @Description: 优惠充值方案
*/
@Controller
@RequestMapping("sys/discountRecharge")
public class DiscountRechargeController {

	@Autowired
	private AppDiscountRechargeService rechargeService;
	
	/**
	 * @Title: findRechargeList 
	 * @Description: 查询充值列表
	 * @param page
	 * @param limit
	 * @return: ResultUtil
	 */
	@RequestMapping("findRechargeList")
	@ResponseBody
	public ResultUtil findRechargeList(
			@RequestParam(value = "page", required = false, defaultValue = "1") Integer page,
			@RequestParam(value = "limit", required = false, defaultValue = "20") Integer limit){
		try {
			Map map=new HashMap();
			// Converts a 1-based page into a row offset; for example page=3 and limit=20 give 40,
			// so page is expected to be at least 1.
			map.put("curPageStarRow", (page-1)*limit);
			map.put("limit", limit);
			ResultUtil resultUtil=new ResultUtil();
			resultUtil.setMsg("查询充值套餐成功");
			resultUtil.setCode(200);
			// Data and count are filled from two separate service calls on the same map, so the
			// count serves as the total for paging.
			resultUtil.setData(rechargeService.findPage(map));
			resultUtil.setCount(rechargeService.findCount(map));
			return resultUtil;
		} catch (Exception e) {
			return ResultUtil.error("查询优惠充值方案报错");
		}
		
	}
	
	/**
	 * @Title: addRecharge 
	 * @Description: 添加优惠充值方案
	 * @param request
	 * @param recharge
	 * @param startDateStr
	 * @param endDateStr
	 * @return: ResultUtil
	 */
	@RequestMapping("addRecharge")
	@ResponseBody
	public ResultUtil addRecharge(HttpServletRequest request,AppDiscountRecharge recharge,String startDateStr,String endDateStr){
		try {
			// The admin user is read from a request attribute set earlier in the request; if it is
			// absent, getId throws and the catch returns the error result.
			DbAdminUser adminUser = (DbAdminUser) request.getAttribute("adminUser");
			recharge.setAdminId(adminUser.getId());
			// Dates are applied only when both strings are non-empty, so a lone start or end date
			// is ignored; a malformed date throws ParseException and reaches the catch.
			if(StringUtils.isNotEmpty(startDateStr)&&StringUtils.isNotEmpty(endDateStr)){
				DateFormat dateFormat =new SimpleDateFormat("yyyy-MM-dd");
				recharge.setStartDate(dateFormat.parse(startDateStr));
				recharge.setEndDate(dateFormat.parse(endDateStr));
			}
			int i = rechargeService.insert(recharge);
			// A positive row count from the service means the insert succeeded; zero yields the
			// failure message rather than the exception message.
			if(i>0){
				return ResultUtil.success("添加优惠充值方案成功");
			}
			return ResultUtil.error("添加优惠充值方案失败");
		} catch (Exception e) {
			return ResultUtil.error("添加优惠充值方案报错");
		}
	}
	
	/**
	 * @Title: deleteRecharge 
	 * @Description: 删除充值方案
	 * @param rechargeId
	 * @return: ResultUtil
	 */
	@RequestMapping("deleteRecharge")
	@ResponseBody
	public ResultUtil deleteRecharge(@RequestParam("rechargeId")Integer rechargeId){
		try {
			Map map=new HashMap();
			map.put("id", rechargeId);//充值方案id
			// Deletion only flags the record through the update path, so the row stays in storage.
			map.put("isDelete", 1);//标记为已删除
			int i = rechargeService.update(map);
			if(i>0){
				return ResultUtil.success("删除优惠充值方案成功");
			}
			return ResultUtil.error("删除优惠充值方案失败");
		} catch (Exception e) {
			return ResultUtil.error("删除优惠充值方案报错");
		}
	}
	
	/**
	 * @Title: updateRecharge 
	 * @Description: 更新优惠充值方案
	 * @param rechargeId
	 * @param rechargeAmount
	 * @param giftAmount
	 * @param startDateStr
	 * @param endDateStr
	 * @return: ResultUtil
	 */
	@RequestMapping("updateRecharge")
	@ResponseBody
	public ResultUtil updateRecharge(@RequestParam("rechargeId")Integer rechargeId,Double rechargeAmount,Double giftAmount,String startDateStr,String endDateStr){
		try {
			Map map=new HashMap();
			map.put("id", rechargeId);//充值方案id
			map.put("rechargeAmount", rechargeAmount);//充值金额
			map.put("giftAmount", giftAmount);//赠送金额
			// Both dates must be present to be parsed, as in addRecharge.
			if(StringUtils.isNotEmpty(startDateStr)&&StringUtils.isNotEmpty(endDateStr)){
				DateFormat dateFormat =new SimpleDateFormat("yyyy-MM-dd");
				map.put("startDate", dateFormat.parse(startDateStr));
				map.put("endDate", dateFormat.parse(endDateStr));
			}else{
				// When either date string is missing, both keys are still put with null values, so
				// the map always carries startDate and endDate.
				map.put("startDate", null);
				map.put("endDate", null);
			}
			int i = rechargeService.update(map);
			if(i>0){
				return ResultUtil.success("更新优惠充值方案成功");
			}
			return ResultUtil.error("更新优惠充值方案失败");
		} catch (Exception e) {
			return ResultUtil.error("更新优惠充值方案报错");
		}
	}
	
}
