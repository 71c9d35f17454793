package com.miratia.szcp.service;

import com.miratia.szcp.entity.GiveMoneyRecord;

import java.util.List;
import java.util.Map;

/**
 * 赠送金额记录表
 */
public interface TGiveMoneyRecordService {
    /**查询给用户赠送的金额记录*/
   List<Map> findRecord(Map map);
    /**查询给用户赠送的金额记录总数*/
    int findCount(Map map);
    /**添加给用户赠送的金额记录*/
    int addRecord(GiveMoneyRecord giveMoneyRecord);
}
