package com.miratia.szcp.service;

import java.util.List;
import java.util.Map;

/**
 * findImageCarouselCount has two overloads: the one without arguments counts everything, and the
 * map form serves the mini-program query.
 */
public interface TImageCarouselService {
	/**
	 * 查询全部图片轮播
	 * @param map
	 * @return
	 */
	List<Map> findAllImageCarousel(Map map);
	/**
	 * 查询全部图片轮播总数
	 * @return
	 */
	int findImageCarouselCount();
	/**
	 * 查询全部图片轮播总数（小程序接口查询）
	 * @return
	 */
	int findImageCarouselCount(Map map);
	/**
	 * 删除图片轮播
	 * @return
	 */
	int deleteImageCarouse(Map map);
	/**
	 * 增加图片轮播
	 * @return
	 */
	int addImageCarouse(Map map);
	/**
	 * 更新轮播图片
	 * @return
	 */
	int updateImageCarouse(Map map);
}
