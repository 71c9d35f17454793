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
		
		List<Map> list=tImageCarouselMapper.findImageCarouselMapper(map);
		return list;
	}

	/**
	 * Unfiltered count. The overload taking a map below passes filter criteria through to the
	 * mapper instead.
	 */
	@Override
	public int findImageCarouselCount() {
		int count=tImageCarouselMapper.findImageCarouselCountMapper();
		return count;
	}

	/**
	 * Delete, add and update return the mapper's int result as is, with no check here that any row
	 * changed.
	 */
	@Override
	public int deleteImageCarouse(Map map) {
		int count=tImageCarouselMapper.deleteImageCarouselMapper(map);
		return count;
	}

	@Override
	public int addImageCarouse(Map map) {
		int count=tImageCarouselMapper.addImageCarouselMapper(map);
		return count;
	}

	@Override
	public int updateImageCarouse(Map map) {
		int count=tImageCarouselMapper.updateImageCarouselMapper(map);
		return count;
	}

	@Override
	public int findImageCarouselCount(Map map) {
		int count=tImageCarouselMapper.findImageCarouselCountMapper(map);
		return count;
	}

	
}
