/*
 * Serves a paged list of gifted monthly plans under sys/monthlyGive, filtered by plan, user and
 * isEffective, with no per-admin restriction. One map feeds both the list query and the count
 * query.
 */
package com.miratia.szcp.controller;

import com.miratia.szcp.service.TMonthlyGiveService;
import com.miratia.szcp.utils.ResultUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 *  赠送包月
 * </p>
 *
 */
@RestController
@RequestMapping("sys/monthlyGive")
public class TMonthlyGiveController {

    @Autowired
    private TMonthlyGiveService monthlyGiveService;

    /**
     * 分页查询赠送包月记录
     */
    @GetMapping(value = "getList")
    public ResultUtil getList(Integer contentId, Integer userId, Integer isEffective, @RequestParam("page")Integer page, @RequestParam("limit")Integer limit) {
        try {
            Map map = new HashMap();
            // Optional filters go in as null when the request omits them.
            map.put("contentId", contentId);
            map.put("userId", userId);
            map.put("isEffective", isEffective);
            // Row offset of the page, e.g. page 2 with limit 15 gives 15.
            map.put("curPageStarRow", (page - 1) * limit);
            map.put("limit",limit);
            List<Map> monthlyList = monthlyGiveService.findList(map);
            int count = monthlyGiveService.findCount(map);
            return ResultUtil.success("查询成功", monthlyList, count);
        } catch (Exception e) {
            e.printStackTrace();
            return ResultUtil.error("系统错误");
        }
    }
}
