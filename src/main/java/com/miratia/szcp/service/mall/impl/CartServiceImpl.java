/*
 * Manages cart rows through the inherited baseMapper and lambda QueryWrappers, soft-deleting rows
 * by setting deleted to true. Reads scoped to a user filter on userId and on deleted being false,
 * but findById(id) reads by primary key with neither filter. Writes stamp updateTime with
 * LocalDateTime.now(), and add also stamps addTime. The checked flag links three methods:
 * updateCheck marks items, queryByUidAndChecked lists the marked ones, and clearGoods unchecks
 * them and flags them deleted.
 */
package com.miratia.szcp.service.mall.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.miratia.szcp.entity.mall.Cart;
import com.miratia.szcp.mapper.mall.CartMapper;
import com.miratia.szcp.service.mall.CartService;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class CartServiceImpl extends ServiceImpl<CartMapper, Cart> implements CartService {

    @Override
    public List<Cart> queryByUid(Integer userId) {
        QueryWrapper<Cart> cartQueryWrapper=new QueryWrapper<>();
        // Newest additions come first.
        cartQueryWrapper.lambda().eq(Cart::getUserId,userId).eq(Cart::getDeleted,false).orderByDesc(Cart::getAddTime);
       return baseMapper.selectList(cartQueryWrapper);

    }

    @Override
    public Cart findById(Integer id) {
        // Returns the row even if it is soft-deleted or belongs to another user.
        return baseMapper.selectById(id);
    }

    @Override
    public void add(Cart cart) {
        cart.setUpdateTime(LocalDateTime.now());
        cart.setAddTime(LocalDateTime.now());
        baseMapper.insert(cart);
    }

    @Override
    public int update(Cart cart) {
        cart.setUpdateTime(LocalDateTime.now());
        // Returns the affected row count, 0 when no row has this id.
        return baseMapper.updateById(cart);
    }

    @Override
    public Cart findById(Integer userId, Integer id) {
        QueryWrapper<Cart> cartQueryWrapper=new QueryWrapper<>();
        cartQueryWrapper.lambda().eq(Cart::getUserId,userId).eq(Cart::getId,id).eq(Cart::getDeleted, false);
        // selectOne gives null when the id does not belong to this user or the row is deleted.
        return baseMapper.selectOne(cartQueryWrapper);
    }

    @Override
    public void deletes(String[] ids, Integer userId) {
        // Ids are parsed one by one, so a non-numeric string throws NumberFormatException after
        // the earlier ids in the array have been processed.
        List<String> list=Arrays.asList(ids);
        list.forEach(id->{
            QueryWrapper<Cart> cartQueryWrapper=new QueryWrapper<>();
            Cart cart=new Cart();
            cart.setId(Integer.parseInt(id));
            cart.setDeleted(true);
            // The userId condition means an id that belongs to another user matches nothing and
            // that row stays unchanged.
            cartQueryWrapper.lambda().eq(Cart::getUserId,userId).in(Cart::getId,id);
            baseMapper.update(cart,cartQueryWrapper);
        });

    }

    @Override
    public void updateCheck(Integer userId, List<Integer> productIds, Boolean checked) {
        // One UPDATE per product id; an empty list changes nothing.
        productIds.forEach(productId->{
            QueryWrapper<Cart> cartQueryWrapper=new QueryWrapper<>();
            // Matching is by productId, so every non-deleted row of that product for the user gets
            // the new checked value.
            cartQueryWrapper.lambda().eq(Cart::getUserId,userId).eq(Cart::getProductId,productId).eq(Cart::getDeleted,false);
            Cart cart=new Cart();
            // productId is the value the wrapper already matches on, so writing it leaves the
            // column as it was.
            cart.setProductId(productId);
            cart.setChecked(checked);

            baseMapper.update(cart,cartQueryWrapper);
        });

    }

    @Override
    public List<Cart> queryByUidAndChecked(Integer userId) {
        QueryWrapper<Cart> cartQueryWrapper=new QueryWrapper<>();
        // Soft-deleted rows are excluded even if still marked checked.
        cartQueryWrapper.lambda().eq(Cart::getUserId,userId).eq(Cart::getChecked,true).eq(Cart::getDeleted,false);
        return baseMapper.selectList(cartQueryWrapper);
    }

    @Override
    public void clearGoods(Integer userId) {
        QueryWrapper<Cart> cartQueryWrapper=new QueryWrapper<>();
        cartQueryWrapper.lambda().eq(Cart::getUserId,userId).eq(Cart::getChecked,true).eq(Cart::getDeleted,false);
        // The filter is the same as in queryByUidAndChecked; the rows are loaded first and then
        // each one is written back by id, one UPDATE per checked item.
        List<Cart> cartList=baseMapper.selectList(cartQueryWrapper);
        cartList.forEach(cart->{
            cart.setChecked(false);
            cart.setDeleted(true);
            baseMapper.updateById(cart);
        });
    }
}
