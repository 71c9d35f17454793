package com.miratia.szcp.mapper;

import com.miratia.szcp.entity.SharingConfig;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;

/**
 * select returns null for an unknown key and throws if the key matches several rows. insertByBatch
 * returns the number of inserted rows.
 */
@Mapper
public interface SharingConfigMapper {
    /**
     * 根据Key查找
     * @param key
     * @return
     */
    public SharingConfig select(String key);

    /**
     * 插入
     * @param sharingConfig
     * @return
     */
    public int insert(SharingConfig sharingConfig);

    /**
     * 查询所有
     * @return
     */
    public List<SharingConfig> selectAll();

    /**
     * 批量插入
     * @param map
     * @return
     */
    public int insertByBatch(Map map);

}
