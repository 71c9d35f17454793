/*
 * Passes network-dot reads and writes straight to TNetworkDotMapper and adds no logic of its own.
 * The only exception is findAll, which builds its own MyBatis-Plus query. Generic CRUD comes from
 * ServiceImpl, which is typed on the same mapper and entity.
 */
package com.miratia.szcp.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.miratia.szcp.entity.NetworkDot;
import com.miratia.szcp.mapper.TNetworkDotMapper;
import com.miratia.szcp.service.TNetworkDotService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TNetworkDotServiceImpl extends ServiceImpl<TNetworkDotMapper, NetworkDot> implements TNetworkDotService {
    @Autowired
    private TNetworkDotMapper tNetworkDotMapper;

    @Override
    public List<Map> findNetworkDotInfo(Map map) {
        return tNetworkDotMapper.findNetworkDotInfo(map);
    }

    @Override
    public List<Map> findNetworkDotInfoGzh(Map map) {
        return tNetworkDotMapper.findNetworkDotInfoGzh(map);
    }

    @Override
    public int findNetworkDotCount(Map map) {
        return tNetworkDotMapper.findNetworkDotCount(map);
    }

    @Override
    public int addNetworkDot(Map map) {
        return tNetworkDotMapper.addNetworkDot(map);
    }

    @Override
    public int updateNetWorkDot(Map map) {
        return tNetworkDotMapper.updateNetworkDot(map);
    }

    @Override
    public int updateNetworkDotMonthlyInfo(Map map) {
        return tNetworkDotMapper.updateNetworkDotMonthlyInfo(map);
    }

    /**
     * Sets the annual plan id on the dot with the given id and returns the mapper's result
     * unchanged.
     */
    @Override
    public int updateAnnualPlanId(Integer id, Integer annualPlanId) {
        return tNetworkDotMapper.updateAnnualPlanId(id, annualPlanId);
    }

    @Override
    public int deleteNetWorkDot(Integer id) {
        return tNetworkDotMapper.deleteNetworkDot(id);
    }

    /**
     * Coordinates and search text reach the mapper as strings, with no parsing or checks here.
     */
    @Override
    public List<NetworkDot> findNetWorkDotApp(String longitude, String latitude, String searchContent) {
        return tNetworkDotMapper.findNetWorkDotApp(longitude,latitude,searchContent);
    }

    @Override
    public List<Map> findDeviceByNetWorkId(Integer id) {
        return tNetworkDotMapper.findDeviceByNetWorkId(id);
    }

    @Override
    public NetworkDot findNetworkDotInfoById(Integer networkDotId) {
        return tNetworkDotMapper.findNetworkDotInfoById(networkDotId);
    }

    /**
     * Uses a lambda query with isDelete equal to 0 and no paging or ordering, so every such row is
     * loaded in one list.
     */
    @Override
    public List<NetworkDot> findAll() {
        return tNetworkDotMapper.selectList(new QueryWrapper<NetworkDot>().lambda().eq(NetworkDot::getIsDelete,0));
    }
}
