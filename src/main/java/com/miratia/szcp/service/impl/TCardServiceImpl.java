/*
 * Card service that delegates list, count, delete, electricity update and add operations to the
 * card mapper. Only the batch IC import builds its own argument.
 */
package com.miratia.szcp.service.impl;

import com.miratia.szcp.mapper.TCardMapper;
import com.miratia.szcp.service.TCardService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TCardServiceImpl implements TCardService {

    @Autowired
    private TCardMapper tCardMapper;

    @Override
    public List<Map> findCardList(Map map) {
        return tCardMapper.findCardList(map);
    }

    @Override
    public int findCardListCount(Map map) {
        return tCardMapper.findCardListCount(map);
    }

    @Override
    public int deleteCard(Integer id) {
        return tCardMapper.deleteCard(id);
    }

    @Override
    public int updateElectricity(Map map) {
        return tCardMapper.updateElectricity(map);
    }

    @Override
    public int addCard(Map map) {
        return tCardMapper.addCard(map);
    }

    @Override
    public int batchAddIC(List<Map<String, Object>> mapList,Integer adminId) {
        // The mapper receives one map, so the admin id and the row list travel under the keys
        // adminId and list, and the mapper's statement reads them by those names. An empty list is
        // still passed on, and the returned count is the mapper's.
        Map map = new HashMap();
        map.put("adminId",adminId);
        map.put("list",mapList);
        return tCardMapper.batchAddIC(map);
    }
}
