package com.miratia.szcp.service;

import java.util.List;
import java.util.Map;

/**
 * Cards are added and topped up through raw maps. batchAddIC takes one operator id for the whole
 * list.
 */
public interface TCardService {
	/**
	 * 查询充值记录
	 * @param map
	 * @return
	 */
	List<Map> findCardList(Map map);
	/**
	 * 查询充值记录总数
	 * @param map
	 * @return
	 */
	int findCardListCount(Map map);
	/**
	 * 删除卡
	 * @param id
	 * @return
	 */
	int deleteCard(Integer id);
	/**
	 * 充值
	 * @param map
	 * @return
	 */
	int updateElectricity(Map map);
	/**
	 * 添加IC卡
	 * @param map
	 * @return
	 */
	int addCard(Map map);
	/**
	 * 批量添加IC卡
	 * @param listMap
	 * @return
	 */
	int batchAddIC(List<Map<String,Object>> listMap, Integer operatorId);
}
