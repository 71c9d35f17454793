/*
 * Service for monthly plan content that extends the MyBatis-Plus ServiceImpl, so the base class's
 * generic CRUD sits alongside these custom methods. Each custom method passes its arguments to a
 * separately injected mapper field and returns the result or nothing.
 */
package com.miratia.szcp.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.miratia.szcp.entity.TMonthlyContent;
import com.miratia.szcp.mapper.TMonthlyContentMapper;
import com.miratia.szcp.service.TMonthlyContentService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TMonthlyContentServiceImpl extends ServiceImpl<TMonthlyContentMapper, TMonthlyContent> implements TMonthlyContentService {

    /**
     * The base ServiceImpl holds its own mapper of this type; the custom methods below use this
     * injected field instead.
     */
    @Autowired
    private TMonthlyContentMapper monthlyContentMapper;

    @Override
    public TMonthlyContent getMonthlyContentById(Integer id) {
        return monthlyContentMapper.getMonthlyContentById(id);
    }

    @Override
    public List<TMonthlyContent> getMonthlyContentList(List<Integer> adminIds,Integer power) {
        // The power argument is forwarded with the admin id list, and how it narrows the rows is
        // decided only in the mapper query.
        return monthlyContentMapper.getMonthlyContentList(adminIds,power);
    }

    @Override
    public List<TMonthlyContent> getMonthlyContentByIds(List<Integer> ids,Integer power) {
        return monthlyContentMapper.getMonthlyContentByIds(ids,power);
    }

    @Override
    public void deleteMonthlyContentById(Integer id) {
        // The void methods drop whatever the mapper returns, so callers cannot tell whether a row
        // was deleted, updated or added.
        monthlyContentMapper.deleteMonthlyContentById(id);
    }

    @Override
    public void updateMonthlyContentById(Map map) {
        // The update map's keys must match the names the mapper statement reads, since nothing
        // here checks them.
        monthlyContentMapper.updateMonthlyContentById(map);
    }

    @Override
    public void addMonthlyContent(TMonthlyContent monthlyContent) {
        monthlyContentMapper.addMonthlyContent(monthlyContent);
    }
}
