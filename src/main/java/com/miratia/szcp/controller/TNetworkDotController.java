/*
 * Spring MVC endpoints under sys/networkDot let a logged-in admin list, add, edit and delete
 * network dots, with results wrapped in ResultUtil. Each handler copies request values into a
 * HashMap and passes it to TNetworkDotService. Edits that touch the month-card flag or the minimum
 * price also push those values to the dot's devices through TDeviceService. The listing restricts
 * its query to the caller's id plus the ids of admins below the caller, gathered through
 * DbAdminUserService. Every handler except findAll catches any exception, logs it and returns an
 * error result instead of throwing.
 */
package com.miratia.szcp.controller;

import com.miratia.szcp.config.jwt.JwtIgnore;
import com.miratia.szcp.entity.DbAdminUser;
import com.miratia.szcp.entity.NetworkDot;
import com.miratia.szcp.service.DbAdminUserService;
import com.miratia.szcp.service.TDeviceService;
import com.miratia.szcp.service.TNetworkDotService;
import com.miratia.szcp.utils.ResultUtil;
import com.miratia.szcp.utils.StringISNULLUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * <p>
 * 网点表 前端控制器
 * </p>
 *
 */
@Controller
@RequestMapping("sys/networkDot")
public class TNetworkDotController {
	private final static Logger logger = LoggerFactory.getLogger(TNetworkDotController.class);
	@Autowired
	private TNetworkDotService tNetworkDotService;
	@Autowired
	private DbAdminUserService adminUserService;
	@Autowired
	private TDeviceService deviceService;

