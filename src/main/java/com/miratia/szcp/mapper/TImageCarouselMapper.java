package com.miratia.szcp.mapper;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;

/**
 * 企业相册接口类
 */
@Mapper
public interface TImageCarouselMapper {

    /**
     * 企业相册查询
     * @return
     */
    public List<Map> findImageCarouselMapper(Map map);

    /**
     * 查询企业相册数量
     * @return
     */
    public int findImageCarouselCountMapper();


    /**
     * 查询企业相册数量
     * @return
     */
    public int findImageCarouselCountMapper(Map map);

    /**
     * 删除企业相册
     * @param map
     * @return
     */
    public int deleteImageCarouselMapper(Map map);
    /**
     * 添加企业相册
     * @param map
     * @return
     */
    public int addImageCarouselMapper(Map map);

    /**
     * 修改企业相册
     * @param map
     * @return
     */
    public int updateImageCarouselMapper(Map map);

}
