/*
 * Implements goods management and storefront queries over MyBatis-Plus mappers for goods and their
 * related tables. Creation inserts the goods row first, so its generated id can be stamped onto
 * specifications, attributes, products, a share image and a sales record that starts at zero.
 * Update writes the goods row, then updates child rows selectively and copies product price and
 * picture into matching cart rows. The query methods add QueryWrapper conditions, most of them
 * limited to undeleted and on-sale goods, and page through selectPage. list2 builds category and
 * brand option lists.
 */
package com.miratia.szcp.service.mall.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.miratia.szcp.entity.mall.Brand;
import com.miratia.szcp.entity.mall.Cart;
import com.miratia.szcp.entity.mall.Category;
import com.miratia.szcp.entity.mall.Goods;
import com.miratia.szcp.entity.mall.GoodsAttribute;
import com.miratia.szcp.entity.mall.GoodsProduct;
import com.miratia.szcp.entity.mall.GoodsSales;
import com.miratia.szcp.entity.mall.GoodsSpecification;
import com.miratia.szcp.entityVo.dto.CatVo;
import com.miratia.szcp.entityVo.dto.GoodsAllinone;
import com.miratia.szcp.entityVo.dto.GoodsDto;
import com.miratia.szcp.mapper.mall.BrandMapper;
import com.miratia.szcp.mapper.mall.CartMapper;
import com.miratia.szcp.mapper.mall.CategoryMapper;
import com.miratia.szcp.mapper.mall.GoodsAttributeMapper;
import com.miratia.szcp.mapper.mall.GoodsMapper;
import com.miratia.szcp.mapper.mall.GoodsProductMapper;
import com.miratia.szcp.mapper.mall.GoodsSpecificationMapper;
import com.miratia.szcp.service.mall.GoodsSalesService;
import com.miratia.szcp.service.mall.GoodsService;
import com.miratia.szcp.utils.Result;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class GoodsServiceImpl extends ServiceImpl<GoodsMapper, Goods> implements GoodsService {
    @Autowired
    private GoodsMapper goodsMapper;

    @Autowired
    private CategoryMapper categoryMapper;

    @Autowired
    private BrandMapper brandMapper;

    /**
     * Produces the share image whose URL create stores on the newly inserted goods row.
     */
    @Autowired
    private QCodeService qCodeService;

    @Autowired
    private GoodsSpecificationMapper goodsSpecificationMapper;

    @Autowired
    private GoodsProductMapper goodsProductMapper;

    @Autowired
    private GoodsAttributeMapper goodsAttributeMapper;

    /**
     * Written only by update, to keep cart rows in step with the edited goods and products.
     */
    @Autowired
    private CartMapper cartMapper;
    /**
     * Used by create to add a sales row with a zero total for each new goods.
     */
    @Autowired
    private GoodsSalesService goodsSalesService;


    /**
     * Delegates to the six-argument querySelective, so results are the business's undeleted goods,
     * newest first, including goods taken off sale.
     */
    @Override
    public IPage<Goods> list(Long userId,Integer goodsId, String goodsSn, String name, Integer page, Integer limit) {
        return querySelective(userId,goodsId, goodsSn, name, page, limit);
    }

    /**
     * Builds a two-level category tree plus a flat brand list, each entry carrying value as the id
     * and label as the name. One extra query runs per L1 category to fetch its children, so three
     * L1 categories cost four category queries in all.
     */
    @Override
    public Map<String, Object> list2() {
        List<Category> l1CatList = categoryMapper.selectList(new QueryWrapper<Category>().eq("level", "L1").eq("deleted", false));
        List<CatVo> categoryList = new ArrayList<>(l1CatList.size());
        for (Category l1 : l1CatList) {
            CatVo l1CatVo = new CatVo();
            l1CatVo.setValue(l1.getId());
            l1CatVo.setLabel(l1.getName());

            // Children are found by pid rather than by level, so any undeleted category pointing
            // at this L1 id is listed.
            List<Category> l2CatList = categoryMapper.selectList(new QueryWrapper<Category>().eq("pid", l1.getId()).eq("deleted", false));
            List<CatVo> children = new ArrayList<>(l2CatList.size());
            for (Category l2 : l2CatList) {
                CatVo l2CatVo = new CatVo();
                l2CatVo.setValue(l2.getId());
                l2CatVo.setLabel(l2.getName());
                children.add(l2CatVo);
            }
            l1CatVo.setChildren(children);
            categoryList.add(l1CatVo);
        }
        // Brands are read with an empty wrapper, so every brand row the mapper returns is offered,
        // with no deleted filter.
        List<Brand> list = brandMapper.selectList(new QueryWrapper<Brand>());
        List<Map<String, Object>> brandList = new ArrayList<>(l1CatList.size());
        for (Brand brand : list) {
            Map<String, Object> b = new HashMap<>(2);
            b.put("value", brand.getId());
            b.put("label", brand.getName());
            brandList.add(b);
        }
        Map<String, Object> data = new HashMap<>();
        data.put("categoryList", categoryList);
        data.put("brandList", brandList);
        return data;
    }



    /**
     * Writes the goods row and then the child rows one by one. A zero update count on the goods
     * row returns a failure Result before any child row or cart row is touched.
     */
    @Override
    public Result update(GoodsAllinone goodsAllinone) {

        Goods goods = goodsAllinone.getGoods();
        GoodsAttribute[] attributes = goodsAllinone.getAttributes();
        GoodsSpecification[] specifications = goodsAllinone.getSpecifications();
        GoodsProduct[] products = goodsAllinone.getProducts();

        /*
         * 基本信息表写入
         * */
        if (goodsMapper.updateByPrimaryKeySelective(goods) == 0) {
            return Result.fail("更新数据失败");
        }

        Integer id = goods.getId();

        /*
         * 商品规格表写入
         * */
        if (specifications != null) {
            for (GoodsSpecification specification : specifications) {

                // 仅处理未携带update_time的规格
                if (specification.getUpdateTime() == null) {
                    specification.setSpecification(null);
                    specification.setValue(null);
                    goodsSpecificationMapper.updateById(specification);
                }
            }
        }

        /*
         * 商品货品表写入
         * */
        if (products != null) {
            for (GoodsProduct product : products) {
                // 仅更新未携带update_time的货品
                if (product.getUpdateTime() == null) {
                    goodsProductMapper.updateById(product);
                }
            }
        }

        /*
         * 商品参数表写入
         * */
        if (attributes != null) {
            for (GoodsAttribute attribute : attributes) {
                // An id of null or 0 marks a new attribute, which is inserted under this goods id.
                // An existing attribute is deleted when its deleted flag is true, so that flag
                // must be non-null because it is unboxed; otherwise it is updated only when it
                // carries no update time.
                if (attribute.getId() == null || attribute.getId().equals(0)) {
                    //新增
                    attribute.setGoodsId(goods.getId());
                    goodsAttributeMapper.insert(attribute);
                } else {
                    //已有对象修改
                    if (attribute.getDeleted()) {
                        goodsAttributeMapper.deleteById(attribute.getId());
                    } else {
                        if (attribute.getUpdateTime() == null) {
                            //更新数据库
                            goodsAttributeMapper.updateById(attribute);
                        }
                    }

                }
            }
        }

        /*
         * 更新购物车中对应货品的数据
         * */
        if (products != null) {
            // Runs for every submitted product whatever its update time. It copies the goods sn
            // and name and the product price and picture URL into each cart row whose product_id
            // matches; a product in no cart updates zero rows without error.
            for (GoodsProduct product : products) {
                Cart cart = new Cart();
                cart.setGoodsSn(goods.getGoodsSn());
                cart.setGoodsName(goods.getName());
                cart.setPrice(product.getPrice());
                cart.setPicUrl(product.getUrl());
                QueryWrapper<Cart> cartQueryWrapper = new QueryWrapper<>();
                cartQueryWrapper.eq("product_id", product.getId());
                cartMapper.update(cart, cartQueryWrapper);
            }
        }
        return Result.ok();
    }

    @Override
    public Object delete(Goods goods) {
        return null;
    }

    @Override
    public boolean checkExistByName(String name) {
        // The appended limit 1 keeps selectOne to a single row even when several undeleted goods
        // share the name, so duplicates still report true.
        Goods goods = goodsMapper.selectOne(new QueryWrapper<Goods>().eq("name", name).eq("deleted", false).last("limit 1"));
        if (goods==null)
        {
            return false;
        }
        return true;
    }


    /**
     * Returns Result.ok unless the share-URL update affects no row, in which case a
     * RuntimeException is thrown after the goods row has already been inserted.
     */
    @Override
    public Result create(GoodsAllinone goodsAllinone) {
        Goods goods = goodsAllinone.getGoods();
        GoodsAttribute[] attributes = goodsAllinone.getAttributes();
        GoodsSpecification[] specifications = goodsAllinone.getSpecifications();
        GoodsProduct[] products = goodsAllinone.getProducts();
        String name = goods.getName();

        /*
         * 商品基本信息表goods写入
         * */
        //处理零售价：取货品最低价
        BigDecimal retailPrice = new BigDecimal(Integer.MAX_VALUE);
        // The retail price becomes the lowest product price: starting from Integer.MAX_VALUE,
        // prices 12.50, 9.90 and 15.00 leave 9.90. compareTo returns 1 only when the current
        // minimum is larger, so an equal price keeps the earlier value. With no products the price
        // stays at Integer.MAX_VALUE, 2147483647.
        if (products != null) {
            for (GoodsProduct product : products) {
                BigDecimal productPrice = product.getPrice();
                if (retailPrice.compareTo(productPrice) == 1) {
                    retailPrice = productPrice;
                }
            }
        }
        goods.setRetailPrice(retailPrice);
        goods.setAddTime(new Date());
        goods.setDeleted(false);
        // 创建商品
        goodsMapper.insert(goods);
        // 生成分享图
        String url = qCodeService.createGoodShareImage(goods.getId().toString(), goods.getPicUrl(), goods.getName());
        // A null or empty URL skips the second write, leaving shareUrl as submitted.
        if (!StringUtils.isEmpty(url)) {
            goods.setShareUrl(url);
            // 更新商品
            int count = goodsMapper.updateById(goods);
            if (count == 0) {
                throw new RuntimeException("更新数据失败");
            }
        }

        /*
         * 商品规格表goods_specification写入
         * */
        if (specifications != null) {
            for (GoodsSpecification specification : specifications) {
                specification.setGoodsId(goods.getId());
                specification.setAddTime(new Date());
                goodsSpecificationMapper.insert(specification);
            }
        }

        /*
         * 商品参数表goods_attribute写入
         * */
        if (attributes != null) {
            for (GoodsAttribute attribute : attributes) {
                attribute.setGoodsId(goods.getId());
                attribute.setAddTime(new Date());
                goodsAttributeMapper.insert(attribute);
            }
        }

        /*
         * 商品货品表goods_product写入
         */
        if (products != null) {
            for (GoodsProduct product : products) {
                product.setGoodsId(goods.getId());
                product.setAddTime(new Date());
                goodsProductMapper.insertSelective(product);
            }
        }

        // 初始化销量表
        if (goods.getId() != null) {
            GoodsSales goodsSales = new GoodsSales();
            goodsSales.setGoodId(goods.getId());
            goodsSales.setDeleted(false);
            goodsSales.setSalesSum(0);
            goodsSalesService.save(goodsSales);
        }
        return Result.ok();
    }




    @Override
    public Object detail(Integer id) {
        return null;
    }

    /**
     * Returns hot, on-sale, undeleted goods with no explicit ordering.
     */
    @Override
    public List<Goods> queryByHot(int offset, int limit, Goods goods) {
        QueryWrapper<Goods> queryWrapper = new QueryWrapper<>();
        queryWrapper.lambda().eq(Goods::getIsHot, true);
        queryWrapper.lambda().eq(Goods::getIsOnSale, true);
        queryWrapper.lambda().eq(Goods::getDeleted, false);
        //便于分页
        Page<Goods> goodsPage = new Page<>(offset, limit);
        return goodsMapper.selectPage(goodsPage, queryWrapper).getRecords();
    }

    /**
     * Same filters and paging as queryByHot but on the new flag, ordered newest first by add time.
     */
    @Override
    public List<Goods> queryByNew(int offset, int limit) {
        QueryWrapper<Goods> queryWrapper = new QueryWrapper<>();
        queryWrapper.lambda().eq(Goods::getIsNew, true);
        queryWrapper.lambda().eq(Goods::getIsOnSale, true);
        queryWrapper.lambda().eq(Goods::getDeleted, false);
        queryWrapper.lambda().orderByDesc(Goods::getAddTime);
        Page<Goods> goodsPage = new Page<>(offset, limit);
        return goodsMapper.selectPage(goodsPage, queryWrapper).getRecords();
    }


    /**
     * Matches on-sale, undeleted goods whose category is any id in catList, newest first, paged
     * the same way as queryByHot.
     */
    @Override
    public List<Goods> queryByCategory( List<Integer> catList, int offset, int limit) {
        QueryWrapper<Goods> queryWrapper = new QueryWrapper<>();
        queryWrapper.lambda().in(Goods::getCategoryId, catList);
        queryWrapper.lambda().eq(Goods::getIsOnSale, true);
        queryWrapper.lambda().eq(Goods::getDeleted, false);
        queryWrapper.lambda().orderByDesc(Goods::getAddTime);
        queryWrapper.lambda().orderByDesc(Goods::getAddTime);
        Page<Goods> goodsPage = new Page<>(offset, limit);
        return goodsMapper.selectPage(goodsPage, queryWrapper).getRecords();
    }

    /**
     * Single-category form of the list overload, with the same filters, order and paging.
     */
    @Override
    public List<Goods> queryByCategory(Integer catId, int offset, int limit) {

        QueryWrapper<Goods> queryWrapper = new QueryWrapper<>();
        queryWrapper.lambda().eq(Goods::getCategoryId, catId);
        queryWrapper.lambda().eq(Goods::getIsOnSale, true);
        queryWrapper.lambda().eq(Goods::getDeleted, false);
        queryWrapper.lambda().orderByDesc(Goods::getAddTime);
        queryWrapper.lambda().orderByDesc(Goods::getAddTime);
        Page<Goods> goodsPage = new Page<>(offset, limit);
        return goodsMapper.selectPage(goodsPage, queryWrapper).getRecords();


    }

    /**
     * Each optional filter is added only when its argument is non-null, so a null isHot returns
     * hot and non-hot goods alike. Keywords become a LIKE on the keywords column, matching the
     * text anywhere in it.
     */
    @Override
    public List<Goods> querySelective(Long userId, Integer catId, Integer brandId, String keywords, Boolean isHot, Boolean isNew, Integer offset, Integer limit) {
        QueryWrapper<Goods> queryWrapper = new QueryWrapper<>();

        // Results are always limited to on-sale, undeleted goods whose busId equals userId. For
        // these non-String arguments, isEmpty is true only for null. A catId of 0 means no
        // category filter.
        queryWrapper.lambda().eq(Goods::getBusId, userId);
        if (!StringUtils.isEmpty(catId) && !(catId == 0)) {
            queryWrapper.lambda().eq(Goods::getCategoryId, catId);
        }
        if (!StringUtils.isEmpty(brandId)) {
            queryWrapper.lambda().eq(Goods::getBrandId, brandId);
        }
        if (!StringUtils.isEmpty(isNew)) {
            queryWrapper.lambda().eq(Goods::getIsNew, isNew);
        }
        if (!StringUtils.isEmpty(isHot)) {
            queryWrapper.lambda().eq(Goods::getIsHot, isHot);
        }
        if (!StringUtils.isEmpty(keywords)) {
            queryWrapper.lambda().like(Goods::getKeywords, keywords);
        }
        queryWrapper.lambda().eq(Goods::getIsOnSale, true);
        queryWrapper.lambda().eq(Goods::getDeleted, false);
        queryWrapper.lambda().orderByDesc(Goods::getAddTime);
        Page<Goods> goodsPage = new Page<>(offset, limit);
        return goodsMapper.selectPage(goodsPage, queryWrapper).getRecords();


    }

    /**
     * Back-office listing: unlike the eight-argument form it keeps goods that are off sale, and it
     * returns the IPage itself rather than only its records.
     */
    @Override
    public IPage<Goods> querySelective(Long userId, Integer goodsId, String goodsSn, String name, Integer page, Integer size) {
        QueryWrapper<Goods> queryWrapper = new QueryWrapper<>();

        queryWrapper.lambda().eq(Goods::getBusId, userId);
        if (goodsId != null) {
            queryWrapper.lambda().eq(Goods::getId, goodsId);
        }
        // An empty goodsSn or name adds no condition. goodsSn must match exactly, while name
        // matches anywhere in the stored name.
        if (!StringUtils.isEmpty(goodsSn)) {
            queryWrapper.lambda().eq(Goods::getGoodsSn, goodsSn);
        }
        if (!StringUtils.isEmpty(name)) {
            queryWrapper.lambda().like(Goods::getName, name);
        }
        queryWrapper.lambda().eq(Goods::getDeleted, false);
        queryWrapper.lambda().orderByDesc(Goods::getAddTime);
        Page<Goods> goodsPage = new Page<>(page, size);
        return goodsMapper.selectPage(goodsPage, queryWrapper);

    }

    /**
     * Returns null when the id is unknown, deleted or off sale, so callers cannot tell these cases
     * apart.
     */
    @Override
    public Goods findById(Integer id) {
        QueryWrapper<Goods> goodsQueryWrapper = new QueryWrapper<>();
        goodsQueryWrapper.lambda().eq(Goods::getId, id).eq(Goods::getDeleted, false).eq(Goods::getIsOnSale, true);
        return baseMapper.selectOne(goodsQueryWrapper);
      }

    /**
     * Applies exactly the same conditions as findById and returns the same entity.
     */
    @Override
    public Goods findByIdVO(Integer id) {
        QueryWrapper<Goods> goodsQueryWrapper = new QueryWrapper<>();
        goodsQueryWrapper.lambda().eq(Goods::getId, id).eq(Goods::getDeleted, false).eq(Goods::getIsOnSale, true);
        return baseMapper.selectOne(goodsQueryWrapper);
    }

    /**
     * 查询在售商品总数
     * @param userId
     * @return
     */
    @Override
    public Integer queryOnSale(Long userId) {
        // This counts the business's undeleted goods flagged on sale.
        return goodsMapper.selectCount(new QueryWrapper<Goods>().lambda().eq(Goods::getBusId,userId).eq(Goods::getIsOnSale,true).eq(Goods::getDeleted,false));
    }

    /**
     * 查询未删除商品总数
     * @return
     */
    @Override
    public int count(Long userId) {
        // Unlike queryOnSale, goods taken off sale are still counted.
        return goodsMapper.selectCount(new QueryWrapper<Goods>().lambda().eq(Goods::getBusId,userId).eq(Goods::getDeleted,false));
    }

    /**
     * 查询在售商品的分类id
     * @param brandId
     * @return
     */
    @Override
    public List<Integer> getCatIds(Integer brandId, String keywords, Boolean isHot, Boolean isNew) {
        // Adds one category id per matching goods row, so a category holding three matching goods
        // appears three times. No busId condition is applied, so goods of every business count.
        List<Integer> cats = new ArrayList<>();
        QueryWrapper<Goods> queryWrapper = new QueryWrapper<>();

        if (!StringUtils.isEmpty(brandId)) {
            queryWrapper.lambda().eq(Goods::getBrandId, brandId);
        }
        if (!StringUtils.isEmpty(isNew)) {
            queryWrapper.lambda().eq(Goods::getIsNew, isNew);
        }
        if (!StringUtils.isEmpty(isHot)) {
            queryWrapper.lambda().eq(Goods::getIsHot, isHot);
        }
        if (!StringUtils.isEmpty(keywords)) {
            queryWrapper.lambda().like(Goods::getKeywords, keywords);
        }
        queryWrapper.lambda().eq(Goods::getIsOnSale, true);
        queryWrapper.lambda().eq(Goods::getDeleted, false);
        List<Goods> goodsList = goodsMapper.selectList(queryWrapper);
        for (Goods goods : goodsList)
        {
            cats.add(goods.getCategoryId());
        }
        return cats;
    }

    /**
     * Ids that are unknown, deleted or off sale are left out, so the result can be shorter than
     * ids, and its order is not tied to the array's order.
     */
    @Override
    public List<Goods> queryByIds(Integer[] ids) {
        QueryWrapper<Goods> queryWrapper = new QueryWrapper<>();
        queryWrapper.lambda().in(Goods::getId,ids);
        queryWrapper.lambda().eq(Goods::getIsOnSale,true);
        queryWrapper.lambda().eq(Goods::getDeleted,false);
        return goodsMapper.selectList(queryWrapper);
    }

    /**
     * Delegates filtering and paging to the mapper's own searchgoods query, passing the GoodsDto
     * as its parameters.
     */
    @Override
    public IPage<Goods> searchgoods(Page page, GoodsDto goodsDto) {
        return baseMapper.searchgoods(page,goodsDto);
    }
}