	/**
	 * 查询网点信息
	 * 
	 * @param request
	 * @param page
	 * @param limit
	 * @param networkAddress
	 * @param dealerId
	 * @return
	 */
	@RequestMapping("findNetworkDot")
	@ResponseBody
	public ResultUtil findNetworkDotInfo(HttpServletRequest request, @RequestParam("page") Integer page,
			@RequestParam("limit") Integer limit, String networkAddress, Integer dealerId) {
		try {
			// The admin user comes from the request attribute "adminUser"; if that attribute is
			// absent, adminUser.getId() throws a NullPointerException, which the catch turns into
			// the error result.
			DbAdminUser adminUser = (DbAdminUser) request.getAttribute("adminUser");
			Map map = new HashMap<>();
			// The map first serves the descendant lookups with offset 0 and limit 100. The
			// request's paging values replace these only after the walk finishes, because the same
			// map is reused for the final query.
			map.put("curPageStarRow", 0);
			map.put("limit", 100);
			map.put("parentId", adminUser.getId());
			List<Integer> ids = new ArrayList<>();
			List<Map> adminUserList = adminUserService.findAdminUserListByParentId(map);
			// The caller's own id is always added, so the ids list is never empty even when the
			// caller has no sub-admins.
			ids.add(adminUser.getId());
			if (!adminUserList.isEmpty()) {
				for (Map child : adminUserList) {
					// The walk goes up to three levels below the caller. An admin whose roleId is
					// 5 is still added to ids, but its own sub-admins are never fetched. Each
					// lookup overwrites parentId in the shared map before calling the service.
					if (StringISNULLUtil.mapToInteger(child.get("roleId")) != 5) {
						map.put("parentId", child.get("id"));
						List<Map> grandchildList = adminUserService.findAdminUserListByParentId(map);
						if (!grandchildList.isEmpty()) {
							for (Map grandchild : grandchildList) {
								if (StringISNULLUtil.mapToInteger(grandchild.get("roleId")) != 5) {
									map.put("parentId", grandchild.get("id"));
									List<Map> greatGrandchildList = adminUserService.findAdminUserListByParentId(map);
									if (!greatGrandchildList.isEmpty()) {
										for (Map greatGrandchild : greatGrandchildList) {
											// Great-grandchildren are added whatever their role,
											// and the walk goes no deeper than this level.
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
			// The offset comes from the 1-based page: page 3 with limit 10 starts at row 20. A
			// null page or limit throws here and yields the error result.
			map.put("curPageStarRow", (page - 1) * limit);
			map.put("limit", limit);
			map.put("dealerId", dealerId);

			map.put("networkAddress", networkAddress);
			map.put("ids", ids);
			ResultUtil resultUtil = new ResultUtil();
			// The count and the rows are queried with the same map, so both apply the same ids,
			// dealerId and networkAddress filters.
			int networkDotCount = tNetworkDotService.findNetworkDotCount(map);
			resultUtil.setMsg("查询网点信息成功");
			resultUtil.setCode(200);
			resultUtil.setData(tNetworkDotService.findNetworkDotInfo(map));
			resultUtil.setCount(networkDotCount);
			return resultUtil;
		} catch (Exception e) {
			logger.error("查询网点信息报错：" + e.getMessage(), e);
			return ResultUtil.error("查询网点信息失败");
		}
	}

	/**
	 * Returns every dot with no paging or ids filter. Unlike the other handlers here, it is marked
	 * JwtIgnore and has no try/catch.
	 */
	@RequestMapping("findAll")
	@ResponseBody
	@JwtIgnore
	public ResultUtil findAll() {
		return ResultUtil.success(tNetworkDotService.findAll());
	}

	/**
	 * 添加网点信息
	 * 
	 * @param networkDot
	 * @return
	 */
	@RequestMapping("addNetworkDot")
	@ResponseBody
	public ResultUtil addNetworkDot(NetworkDot networkDot) {
		try {
			// Only the fields listed here reach the service; annualPlanId, which the update
			// handler sets, is not copied on add.
			Map map = new HashMap<>();
			map.put("adminId", networkDot.getAdminId());
			map.put("networkName", networkDot.getNetworkName());
			map.put("networkProvince", networkDot.getNetworkProvince());
			map.put("networkAddress", networkDot.getNetworkAddress());
			map.put("networkLongitude", networkDot.getNetworkLongitude());
			map.put("networkLatitude", networkDot.getNetworkLatitude());
			map.put("hasMonthCard", networkDot.getHasMonthCard());
			map.put("minimumPrice", networkDot.getMinimumPrice());
			map.put("discountRechargeId", networkDot.getDiscountRechargeId());
			map.put("electricPrice", networkDot.getElectricPrice());
			map.put("electricFeeType", networkDot.getElectricFeeType());
			map.put("serviceFeeType", networkDot.getServiceFeeType());
			tNetworkDotService.addNetworkDot(map);
			return ResultUtil.success("添加成功");
		} catch (Exception e) {
			logger.error("添加网点报错：" + e.getMessage(), e);
			return ResultUtil.error("添加网点失败");
		}
	}

	/**
	 * 更新网点数据
	 * 
	 * @param networkDot
	 * @return
	 */
	@RequestMapping("updateNetworkDot")
	@ResponseBody
	public ResultUtil updateNetworkDot(NetworkDot networkDot) {
		try {
			Map map = new HashMap<>();
			map.put("id", networkDot.getId());
			map.put("adminId", networkDot.getAdminId());
			map.put("networkProvince", networkDot.getNetworkProvince());
			map.put("networkName", networkDot.getNetworkName());
			map.put("networkAddress", networkDot.getNetworkAddress());
			map.put("networkLongitude", networkDot.getNetworkLongitude());
			map.put("networkLatitude", networkDot.getNetworkLatitude());
			map.put("hasMonthCard", networkDot.getHasMonthCard());
			map.put("minimumPrice", networkDot.getMinimumPrice());
			map.put("discountRechargeId", networkDot.getDiscountRechargeId());
			map.put("electricPrice", networkDot.getElectricPrice());
			map.put("electricFeeType", networkDot.getElectricFeeType());
			map.put("serviceFeeType", networkDot.getServiceFeeType());
			// The steps run in order: dot row, annual plan, device month-card flag, then device
			// minimum price. An exception at any step returns the error result after the earlier
			// calls have already been made.
			tNetworkDotService.updateNetWorkDot(map);
			tNetworkDotService.updateAnnualPlanId(networkDot.getId(), networkDot.getAnnualPlanId());
			Map updateMap = new HashMap<>();
			// hasMonthCard is pushed to the dot's devices even when the request leaves it null.
			updateMap.put("hasMonthCard", networkDot.getHasMonthCard());
			updateMap.put("networkDotId", networkDot.getId());
			// 同步更新站点下设备的包月标识
			deviceService.updateDeviceHasMonthCard(updateMap);
			// The minimum price reaches the devices only when the request supplies one.
			if (networkDot.getMinimumPrice() != null) {
				updateMap = new HashMap<>();
				updateMap.put("minimumPrice", networkDot.getMinimumPrice());
				updateMap.put("networkDotId", networkDot.getId());
				deviceService.updateDeviceMinimumPrice(updateMap);
			}
			return ResultUtil.success("更新网点数据成功");
		} catch (Exception e) {
			logger.error("更新网点数据报错：" + e.getMessage(), e);
			return ResultUtil.error("更新网点数据失败");
		}
	}

	/**
	 * 更新站点抽单序号
	 *
	 * @param id
	 *            站点ID
	 * @param drawNumber
	 * @return
	 */
	@RequestMapping("updateDrawNumber")
	@ResponseBody
	public ResultUtil updateDrawNumber(String id, Integer drawNumber) {
		try {
			Map map = new HashMap<>();
			map.put("id", id);
			map.put("drawNumber", drawNumber);
			// Reuses the general dot update with a map holding only id and drawNumber.
			tNetworkDotService.updateNetWorkDot(map);
			return ResultUtil.success("更新站点抽单序号成功");
		} catch (Exception e) {
			logger.error("更新站点抽单序号报错：" + e.getMessage(), e);
			return ResultUtil.error("更新站点抽单序号失败");
		}
	}

	/**
	 * 更新站点包月信息
	 *
	 * @param ids
	 *            站点id
	 * @param hasMonthCard
	 * @param monthlyContentIds
	 * @return
	 */
	@RequestMapping("updateNetworkDotMonthlyInfo")
	@ResponseBody
	public ResultUtil updateNetworkDotMonthlyInfo(String ids, Integer hasMonthCard, String monthlyContentIds) {
		try {
			Map map = new HashMap<>();
			// ids is a comma-separated list such as "3,7,12", parsed to [3, 7, 12]. A null value,
			// an empty item between commas, or a space around an item makes parseInt or split
			// throw, which yields the error result.
			String[] strs = ids.split(",");
			List<Integer> list = new ArrayList<>();
			for (int i = 0; i < strs.length; i++) {
				list.add(Integer.parseInt(strs[i]));
			}
			map.put("ids", list);
			map.put("hasMonthCard", hasMonthCard);
			map.put("monthlyContentIds", monthlyContentIds);
			tNetworkDotService.updateNetworkDotMonthlyInfo(map);
			// The dots are updated first in one service call, then each dot gets its own device
			// update, one call per id.
			for (Integer id : list) {
				// 同步更新站点下设备的包月标识
				Map updateMap = new HashMap<>();
				updateMap.put("hasMonthCard", hasMonthCard);
				updateMap.put("networkDotId", id);
				deviceService.updateDeviceHasMonthCard(updateMap);
			}
			return ResultUtil.success("更新站点包月信息成功");
		} catch (Exception e) {
			logger.error("更新站点包月信息报错：" + e.getMessage(), e);
			return ResultUtil.error("更新站点包月信息失败");
		}
	}

	/**
	 * 删除网点信息
	 * 
	 * @param id
	 * @return
	 */
	@RequestMapping("deleteNetworkDot")
	@ResponseBody
	public ResultUtil deleteNetworkDot(Integer id) {
		try {
			ResultUtil resultUtil = new ResultUtil();
			// The data field carries whatever deleteNetWorkDot returns.
			resultUtil.setData(tNetworkDotService.deleteNetWorkDot(id));
			resultUtil.setCode(200);
			resultUtil.setMsg("删除网点信息成功");
			return resultUtil;
		} catch (Exception e) {
			logger.error("删除网点报错：" + e.getMessage(), e);
			return ResultUtil.error("删除网点信息失败");
		}
	}

}
