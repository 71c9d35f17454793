/*
 * Forwards every notice operation to TNoticeMapper unchanged. The class does not extend
 * ServiceImpl, so it offers only the methods listed here.
 */
package com.miratia.szcp.service.impl;

import com.miratia.szcp.entity.TNotice;
import com.miratia.szcp.mapper.TNoticeMapper;
import com.miratia.szcp.service.TNoticeService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TNoticeServiceImpl implements TNoticeService {

    @Autowired
    private TNoticeMapper noticeMapper;

    @Override
    public List<Map> findList(Map map) {
        return noticeMapper.findList(map);
    }

    @Override
    public int findCount(Map map) {
        return noticeMapper.findCount(map);
    }

    /**
     * Which notice counts as latest, and which map keys filter it, is decided by the mapper query.
     */
    @Override
    public TNotice getLatest(Map map) {
        return noticeMapper.getLatest(map);
    }

    @Override
    public TNotice getById(Integer id) {
        return noticeMapper.getById(id);
    }

    @Override
    public int add(TNotice entity) {
        return noticeMapper.add(entity);
    }

    @Override
    public int update(TNotice entity) {
        return noticeMapper.update(entity);
    }

    /**
     * Routed to the mapper's delete method.
     */
    @Override
    public int deleteById(Integer id) {
        return noticeMapper.delete(id);
    }
}
