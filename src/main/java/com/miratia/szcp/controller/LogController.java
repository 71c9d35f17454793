/*
 * Admin endpoints page through, record and purge operation log entries via DbLogService, returning
 * ResultUtil responses with code 200 on success. Every handler catches any exception and answers
 * with an error result instead.
 */
package com.miratia.szcp.controller;

import com.miratia.szcp.entity.DbLog;
import com.miratia.szcp.service.DbLogService;
import com.miratia.szcp.utils.ResultUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 日志控制器
 */
@Controller
@RequestMapping("sys/log")
public class LogController {

	@Autowired
	private DbLogService logService;

	/**
	 * 获取日志列表
	 * 
	 * @param page
	 * @param limit
	 * @return
	 */
	@RequestMapping("getLogList")
	@ResponseBody
	public ResultUtil getLogList(Integer page, Integer limit) {
		try {
			ResultUtil resultUtil = new ResultUtil();
			Map<String, Object> map = new HashMap<>();
			// Here page and limit are optional, so a missing value makes unboxing throw and the
			// request gets the error result; otherwise page 2 with limit 15 starts at row 15.
			map.put("curPageStarRow", (page - 1) * limit);
			map.put("limit", limit);
			resultUtil.setCode(200);
			resultUtil.setCount(this.logService.findLogListCount(map));
			resultUtil.setData(this.logService.findLogList(map));
			resultUtil.setMsg("查询日志成功");
			return resultUtil;
		} catch (Exception e) {
			return ResultUtil.error("查询日志失败");
		}
	}

	/**
	 * 添加日志
	 * @param dbLog
	 * @return
	 */
	@RequestMapping("addLog")
	@ResponseBody
	public ResultUtil addLog(DbLog dbLog) {
		try {
			// Only admin name, operation, method, params and ip are copied into the map passed to
			// addLog; other DbLog fields are not sent.
			Map<String, Object> map = new HashMap<>();
			map.put("adminName", dbLog.getAdminName());
			map.put("operation", dbLog.getOperation());
			map.put("method", dbLog.getMethod());
			map.put("params", dbLog.getParams());
			map.put("ip", dbLog.getIp());
			ResultUtil resultUtil = new ResultUtil();
			resultUtil.setMsg("添加日志成功");
			this.logService.addLog(map);		
			resultUtil.setCode(200);
			return resultUtil;
		} catch (Exception e) {
			return ResultUtil.error("添加日志失败");
		}
	}
	
	/**
	 * 删除日志
	 * @param date
	 * @return
	 */
	@RequestMapping("deleteLog")
	@ResponseBody
	public ResultUtil deleteLog(String date){
		try {
			// The date string must follow the yyyy-MM-dd HH:mm:ss pattern; a null or unparsable
			// value throws before delLogsByDate is called, giving the error result.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date parseDate = simpleDateFormat.parse(date);
			ResultUtil resultUtil = new ResultUtil();
			logService.delLogsByDate(parseDate);
			resultUtil.setCode(200);
			resultUtil.setMsg("删除日志成功");
			return resultUtil;
		} catch (Exception e) {
			return ResultUtil.error("删除日志失败");
		}		
	}

}
