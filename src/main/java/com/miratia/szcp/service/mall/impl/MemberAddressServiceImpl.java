/*
 * Looks up a member address by adding user, id and not-deleted conditions to a MyBatis-Plus query.
 * selectOne returns null when no row matches.
 */
package com.miratia.szcp.service.mall.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.miratia.szcp.entity.mall.MemberAddress;
import com.miratia.szcp.mapper.mall.MemberAddressMapper;
import com.miratia.szcp.service.mall.MemberAddressService;

import org.springframework.stereotype.Service;

/**
 * 会员地址接口实现
 **/
@Service
public class MemberAddressServiceImpl extends ServiceImpl<MemberAddressMapper, MemberAddress> implements MemberAddressService {

    //查询用户未删除的指定地址
    @Override
    public MemberAddress findById(Integer userId, Integer id) {
        // Filtering by userId as well as id means another user's address id yields null instead of
        // that address.
        QueryWrapper<MemberAddress> memberAddressQueryWrapper = new QueryWrapper<>();
        memberAddressQueryWrapper.lambda().eq(MemberAddress::getUserId,userId).eq(MemberAddress::getId,id).eq(MemberAddress::getDeleted,false);
        return baseMapper.selectOne(memberAddressQueryWrapper);
    }


}
