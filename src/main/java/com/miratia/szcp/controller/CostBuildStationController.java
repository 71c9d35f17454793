/*
 * Serves the sys/cost/buildStation endpoints that list, add, update and flag as deleted the
 * build-station cost records of the admin held in the "adminUser" request attribute. Listing
 * builds a MyBatis-Plus query limited to that admin's undeleted rows and pages it. It then fills
 * in each record's network dot name from the full dot list. Update and delete first load the
 * stored row and refuse when it is absent or owned by another admin; they reach the admin through
 * RequestContextHolder. Errors are logged with their stack trace and returned as failure messages.
 */
package com.miratia.szcp.controller;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.miratia.szcp.entity.CostBuildStation;
import com.miratia.szcp.entity.DbAdminUser;
import com.miratia.szcp.entity.NetworkDot;
import com.miratia.szcp.service.CostBuildStationService;
import com.miratia.szcp.service.TNetworkDotService;
import com.miratia.szcp.utils.ResultUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 建站成本
 */
@Controller
@RequestMapping("sys/cost/buildStation")
public class CostBuildStationController {
    private static final Logger log = LogManager.getLogger(CostBuildStationController.class);
    private CostBuildStationService service;
    private TNetworkDotService networkDotService;

    /**
     * Both services arrive through this constructor, so the fields are set once when the
     * controller is created.
     */
    @Autowired
    public CostBuildStationController(CostBuildStationService service, TNetworkDotService networkDotService) {
        this.service = service;
        this.networkDotService = networkDotService;
    }

    /**
     * 分页查询建站成本
     *
     * @param request
     * @param page
     * @param limit
     * @param networkDotId
     * @return
     */
    @RequestMapping("findList")
    @ResponseBody
    public ResultUtil findList(HttpServletRequest request,
                               @RequestParam(value = "page", required = false, defaultValue = "1") Integer page,
                               @RequestParam(value = "limit", required = false, defaultValue = "10") Integer limit,
                               Integer networkDotId) {
        try {
            DbAdminUser adminUser = (DbAdminUser) request.getAttribute("adminUser");
            QueryWrapper<CostBuildStation> queryWrapper = new QueryWrapper<>();
            // Every listing is restricted to rows whose adminId matches the current admin. A
            // missing adminUser attribute fails here, and the catch returns 查询失败.
            queryWrapper.lambda().eq(CostBuildStation::getAdminId, adminUser.getId());
            if (networkDotId != null) {
                queryWrapper.lambda().eq(CostBuildStation::getNetworkDotId, networkDotId);
            }
            // Rows flagged isDelete = 1 are left out, and the rest are ordered newest createTime
            // first.
            queryWrapper.lambda().eq(CostBuildStation::getIsDelete, 0).
                    orderByDesc(CostBuildStation::getCreateTime);
            // Pages count from 1, so the defaults page = 1 and limit = 10 return the first ten
            // matching rows.
            IPage<CostBuildStation> dataPage = service.page(new Page<>(page, limit), queryWrapper);

            // The whole dot list is loaded on every call, however few records the page holds.
            List<NetworkDot> networkDotList = networkDotService.findAll();
            // Collectors.toMap throws on a duplicate dot id (the catch below then turns that into
            // 查询失败) or a null value, so a dot without a name maps to an empty one.
            Map<Integer, String> networkDotMap = networkDotList.stream()
                    .collect(Collectors.toMap(NetworkDot::getId, d -> Objects.toString(d.getNetworkName(), "")));

            for (CostBuildStation entity : dataPage.getRecords()) {
                // A record whose networkDotId matches no dot gets a null name, because Map.get
                // returns null for an absent key.
                entity.setNetworkDotName(networkDotMap.get(entity.getNetworkDotId()));
            }
            return ResultUtil.success("查询成功", dataPage);
        } catch (Exception e) {
            log.error("查询建站成本报错" + e.getMessage(), e);
            return ResultUtil.error("查询失败");
        }
    }

    /**
     * 添加建站成本
     *
     * @param request
     * @param entity
     * @return
     */
    @RequestMapping("add")
    @ResponseBody
    public ResultUtil add(HttpServletRequest request, CostBuildStation entity) {
        try {
            DbAdminUser adminUser = (DbAdminUser) request.getAttribute("adminUser");
            // Any adminId or createTime sent in the request is overwritten, so a new record is
            // owned by the admin who adds it.
            entity.setAdminId(adminUser.getId());
            entity.setCreateTime(new Date());
            service.save(entity);
            return ResultUtil.success("添加成功!");
        } catch (Exception e) {
            log.error("添加建站成本报错: " + e.getMessage(), e);
            return ResultUtil.error("添加失败!");
        }
    }

    /**
     * 更新建站成本
     *
     * @param entity
     * @return
     */
    @RequestMapping("update")
    @ResponseBody
    public ResultUtil update(CostBuildStation entity) {
        try {
            DbAdminUser adminUser = currentAdminUser();
            CostBuildStation existing = service.getById(entity.getId());
            // The stored row decides ownership. An unknown id, or a row owned by another admin,
            // yields 更新失败! with nothing written.
            if (existing == null || !Objects.equals(existing.getAdminId(), adminUser.getId())) {
                return ResultUtil.error("更新失败!");
            }
            // Resetting adminId stops an update from moving the record to another admin.
            entity.setAdminId(adminUser.getId());
            entity.setUpdateTime(new Date());
            service.updateById(entity);
            return ResultUtil.success("更新成功!");
        } catch (Exception e) {
            log.error("更新建站成本报错: " + e.getMessage(), e);
            return ResultUtil.error("更新失败!");
        }
    }

    /**
     * 删除建站成本
     *
     * @param id
     * @return
     */
    @RequestMapping("delete")
    @ResponseBody
    public ResultUtil delete(Integer id) {
        try {
            DbAdminUser adminUser = currentAdminUser();
            CostBuildStation entity = service.getById(id);
            if (entity == null || !Objects.equals(entity.getAdminId(), adminUser.getId())) {
                return ResultUtil.error("删除失败!");
            }
            // Deletion sets isDelete = 1 on the loaded row and saves it. The row stays in the
            // table but drops out of findList.
            entity.setIsDelete(1);
            entity.setUpdateTime(new Date());
            service.updateById(entity);
            return ResultUtil.success("删除成功!");
        } catch (Exception e) {
            log.error("删除建站成本报错: " + e.getMessage(), e);
            return ResultUtil.error("删除失败!");
        }
    }

    private static DbAdminUser currentAdminUser() {
        // Reads the same "adminUser" attribute as the methods given the request, but takes it from
        // the request bound to the current thread. currentRequestAttributes throws
        // IllegalStateException when no request is bound, and the callers' catch turns that into a
        // failure message.
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.currentRequestAttributes();
        return (DbAdminUser) attributes.getRequest().getAttribute("adminUser");
    }
}
