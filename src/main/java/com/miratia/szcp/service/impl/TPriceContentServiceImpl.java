/*
 * Spring service that passes each device-price query and write straight to TPriceContentMapper,
 * with no checks, caching or transaction handling of its own. Callers give filters and row data as
 * raw maps or lists; the mapper decides which keys it reads, and its lists, maps and counts come
 * back unchanged.
 */
package com.miratia.szcp.service.impl;

import com.miratia.szcp.entity.DevicePrice;
import com.miratia.szcp.mapper.TPriceContentMapper;
import com.miratia.szcp.service.TPriceContentService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TPriceContentServiceImpl implements TPriceContentService {

    /**
     * Injected by Spring; the only collaborator, shared by every method here.
     */
    @Autowired
    private TPriceContentMapper tPriceContentMapper;

    @Override
    public List<DevicePrice> findPriceContentByType(Map map) {
        return tPriceContentMapper.findPriceContentByType(map);
    }

    @Override
    public int findDevicePriceCount(Map map) {
        return tPriceContentMapper.findDevicePriceCount(map);
    }

    @Override
    public int batchAddPriceContent(List list) {
        return tPriceContentMapper.batchAddPriceContent(list);
    }

    @Override
    public int addDevicePrice(Map map) {
        return tPriceContentMapper.addDevicePrice(map);
    }

    @Override
    public int updateDevicePrice(List<Map> list) {
        return tPriceContentMapper.updateDevicePrice(list);
    }

    @Override
    public int deletePriceContent(Integer devicePriceId) {
        return tPriceContentMapper.deletePriceContent(devicePriceId);
    }

    @Override
    public int updatePriceContent(Map map) {
        return tPriceContentMapper.updatePriceContent(map);
    }

    @Override
    public int deleteDevicePrice(Map map) {
        return tPriceContentMapper.deleteDevicePrice(map);
    }

    @Override
    public Map findDevicePriceByFeeName(String feeName) {
        return tPriceContentMapper.findDevicePriceByFeeName(feeName);
    }

    @Override
    public Map findDevicePriceById(int id) {
        return tPriceContentMapper.findDevicePriceById(id);
    }

    @Override
    public List<Map> findDevicePriceByPriceType(Map map) {
        return tPriceContentMapper.findDevicePriceByPriceType(map);
    }
}
