package com.miratia.szcp.mapper;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;

/**
 * Methods returning a single Map give null when the statement yields no row and throw when it
 * yields several. Map values keep the JDBC types of their columns, so callers must cast to those
 * types.
 */
@Mapper
public interface HomeMapper {
    /*首页的基础数据（总运营商、总组织机构、总用户等等）*/
    public Map homeCount(Map map);

    /*按当天，按订单类型分类，展示每个订单类型的总金额*/
    public List<Map> selectOrderAndUser(Map map);

    /*实时订单的总金额*/
    public Map orderTypeSum(Map map);

    /*设备运营商分布（按省分类查询）*/
    public List<Map> provinceRatio(Map map);

    /*按年月统计*/
    public List<Map> yearMonthCount(Map map);

    /**
     * APP首页相关数据
     * @param map
     * @return
     */
    public Map selectPhoneAdminHome(Map map);

    /**
     * app获取设备每天的充值金额
     * @param map
     * @return
     */
    public List<Map> findCountMoneyAndOrderByDevice(Map map);

    /**
     * 获取(今日)
     * 订单数量
     * 1.已退款
     * 2.未退款已充电
     * 3.告警（未完成）
     * @param map
     * @return
     */
    public Map findReportCount(Map map);

    /**
     * 充电成功金额
     * 退款金额
     * 退款成功比例
     * @param map
     * @return
     */
    public Map findReportIncome(Map map);

    /**
     * 首页设备订单信息
     */
    public List<Map> findAdminInfoByDeviceAndOrder(Map map);
    /**
     * Pass the same filter map as findAdminInfoByDeviceAndOrder so the total matches the paged
     * rows. The return is int, so a NULL result throws instead of giving 0.
     */
    public int findAdminInfoByDeviceAndOrderByCount(Map map);

    /**
     * APP获取设备每天的充值金额 -- 总数
     * @param map
     * @return
     */
    public int findCountMoneyAndOrderByDeviceOnCount(Map map);


    /**
     * 全部的(小程序、VIP卡、账户余额)
     * 小程序订单的交易汇总数据列表
     * @param map
     * @return
     */
    public List<Map> findTradeSummaryData(Map map);

    /**
     * 全部的(小程序、VIP卡、账户余额)
     * 小程序订单的交易汇总数据列表 -- 记录数
     * @param map
     * @return
     */
    public int findTradeSummaryDataCount(Map map);

    /**
     * 全部的(小程序、VIP卡、账户余额)
     * 月度会员数据列表
     * @param map
     * @return
     */
    public List<Map> findMonthlyCardSummaryData(Map map);

    /**
     * 全部的(小程序、VIP卡、账户余额)
     * 年度会员数据列表
     * @param map
     * @return
     */
    public List<Map> findAnnualCardSummaryData(Map map);


    /**
     * 设备的汇总数据列表
     *
     * @param map
     * @return
     */
    public List<Map> findDeviceSummaryData(Map map);

    /**
     * 计算账号收益排行
     * @param map
     * @return
     */
    public Map findAdminProfit(Map map);

    /**
     * 计算一级代理收益排行
     * @param map
     * @return
     */
    public Map findFirstAgentProfit(Map map);

    /**
     * 计算二级代理收益排行
     * @param map
     * @return
     */
    public Map findSecondAgentProfit(Map map);

    /**
     * 计算三级代理收益排行
     * @param map
     * @return
     */
    public Map findThirdAgentProfit(Map map);
}
