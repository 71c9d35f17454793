package com.miratia.szcp.mapper;

import com.miratia.szcp.entity.Device;
import com.miratia.szcp.entity.DeviceType;
import com.miratia.szcp.entityVo.DeviceManage;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Mapper
@Repository
public interface TDeviceMapper {

    /**
     * 资源-设备信息查询-列表
     * @return
     */
    public List<DeviceManage> findDeviceInfo(Map map);

    /**
     * 资源-设备信息查询-总数
     * @return
     */
    public int findDeviceCount(Map map);

    /**
     * 根据id查询设备，用于使用指令下发
     * @return
     */
    public Map findDeviceInfoById(Integer id);

    /**
     * 根据设备二维码查询绑定了微信的设备信息(消息推送)
     * @param deviceCode
     * @return
     */
    public Map findDeviceMessagePush(String deviceCode);

    /**
     * 根据id查询设备，用于查询所有信息
     * @param id
     * @return
     */
    public Map findDeviceAllById(Integer id);

    /**
     * 根据设备二维码查询设备
     * @param deviceCode
     * @return
     */
    public Map findDeviceInfoByDeviceCode(@Param("devieCode")String deviceCode);

    /**
     * 通过设备二维码查询设备
     * @param deviceCode
     * @return
     */
    public Device findDeviceByDeviceCode(@Param("devieCode")String deviceCode);

    /**
     * 添加设备
     * @param map
     * @return
     */
    public int addDevice(Map map);

    /**
     * 修改设备音频状态
     * @param map
     * @return
     */
    public int showDeviceVoice(Map map);

    /**
     * 设备所有类型
     * @return
     */
    public List<DeviceType> findDeviceType();

    /**
     * 查询设备类型
     * @return
     */
    public DeviceType findDeviceTypeById(String id);

    /**
     * 资源-设备型号-修改
     * @return
     */
    public int updateDevice(Map map);

    /**
     * 通过设备二维码修改设备
     * @param map
     * @return
     */
    public int updateDeviceByDeviceCode(Map map);

    /**
     * 资源-设备型号-删除
     * @return
     */
    public int deleteDevice(Map map);

    /**
     * 批量查询设备信息
     * @return
     */
    public List<DeviceManage> batchFindDeviceInfo(Map map);

    /**
     * 批量查询设备数量
     * @param map
     * @return
     */
    public int batchFindDeviceCount(Map map);

    /**
     * 批量修改设备
     * @param map
     * @return
     */
    public int batchUpdateNetworkDot(Map map);

    /**
     * 批量修改设备-网点信息
     * @return
     */
    public List<Map> findNetworkDotInfoAndDealer();

    /**
     * 批量修改设备-网点信息（通过商户处理-身份进行区分规则）
     * @param adminId
     * @return
     */
    public List<Map> findNetworkDotInfoByAdminId(Integer adminId);

    /**
     * 通过列表ID
     * 获取网点信息
     * @param ids
     * @return
     */
    public List<Map> findNetworkDotInfoByListId(List<Integer> ids);

    /**
     * 批量修改设备-查询网点信息
     * @param map
     * @return
     */
    public List<Map> findDealerList(Map map);

    /**
     * 批量修改设备-保存网点信息
     * @param map
     * @return
     */
    public int updateDeviceNetworkDot(Map map);

    /**
     * 查询设备订单信息 -- 且判断设备状态
     *
     * @param map
     * @return
     */
    public List<Map> findDeviceOrderInfo(Map map);

    /**
     * 查询设备订单信息总数 -- 且判断设备状态
     *
     * @param map
     * @return
     */
    public int findDeviceOrderInfoCount(Map map);

    /**
     * 批量插入设备
     *
     * @param list
     * @return
     */
    public int insertBatch(List<Map<String, Object>> list);

    /**
     * 设备价格信息
     * @return
     */
    public int batchAddDevicePrice(Map map);

    /**
     * 批量编号
     * @return
     */
    public int batchAddDeviceParam(List<String> list);

