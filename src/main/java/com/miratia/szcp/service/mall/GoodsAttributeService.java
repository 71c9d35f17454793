/*
 * Declares listing and bulk deletion of goods attributes keyed by goods id, on top of IService
 * CRUD.
 */
package com.miratia.szcp.service.mall;

import com.baomidou.mybatisplus.extension.service.IService;
import com.miratia.szcp.entity.mall.GoodsAttribute;

import java.util.List;

public interface GoodsAttributeService extends IService<GoodsAttribute> {
    List<GoodsAttribute> queryByGid(Integer goodsId);

    void deleteByGid(Integer goodsId);
}
