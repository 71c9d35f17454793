/*
 * Device feedback service that forwards each filter or field map to the feedback mapper. It
 * returns the mapper's rows or counts unchanged.
 */
package com.miratia.szcp.service.impl;

import com.miratia.szcp.mapper.TDeviceFeeBackMapper;
import com.miratia.szcp.service.TDeviceFeeBackService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TDeviceFeeBackServiceImpl implements TDeviceFeeBackService {

    @Autowired
    private TDeviceFeeBackMapper tDeviceFeeBackMapper;

    @Override
    public List<Map> findDeviceFeeBack(Map map) {
        return tDeviceFeeBackMapper.findDeviceFeeBack(map);
    }

    @Override
    public int findDeviceFeeBackCount(Map map) {
        return tDeviceFeeBackMapper.findDeviceFeeBackCount(map);
    }

    @Override
    public int updateFeeback(Map map) {
        return tDeviceFeeBackMapper.updateFeeback(map);
    }

    @Override
    public int addFeeback(Map map) {
        return tDeviceFeeBackMapper.addFeeback(map);
    }

}
