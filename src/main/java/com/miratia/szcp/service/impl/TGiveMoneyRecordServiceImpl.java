/*
 * Spring service for money-giving records that forwards filtered lookups, a matching count and
 * inserts to the injected mapper, returning each result unchanged.
 */
package com.miratia.szcp.service.impl;

import com.miratia.szcp.entity.GiveMoneyRecord;
import com.miratia.szcp.mapper.TGiveMoneyRecordMapper;
import com.miratia.szcp.service.TGiveMoneyRecordService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TGiveMoneyRecordServiceImpl implements TGiveMoneyRecordService{
	
	
	@Autowired
	private TGiveMoneyRecordMapper mapper;

	@Override
	public List<Map> findRecord(Map map) {
		// Rows come back as raw maps rather than entities, so their column keys are shaped by the
		// mapper query.
		return mapper.findRecord(map);
	}

	@Override
	public int findCount(Map map) {
		return mapper.findCount(map);
	}

	@Override
	public int addRecord(GiveMoneyRecord record) {
		return mapper.addRecord(record);
	}

}
