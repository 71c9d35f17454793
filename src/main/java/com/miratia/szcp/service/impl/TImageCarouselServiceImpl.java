/*
 * Spring service for carousel images that turns each list, count, add, update or delete call into
 * the matching mapper call and returns its result as is; all writes take an untyped map.
 */
package com.miratia.szcp.service.impl;

import com.miratia.szcp.mapper.TImageCarouselMapper;
import com.miratia.szcp.service.TImageCarouselService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TImageCarouselServiceImpl implements TImageCarouselService{

	
	@Autowired
	private TImageCarouselMapper tImageCarouselMapper;
	
	
	@Override
	public List<Map> findAllImageCarousel(Map map) {
		
		// The service and mapper method names differ here, so search by the mapper name when
		// tracing this query.
		return tImageCarouselMapper.findImageCarouselMapper(map);
	}

	@Override
	public int findImageCarouselCount() {
		// This count overload takes no filter, while the one below passes a map, so the two can
		// give different totals for the same data.
		return tImageCarouselMapper.findImageCarouselCountMapper();
	}

	@Override
	public int deleteImageCarouse(Map map) {
		// Returns the mapper's int unchanged; nothing here checks that any row was deleted.
		return tImageCarouselMapper.deleteImageCarouselMapper(map);
	}

	@Override
	public int addImageCarouse(Map map) {
		return tImageCarouselMapper.addImageCarouselMapper(map);
	}

	@Override
	public int updateImageCarouse(Map map) {
		return tImageCarouselMapper.updateImageCarouselMapper(map);
	}

	@Override
	public int findImageCarouselCount(Map map) {
		return tImageCarouselMapper.findImageCarouselCountMapper(map);
	}

	
}
