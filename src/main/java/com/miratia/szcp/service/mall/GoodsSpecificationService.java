/*
 * Declares listing and deletion of specifications by goods id, plus a per-goods specification view
 * returned as an untyped Object.
 */
package com.miratia.szcp.service.mall;

import com.baomidou.mybatisplus.extension.service.IService;
import com.miratia.szcp.entity.mall.GoodsSpecification;

import java.util.List;

public interface GoodsSpecificationService extends IService<GoodsSpecification> {
    List<GoodsSpecification> queryByGid(Integer goodsId);

    void deleteByGid(Integer goodsId);

    Object getSpecificationVoList(Integer goodsId);
}
