package com.miratia.szcp.service.mall;

import com.baomidou.mybatisplus.extension.service.IService;
import com.miratia.szcp.entity.mall.GoodsSales;

/**
 * <p>
 * 商品销售表 服务类
 * </p>
 *
 */
public interface GoodsSalesService extends IService<GoodsSales> {

}
