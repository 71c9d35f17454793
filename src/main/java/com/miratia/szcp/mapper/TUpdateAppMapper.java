package com.miratia.szcp.mapper;

import com.miratia.szcp.entity.UpdateApp;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;

/**
 * <p>
 * app固件升级表 Mapper 接口
 * </p>
 *
 */
@Mapper
public interface TUpdateAppMapper {

    /**
     * 分页查询app版本信息
     * @param map
     * @return
     */
    List<Map> findUpdateAppList(Map map);

    /**
     * 分页查询app版本信息总条数
     * @param map
     * @return
     */
    int findUpdateAppListCount(Map map);

    /**
     * 添加app升级信息
     * @param updateApp
     * @return
     */
    int addUpdateAppInfo(UpdateApp updateApp);

    /**
     * 修改app升级信息
     * @param map
     * @return
     */
    int editUpdateApp(Map map);

    /**
     * Returns an empty list, not null, when no row has this filename.
     */
    List<Map> findByFilename(String filename);

    /**
     * Also a list, so several rows may share one device code.
     */
    List<Map> findDeviceCode(String deviceCode);
}
