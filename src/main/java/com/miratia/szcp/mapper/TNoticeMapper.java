/*
 * MyBatis mapper for notice and agreement rows: filtered listing and counting, latest or by-id
 * lookup, and insert, update and delete.
 */
package com.miratia.szcp.mapper;

import com.miratia.szcp.entity.TNotice;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;

/**
 * <p>
 * 公告/协议 Mapper 接口
 * </p>
 *
 */
@Mapper
public interface TNoticeMapper {

    List<Map> findList(Map map);

    int findCount(Map map);

    TNotice getLatest(Map map);

    TNotice getById(Integer id);

    int add(TNotice notice);

    int update(TNotice notice);

    int delete(Integer id);
}
