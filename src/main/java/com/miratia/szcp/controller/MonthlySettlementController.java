/*
 * One admin endpoint pages monthly settlement records with MyBatis-Plus, optionally filtered by
 * network dot and month, newest first. After the page is fetched, it loads all network dots and
 * admin users, builds id-to-name maps and writes the dot name and agent names onto each record.
 * The page object is then returned inside a success result. Dependencies arrive through the
 * constructor, and any exception is logged and answered with a generic error.
 */
package com.miratia.szcp.controller;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.miratia.szcp.entity.DbAdminUser;
import com.miratia.szcp.entity.MonthlySettlement;
import com.miratia.szcp.entity.NetworkDot;
import com.miratia.szcp.service.DbAdminUserService;
import com.miratia.szcp.service.MonthlySettlementService;
import com.miratia.szcp.service.TNetworkDotService;
import com.miratia.szcp.utils.ResultUtil;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 每月结算记录controller
 */
@Controller
@RequestMapping("sys/monthlySettlement")
public class MonthlySettlementController {
	private static final Logger log = LogManager.getLogger(MonthlySettlementController.class);

	private MonthlySettlementService service;
	private TNetworkDotService networkDotService;
	private DbAdminUserService adminUserService;

	@Autowired
	public MonthlySettlementController(MonthlySettlementService service, TNetworkDotService networkDotService,
			DbAdminUserService adminUserService) {
		this.service = service;
		this.networkDotService = networkDotService;
		this.adminUserService = adminUserService;
	}

	/**
	 * 查询每月结算列表
	 * @param page
	 * @param limit
	 * @param networkDotId
	 * @param month
	 * @return
	 */
	@RequestMapping("findList")
	@ResponseBody
	public ResultUtil findList(@RequestParam("page") Integer page, @RequestParam("limit") Integer limit, Integer networkDotId,String month) {
		try {
			QueryWrapper<MonthlySettlement> queryWrapper = new QueryWrapper<>();
			// Each filter is added only when supplied, so with neither the query covers every
			// record.
			if(networkDotId!=null) {
				queryWrapper.lambda().eq(MonthlySettlement::getNetworkDotId, networkDotId);	
			}
			if(StringUtils.isNotEmpty(month)) {
				queryWrapper.lambda().eq(MonthlySettlement::getMonth, month);
			}
			queryWrapper.lambda().orderByDesc(MonthlySettlement::getCreateTime);
			// Page takes the 1-based current page and the size, so page and limit pass straight
			// through without an offset calculation.
			IPage<MonthlySettlement> dataPage = service.page(new Page<>(page, limit), queryWrapper);

			// 转换id为中文名称
			List<NetworkDot> networkDotList = this.networkDotService.findAll();
			// Lookup tables are rebuilt from every network dot and admin user on each request.
			// Collectors.toMap throws on a duplicate id or a null value, so a missing name maps to
			// an empty one.
			Map<Integer, String> networkDotMap = networkDotList.stream()
					.collect(Collectors.toMap(NetworkDot::getId, d -> Objects.toString(d.getNetworkName(), "")));
			List<DbAdminUser> adminUserList = this.adminUserService.findAll();
			Map<Integer, String> adminUserMap = adminUserList.stream()
					.collect(Collectors.toMap(DbAdminUser::getId, a -> Objects.toString(a.getAdminFullname(), "")));
			// Only records on the current page are enriched; an id absent from a lookup map leaves
			// that name null.
			for (MonthlySettlement entity : dataPage.getRecords()) {
				entity.setNetworkDotName(networkDotMap.get(entity.getNetworkDotId()));
				entity.setFirstAgentName(adminUserMap.get(entity.getFirstAgentId()));
				// The second agent name is set only when a second agent id exists; otherwise it
				// stays as loaded.
				if(entity.getSecondAgentId()!=null) {
					entity.setSecondAgentName(adminUserMap.get(entity.getSecondAgentId()));	
				}
			}
			// The whole page object is returned, so the records and the paging totals travel
			// together rather than through a separate count call.
			return ResultUtil.success("查询成功", dataPage);
		} catch (Exception e) {
			log.error("查询每月结算记录报错" + e.getMessage(), e);
			return ResultUtil.error("查询失败");
		}
	}
}
