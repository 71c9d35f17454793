package com.miratia.szcp.service;

import com.miratia.szcp.entity.TAppUser;

import java.util.List;
import java.util.Map;

/**    
 * 类说明   微信用户表维护接口
 */
public interface TAppUserService {

    /**
     * 添加用户
     * @param user
     * @return
     */
	int addAppUser(TAppUser user);
    /**
     * 删除用户
     * @param user 用户id
     * @return
     */
    int deleteAppUser(TAppUser user);
    /**
     * 更新用户余额积分状态等   (除头像 昵称 id以外字段)
     * @param map
     * @return
     */
	int updateAppUser(Map map);
    /**
     * 更新微信用户信息   头像 昵称 id
     * @param user
     * @return
     */
	int updateAppUserInfo(TAppUser user);
    /**
     * 微信用户列表
     * @param map
     * @return
     */
	List<Map> findAppUserList(Map map);
    /**
     * 微信用户列表总数
     * @param map
     * @return
     */
	int findAppUserListCount(Map map);
    /**
     * 批量删除用户
     
     *
     * @return
     */
	int batchDeleteAppUser(int[] ids);
	
	/**
	 * 通过openId查询微信用户
	 * @param openId
	 * @return
	 */
	TAppUser findAppUserByWxOpenId(String openId);
	
	/**
	 * 通过支付宝id查询用户
	 * @param aliPayId
	 * @return
	 */
	TAppUser findAppUserByWxAliPayId(String aliPayId);

	/**
	 * 通过id查询微信用户
	 * @param id
	 * @return
	 */
	TAppUser findAppUserById(Integer id);
	
}
