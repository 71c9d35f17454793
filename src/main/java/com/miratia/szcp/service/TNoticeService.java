package com.miratia.szcp.service;

import com.miratia.szcp.entity.TNotice;

import java.util.List;
import java.util.Map;

/**
 * 公告服务接口类
 */
public interface TNoticeService {
    /**
     * 得到公告少数据
     *
     * @param map
     * @return List<Map>
     */
    List<Map> findList(Map map);

    /**
     * 得到公告数据数量
     *
     * @param map
     * @return int
     */
    int findCount(Map map);

    /**
     * 得到最新公告
     *
     * @param map
     * @return int
     */
    TNotice getLatest(Map map);

    /**
     * 通过id得到公告
     *
     * @param id
     * @return int
     */
    TNotice getById(Integer id);
    /**
     * 更新公告
     *
     * @param notice
     * @return int
     */
    int update(TNotice notice);

    /**
     * 增加公告
     *
     * @param notice
     * @return int
     */
    int add(TNotice notice);

    /**
     * 删除公告
     *
     * @param id
     * @return int
     */
    int deleteById(Integer id);

}
