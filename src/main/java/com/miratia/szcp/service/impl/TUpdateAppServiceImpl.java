/*
 * Spring service that passes app-update queries and writes to TUpdateAppMapper unchanged, with no
 * logic of its own. The list and count calls take the same kind of filter map, adding takes an
 * UpdateApp entity, and editing takes a map.
 */
package com.miratia.szcp.service.impl;

import com.miratia.szcp.entity.UpdateApp;
import com.miratia.szcp.mapper.TUpdateAppMapper;
import com.miratia.szcp.service.TUpdateAppService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TUpdateAppServiceImpl implements TUpdateAppService {

    @Autowired
    private TUpdateAppMapper tUpdateAppMapper;

    @Override
    public List<Map> findUpdateAppList(Map map) {
        return tUpdateAppMapper.findUpdateAppList(map);
    }

    @Override
    public int findUpdateAppListCount(Map map) {
        return tUpdateAppMapper.findUpdateAppListCount(map);
    }

    @Override
    public int addUpdateAppInfo(UpdateApp updateApp) {
        return tUpdateAppMapper.addUpdateAppInfo(updateApp);
    }

    @Override
    public int editUpdateApp(Map map) {
        return tUpdateAppMapper.editUpdateApp(map);
    }
    @Override
    public List<Map> findDeviceCode(String deviceCode) {
        return tUpdateAppMapper.findDeviceCode(deviceCode);
    }
}
