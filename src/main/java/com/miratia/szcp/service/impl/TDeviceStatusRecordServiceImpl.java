/*
 * Spring service that handles device status record lookups and inserts by passing each call
 * unchanged to the injected mapper and returning its list or int as is, with no state beyond that
 * mapper.
 */
package com.miratia.szcp.service.impl;

import com.miratia.szcp.entity.DeviceStatusRecord;
import com.miratia.szcp.mapper.TDeviceStatusRecordMapper;
import com.miratia.szcp.service.TDeviceStatusRecordService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TDeviceStatusRecordServiceImpl implements TDeviceStatusRecordService{

	@Autowired
	private TDeviceStatusRecordMapper mapper;

	@Override
	public List<DeviceStatusRecord> findByDeviceCode(String deviceCode) {
		return mapper.findByDeviceCode(deviceCode);
	}

	@Override
	public List<DeviceStatusRecord> findLatestOffline(Map map) {
		// The filter map is raw and untyped and goes through untouched, so the keys it must carry
		// are set only by the mapper's query.
		return mapper.findLatestOffline(map);
	}

	@Override
	public int addRecord(DeviceStatusRecord record) {
		return mapper.addRecord(record);
	}
	
}
