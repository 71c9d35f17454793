/*
 * Pages through records of money given by the back office, with optional filters for user id and a
 * time range. The list and its total come from the same filter map. A failure is logged with its
 * cause and then answered with an error result.
 */
package com.miratia.szcp.controller;

import com.miratia.szcp.service.TGiveMoneyRecordService;
import com.miratia.szcp.utils.ResultUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("sys/giveMoneyRecord")
public class TGiveMoneyRecordController {

    private final static Logger log = LogManager.getLogger(TGiveMoneyRecordController.class);
    @Autowired
    private TGiveMoneyRecordService service;

    @RequestMapping("findRecord")
    @ResponseBody
    public ResultUtil findRecord(@RequestParam("page") Integer page, @RequestParam("limit") Integer limit,
                                 Integer userId, String startTime, String endTime)  {

        try {
            Map map = new HashMap();
            // Offset example: page 2 with limit 15 gives 15; a missing page or limit throws on
            // unboxing and ends in the logged error.
            map.put("curPageStarRow",(page-1)*limit);
            map.put("limit",limit);
            map.put("userId", userId);
            map.put("startTime", startTime);
            map.put("endTime", endTime);
            List<Map> list = service.findRecord(map);
            // The count uses the same map, so the total reflects the same filters as the page.
            int count = service.findCount(map);
            return ResultUtil.success("查询成功", list, count);
        } catch (Exception e) {
            // The error is logged with its stack trace, and control falls through to the error
            // return below.
            log.error("查询后台赠送金额记录失败，原因：" + e.getMessage(), e);
        }
        return ResultUtil.error("查询出错");
    }

}
