/*
 * Declares per-user shopping cart operations over IService CRUD: listing a user's items, lookups
 * by id alone or by user and id, insert and update, bulk deletion, toggling the checked flag, and
 * listing or clearing checked items.
 */
package com.miratia.szcp.service.mall;

import com.baomidou.mybatisplus.extension.service.IService;
import com.miratia.szcp.entity.mall.Cart;

import java.util.List;

public interface CartService extends IService<Cart> {
    List<Cart> queryByUid(Integer userId);

    Cart findById(Integer id);

    void add(Cart cart);

    int update(Cart cart);

    Cart findById(Integer userId, Integer id);

    void deletes(String[] ids, Integer userId);

    public void updateCheck(Integer userId, List<Integer> productIds, Boolean checked);

    public List<Cart> queryByUidAndChecked(Integer userId);

    void clearGoods(Integer userId);
}
