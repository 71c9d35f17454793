/*
 * Goods service contract on MyBatis-Plus IService, so the standard save, update, list and page
 * methods for Goods come with these. Create and update take a GoodsAllinone and return a Result,
 * and lookups come both as IPage pages and as plain lists.
 */
package com.miratia.szcp.service.mall;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.miratia.szcp.entity.mall.Goods;
import com.miratia.szcp.entityVo.dto.GoodsAllinone;
import com.miratia.szcp.entityVo.dto.GoodsDto;
import com.miratia.szcp.utils.Result;

import java.util.List;
import java.util.Map;

/**
 * 商品. userId arguments are the merchant (goods.bus_id); offset/page arguments are 1-based page numbers.
 */
public interface GoodsService extends IService<Goods> {
    /**
     * This method and the second querySelective take the same six arguments and both return an
     * IPage.
     */
    IPage<Goods> list(Long userId, Integer goodsId, String goodsSn, String name, Integer page, Integer limit);
    Map<String, Object> list2();
    Result update(GoodsAllinone goodsAllinone);
    Object delete(Goods goods);
    boolean checkExistByName(String name);
    Result create(GoodsAllinone goodsAllinone);
    Object detail(Integer id);
    List<Goods> queryByHot(int offset, int limit, Goods goods);
    List<Goods> queryByNew(int offset, int limit);
    /**
     * Two overloads: one for a list of category ids and one for a single id.
     */
    List<Goods> queryByCategory(List<Integer> catList, int offset, int limit);
    List<Goods> queryByCategory(Integer catId, int offset, int limit);
    /**
     * This overload takes Boolean flags and Integer paging, so each can be passed as null, unlike
     * the int paging of the query methods above.
     */
    List<Goods> querySelective(Long userId, Integer catId, Integer brandId, String keywords, Boolean isHot, Boolean isNew, Integer offset, Integer limit);
    IPage<Goods> querySelective(Long userId, Integer goodsId, String goodsSn, String name, Integer page, Integer size);
    Goods findById(Integer id);
    Goods findByIdVO(Integer id);
    Integer queryOnSale(Long userId);
    int count(Long userId);
    List<Integer> getCatIds(Integer brandId, String keywords, Boolean isHot, Boolean isNew);
    List<Goods> queryByIds(Integer[] ids);
    /**
     * Pages with a MyBatis-Plus Page and filters with a GoodsDto.
     */
    IPage<Goods> searchgoods(Page page, GoodsDto goodsDto);
}
