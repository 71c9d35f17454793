/*
 * Declares a member address lookup that needs both the user id and the address id.
 */
package com.miratia.szcp.service.mall;

import com.baomidou.mybatisplus.extension.service.IService;
import com.miratia.szcp.entity.mall.MemberAddress;

public interface MemberAddressService extends IService<MemberAddress> {
    MemberAddress findById(Integer userId, Integer addressId);
}
