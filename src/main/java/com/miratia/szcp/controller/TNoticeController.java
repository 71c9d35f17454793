/*
 * Spring MVC endpoints under sys/notice page, add, update and delete notice settings through
 * TNoticeService. Each handler hands its input to a single service call, or two for the listing.
 * Every handler catches any exception, logs it with the stack trace and returns an error
 * ResultUtil instead of throwing.
 */
package com.miratia.szcp.controller;

import com.miratia.szcp.entity.TNotice;
import com.miratia.szcp.service.TNoticeService;
import com.miratia.szcp.utils.ResultUtil;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
* 通知设置表
* 
*
*/
@Controller
@RequestMapping("sys/notice")
public class TNoticeController {
   static Logger logger = LoggerFactory.getLogger(TNoticeController.class);
   @Autowired
   private TNoticeService noticeService;

   /**
    * 查询
    * @param page
    * @param limit
    * @param type
    * @param networkDotId
    * @return
    */
   @RequestMapping("findList")
   @ResponseBody
   public ResultUtil findList(@RequestParam(value = "page",defaultValue = "1") Integer page,
                                  @RequestParam("limit") Integer limit,
                                  Integer type,
                                  Integer networkDotId) {
	   try{
		   ResultUtil resultUtil = new ResultUtil();
		   Map map =  new HashMap<>();
		   // page defaults to 1 while limit is required; page 2 with limit 20 starts at row 20.
		   // type and networkDotId go into the map as null when the request omits them.
		   map.put("curPageStarRow", (page-1)*limit);
		   map.put("limit", limit);
		   map.put("type", type);
		   map.put("networkDotId", networkDotId);
		   resultUtil.setMsg("查询成功");
	       resultUtil.setData(noticeService.findList(map));
	       // The count is taken with the same map as the list, paging keys included.
	       resultUtil.setCount(noticeService.findCount(map));
	       resultUtil.setCode(200);
	       return resultUtil;
	   }catch (Exception e) {
		  logger.error("查询报错："+e.getMessage(), e);
		  return ResultUtil.error("查询失败");
		}
   }

	/**
	 * 添加
	 * @param entity
	 * @return
	 */
   @RequestMapping("add")
	@ResponseBody
	public ResultUtil add(TNotice entity) {
		try {
			// The bound TNotice entity is passed on as received, and the success message is
			// returned once the service call returns without an exception.
			noticeService.add(entity);
			return ResultUtil.success("添加成功");
		} catch (Exception e) {
			logger.error("添加报错："+e.getMessage(), e);
			return ResultUtil.error("添加失败");
		}
	}

	/**
	 * 更新
	 * @param entity
	 * @return
	 */
	@RequestMapping("update")
	@ResponseBody
	public ResultUtil update(TNotice entity) {
		try {
			noticeService.update(entity);
			return ResultUtil.success("更新成功");
		} catch (Exception e) {
			logger.error("更新报错："+e.getMessage(), e);
			return ResultUtil.error("更新失败");
		}
	}

	/**
	 * 删除
	 * @param id
	 * @return
	 */
	@RequestMapping("delete")
	@ResponseBody
	public ResultUtil delete(@RequestParam("id") Integer id) {
		try {
			// The id parameter is required by RequestParam, and any exception from the service
			// becomes the "删除失败" error result.
			noticeService.deleteById(id);
			return ResultUtil.success("删除成功");
		} catch (Exception e) {
			logger.error("删除报错："+e.getMessage(), e);
			return ResultUtil.error("删除失败");
		}
	}

}
