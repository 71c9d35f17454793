package com.miratia.szcp.service.mall;

import com.baomidou.mybatisplus.extension.service.IService;
import com.miratia.szcp.entity.mall.Collect;

/**
 * <p>
 * 信息收藏表 服务类
 * </p>
 *
 */
public interface CollectService extends IService<Collect> {

}
