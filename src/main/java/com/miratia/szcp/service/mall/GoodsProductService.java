/*
 * Declares product lookup by id and stock decrease or increase by a Short quantity, each stock
 * call returning an int.
 */
package com.miratia.szcp.service.mall;

import com.baomidou.mybatisplus.extension.service.IService;
import com.miratia.szcp.entity.mall.GoodsProduct;

public interface GoodsProductService extends IService<GoodsProduct> {
    public GoodsProduct findById(Integer id);


    public int reduceStock(Integer id, Short num);

    public int addStock(Integer id, Short num);
}
