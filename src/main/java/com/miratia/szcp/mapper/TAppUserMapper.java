package com.miratia.szcp.mapper;

import com.miratia.szcp.entity.TAppUser;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * findAppUserByWxAliPayId exposes its id parameter to the statement as userId, not id. The lone
 * int array of batchDeleteAppUser reaches its statement under the name array.
 * getTotalRechargeMoney and getTotalPayMoney return Double, so callers must handle null when the
 * statement yields NULL.
 */
@Mapper
public interface TAppUserMapper {
    /**
     * APP用户基本信息
     * @param record
     * @return
     */
    public int addAppUser(TAppUser record);

    /**
     * 删除 APP 用户
     * @param tAppUser
     * @return
     */
    public int deleteAppUser(TAppUser tAppUser);

    /**
     * 修改APP用户
     * @param map
     * @return
     */
    public int updateAppUser(Map map);

    /**
     * APP用户信息修改
     * @param record
     * @return
     */
    public int updateAppUserInfo(TAppUser record);

    /**
     * 所有用户列表 (app用户 (小程序查询))
     * @param map
     * @return
     */
    public List<Map> findAppUserList(Map map);

    /**
     * app 用户总数
     * @param map
     * @return
     */
    public int findAppUserListCount(Map map);

    /**
     * 批量删除 APP 用户
     * @param id
     * @return
     */
    public int batchDeleteAppUser(int[] id);

    /**
     * 通过openId查询APP用户
     * @param openId
     * @return
     */
    public TAppUser findAppUserByWxOpenId(@Param("openId")String openId);

    /**
     * 通过支付宝的id查询库中是否存在该用户
     * @param id
     * @return
     */
    public TAppUser findAppUserByWxAliPayId(@Param("userId") String id);

    /**
     * 根据id查询APP用户
     * @return
     */
    public TAppUser findAppUserById(@Param("id")Integer id);

    /**
     * 查询涉嫌不正确资金用户
     * @return
     */
    public List<TAppUser> findCashIncorrectList();

    /**
     * 根据ID查询充值总金额
     * @param id
     * @return
     */
    public Double getTotalRechargeMoney(Integer id);

    /**
     * 根据ID查询充电支付总金额
     * @param id
     * @return
     */
    public Double getTotalPayMoney(Integer id);

    /**
     * 修正用户资金
     * @param record
     * @return
     */
    public int updateAppUserCash(TAppUser record);
}
