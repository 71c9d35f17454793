package com.miratia.szcp.service.mall;

import com.baomidou.mybatisplus.extension.service.IService;
import com.miratia.szcp.entity.mall.Footprint;

import org.apache.ibatis.annotations.Mapper;

/**
 * <p>
 * 用户浏览足迹表 服务类
 * </p>
 *
 */
@Mapper
public interface FootprintService extends IService<Footprint> {

}