    /**
     * 插入接口
     * 插入设备支付码
     *
     * @param map
     * @return
     */
    public int addDeviceCommandDetails(Map map);

    /**
     * 拉取最新的一条指令信息
     *
     * @param map
     * @return
     */
    public List<Map> findDeviceCommandDetails(Map map);

    /**
     * 批量修改设备状态
     *
     * @param list
     * @return
     */
    public int updateDeviceStatus(List list);

    /**
     * 按10分钟内的订单信息修改设备连接状态
     */
    public void updateDeviceStatusTen();


    /**
     * 批量修改设备状态（单设备版本）
     *
     * @param list
     * @return
     */
    public int updateStatus(List list);

    /**
     * 全部置为离线（代理上没有设备连接时）
     *
     * @return
     */
    public int updateAllDeviceStatus();


    /**
     * 设备型号底账表新增
     *
     * @param deviceType
     * @return
     */
    public int insertDeviceType(DeviceType deviceType);

    /**
     * 设备型号底账表编辑
     *
     * @param deviceType
     * @return
     */
    public int updateDeviceType(DeviceType deviceType);


    /**
     * 手机端查询设备型号底账表所有
     * @param map
     * @return
     */
    public List<DeviceType> findDeviceTypeList(Map map);

    /**
     * 手机端查询设备型号底账表所有-总数
     * @param map
     * @return
     */
    public int findDeviceTypeListCount(Map map);

    /**
     * 管理后台和手机端修改
     * 【设备型号重命名-店铺月卡关闭（true）】
     * 【设备型号重命名-店铺月卡开启（true）】
     * @return
     */
    public int updateDeviceHasMonthCard(Map map);

    /**
     *
     * 【网点月卡开关】
     * 【网点月卡关闭（true）】
     * 【网点月卡开启（false）】
     *
     * @param map
     * @return
     */
    public int updateDeviceHasMonthCardByNetworkDotId(Map map);

    /**
     * 设备型号重命名 - 强制自动退款-关闭（true）
     *
     * @param map
     * @return
     */
    public int updateDeviceIsRefund(Map map);


    /**
     * 离线且有订单充电的设备
     *
     * @return
     */
    public List<String> findNeedOfflineDevice();

    /**
     * 从设备设置中获取感应控电、设置过压、设置欠压、设置过载、设置过温
     *
     * @return 包含相关设置数据的 Map 或 null
     */
    public Map getNetSetting(@Param("deviceCode")String deviceCode);

    /**
     * 更新设备设置
     * @param map
     * @return
     */
    public int updateNetSetting(Map map);

    /**
     * 确认更新设备设置
     * @param map
     * @return
     */
    public int confirmNetSetting(Map map);

    /**
     * 修改最低充电时长
     * 设备型号重命名-最低充电时长(分钟)
     */
    public int updateDeviceMinimumPrice(Map map);
    /**
     * 修改最低充电时长
     * 网点最低充电时长(分钟)
     */
    public int updateDeviceMinimumPriceByNetworkDotId(Map map);

    /**
     * 绑卡，用于上传卡号
     * @param map
     * @return
     */
    public int updateSimCard(Map map);

    /**
     * 查询SIM卡
     * @param map
     * @return
     */
    public List<Map>  findSimCard(Map map);
    /**
     * Pass the same filter map as findSimCard so the total matches the listed SIM cards.
     */
    public int findSimCardCount(Map map);


    /**
     * 获得拥有指定端口号的设备机器二维码
     * @param map
     * @return
     */
    public List<Map> findDeviceWithPort(Map map);
    /**
     * Pass the same filter map as findDeviceWithPort so the total matches the listed devices. The
     * return is int, so a NULL result throws instead of giving 0.
     */
    public int findDeviceWithPortCount(Map map);

    /**
     * 批量开启设备
     * @param deviceCodeList
     * @return
     */
    public int batchOpenElectricity(@Param("deviceCodes") String[] deviceCodeList);
}
