/*
 * Log service that passes each call straight to DbLogMapper: a filtered list with its count, an
 * insert from a map, and a delete by date that returns the mapper's int.
 */
package com.miratia.szcp.service.impl;

import com.miratia.szcp.mapper.DbLogMapper;
import com.miratia.szcp.service.DbLogService;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DbLogServiceImpl implements DbLogService {

    @Autowired
    private DbLogMapper logMapper;

    @Override
    public List<Map> findLogList(Map map) {
        return logMapper.findLogList(map);
    }

    @Override
    public int findLogListCount(Map map) {
        return logMapper.findLogListCount(map);
    }

    @Override
    public void addLog(Map map) {
        logMapper.addLog(map);
    }

    /**
     * Only the date is passed on; which rows it matches is decided in the mapper's SQL.
     */
    @Override
    public int delLogsByDate(Date date) {
        return logMapper.delLogsByDate(date);
    }
}
