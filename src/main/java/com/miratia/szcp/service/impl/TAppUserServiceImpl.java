/*
 * Passes app user records to their mapper: create, update, delete and paged search, plus
 * single-user lookups by WeChat open id, by the Alipay id and by user id. Every method returns the
 * mapper's result unchanged.
 */
package com.miratia.szcp.service.impl;

import com.miratia.szcp.entity.TAppUser;
import com.miratia.szcp.mapper.TAppUserMapper;
import com.miratia.szcp.service.TAppUserService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TAppUserServiceImpl implements TAppUserService {

    @Autowired
    private TAppUserMapper appUserMapper;

    @Override
    public int addAppUser(TAppUser appUser) {
        return appUserMapper.addAppUser(appUser);
    }

    @Override
    public int deleteAppUser(TAppUser appUser) {
        return appUserMapper.deleteAppUser(appUser);
    }

    /**
     * updateAppUser takes a field map, while updateAppUserInfo takes the entity. Both return the
     * mapper's affected-row count.
     */
    @Override
    public int updateAppUser(Map map) {
        return appUserMapper.updateAppUser(map);
    }

    @Override
    public int updateAppUserInfo(TAppUser appUser) {
        return appUserMapper.updateAppUserInfo(appUser);
    }

    @Override
    public List<Map> findAppUserList(Map map) {
        return appUserMapper.findAppUserList(map);
    }

    /**
     * Takes the same filter map as findAppUserList, so the two together support paging.
     */
    @Override
    public int findAppUserListCount(Map map) {
        return appUserMapper.findAppUserListCount(map);
    }

    @Override
    public int batchDeleteAppUser(int[] ids) {
        return appUserMapper.batchDeleteAppUser(ids);
    }

    @Override
    public TAppUser findAppUserByWxOpenId(String openId) {
        return appUserMapper.findAppUserByWxOpenId(openId);
    }

    @Override
    public TAppUser findAppUserByWxAliPayId(String aliPayId) {
        return appUserMapper.findAppUserByWxAliPayId(aliPayId);
    }

    @Override
    public TAppUser findAppUserById(Integer userId) {
        return appUserMapper.findAppUserById(userId);
    }

}
