/*
 * Holds the state of one device as a mutable bean: identity and placement, three agent levels,
 * live readings, power and temperature limits, twenty port slots, pricing and card options, and
 * SIM details. Each instance field has a plain getter and setter that store or return the value
 * unchanged, with no validation. Every field starts null except hasMonthCard at 0 and isRefund at
 * 1. networkName and networkAddress carry MyBatis-Plus TableField(exist = false), so table mapping
 * skips them and other code must fill them.
 */
package com.miratia.szcp.entity;

import com.baomidou.mybatisplus.annotation.TableField;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Device implements java.io.Serializable {

    /**
     * The fixed value lets instances serialized earlier still be read after compatible changes
     * such as added fields. Changing it makes older serialized forms unreadable.
     */
    private static final long serialVersionUID = 5057507954044316424L;

    /**
     * Integer rather than int, so a device that has not been saved yet has a null id.
     */
    private Integer id;                 //主键
    private String deviceCode;
    private String deviceImei;          //设备Imei
    /**
     * Only the id of the network point is stored here. Its name and address travel in networkName
     * and networkAddress, which are not columns.
     */
    private Integer networkDotId;        //网点id
    /**
     * Held as a String, while DeviceType keeps its key as an Integer, so matching the two in Java
     * needs a conversion.
     */
    private String deviceTypeId;        //设备类型id
    /**
     * The three agent levels are independent nullable fields. Nothing here requires a lower level
     * to have a higher one set.
     */
    private Integer firstAgentId;
    //一级代理ID

    private Integer secondAgentId;
    //二级代理ID
    private Integer thirdAgentId;
    //三级代理ID

    private String deviceVersion;       //设备版本号
    /**
     * Signal and temperature readings are Strings, while the thresholds lowTemperature,
     * highTemperature and warningTemperature are Doubles, so comparing a reading with a threshold
     * needs parsing first.
     */
    private String deviceSignal;        //设备信号
    private String deviceTemperature;   //设备温度

    /**
     * Total power is also text, while its limit totalPowerUpper is an Integer.
     */
    private String deviceTotalPower;    //总功率

    private Double deviceElectricity;   //电量

    /**
     * The status codes are plain Integers. Nothing here rejects values other than 1, 0 and 2, and
     * the field can stay null.
     */
    private Integer deviceStatus;       //设备状态：1：在线，0：离线,2:故障
    /**
     * An Integer rather than a Date like createTime, so its unit is decided by the code that
     * writes it.
     */
    private Integer deviceHeartbeatTime;//设备心跳时间

    private Integer deviceChargePattern;//设备充电模式

    /**
     * Switch flags in this class use 1 for on and 0 for off, except isElectricityCharge, which
     * uses 1 and 2. Check each field's own codes before writing.
     */
    private Integer realTimeCharging; //即充开关:1：开，0：关
    private Integer waitTime;           //等待时间

    /**
     * The lower and upper power bounds are set separately. Nothing here checks that powerLower is
     * below powerUpper.
     */
    private Integer powerLower;         //功率下限
    private Integer powerUpper;         //功率上限
    private Integer totalPowerUpper;  //总功率上限
    /**
     * The three temperature limits are likewise unchecked against each other or against the
     * readings.
     */
    private Double lowTemperature; //低温值
    private Double highTemperature;  //高温值
    private Double warningTemperature;//预警温度

    private Integer trickleTime;        //涓流时间
    /**
     * The twenty ports are separate Integer properties, port1 to port10 here and port11 to port20
     * below, not an array. To reach port n, a caller must pick the matching getter itself.
     */
    private Integer port1;
    private Integer port2;
    private Integer port3;
    private Integer port4;
    private Integer port5;
    private Integer port6;
    private Integer port7;
    private Integer port8;
    private Integer port9;
    private Integer port10;
    private Integer activateStatus;     //设备激活状态
    /**
     * The setters store the Date reference as given, so a caller that later mutates that Date
     * changes this object too.
     */
    private Date createTime;           //设备创建时间

    private Date activateTime;          //设备激活时间

    private Integer devicePriceId;      //计费型号ID

    /**
     * The codes run opposite to the name: 1 marks a normal row and 0 a deleted one, so a filter
     * for live devices compares with 1.
     */
    private Integer isDelete;  //是否删除；1：正常状态，0：已删除

    /**
     * Nothing in this class ties priceType to priceContentList. Code that switches on the type
     * must read the list itself.
     */
    private Integer priceType; /* 1:普通，2：阶梯式  */

    /**
     * Nothing here ties portCount to the port fields or limits it to twenty. Callers must keep the
     * count within the twenty port fields.
     */
    private Integer portCount;


    private Integer port11;
    private Integer port12;
    private Integer port13;
    private Integer port14;
    private Integer port15;
    private Integer port16;
    private Integer port17;
    private Integer port18;
    private Integer port19;
    private Integer port20;

    /**
     * Package-private and without any TableField annotation, unlike the two network fields below.
     */
    List<PriceContent> priceContentList;  //阶梯计价方案
    /**
     * Public, so other code can set it directly as well as through setVoiceEnable.
     */
    public Integer voiceEnable;     //语音开关  1：开，0：关

    private Integer operationState;  //运营状态
    /**
     * Starts at 0 instead of null, so a new Device reports no monthly card until set.
     */
    private Integer hasMonthCard = 0;//是否包月
    /**
     * No default, so this stays null, not 0, until set, unlike hasMonthCard.
     */
    private Integer hasAnnualCard;//是否年卡
    /**
     * Starts at 1, so a new Device has refunds switched on unless a caller sets otherwise.
     */
    private Integer isRefund = 1;//是否退款
    private Double minimumPrice; //最小计费

    private String simNu; //SIM卡号

    /**
     * The carrier codes 1, 2 and 3 are plain Integers with no check here.
     */
    private Integer simOwn;//SIM卡归属 1：移动，2：电信，3：联通

    private Date simActivateTime; //SIM卡激活时间
    private Integer isFullStop;//是否充满停自动断电 1：开，0：关
    private String region;//区服

    /**
     * This flag uses 2, not 0, for disabled, so a test for off must compare with 2.
     */
    private Integer isElectricityCharge;//是否启动电量模式充电1：启动，2：禁用

    /**
     * exist = false keeps MyBatis-Plus from reading or writing a column for this field. It is null
     * unless other code fills it after loading.
     */
    @TableField(exist = false)
    private  String networkName; //网点名称
    @TableField(exist = false)
    private String networkAddress; //网点地址

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public String getDeviceImei() {
        return deviceImei;
    }

    public void setDeviceImei(String deviceImei) {
        this.deviceImei = deviceImei;
    }

    public Integer getNetworkDotId() {
        return networkDotId;
    }

    public void setNetworkDotId(Integer networkDotId) {
        this.networkDotId = networkDotId;
    }

    public String getDeviceTypeId() {
        return deviceTypeId;
    }

    public void setDeviceTypeId(String deviceTypeId) {
        this.deviceTypeId = deviceTypeId;
    }


    public Integer getFirstAgentId() {
        return firstAgentId;
    }

    public void setFirstAgentId(Integer firstAgentId) {
        this.firstAgentId = firstAgentId;
    }

    public Integer getSecondAgentId() {
        return secondAgentId;
    }

    public void setSecondAgentId(Integer secondAgentId) {
        this.secondAgentId = secondAgentId;
    }

    public Integer getThirdAgentId() {
        return thirdAgentId;
    }

    public void setThirdAgentId(Integer thirdAgentId) {
        this.thirdAgentId = thirdAgentId;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public String getDeviceSignal() {
        return deviceSignal;
    }

    public void setDeviceSignal(String deviceSignal) {
        this.deviceSignal = deviceSignal;
    }

    public String getDeviceTemperature() {
        return deviceTemperature;
    }

    public void setDeviceTemperature(String deviceTemperature) {
        this.deviceTemperature = deviceTemperature;
    }

    public String getDeviceTotalPower() {
        return deviceTotalPower;
    }

    public void setDeviceTotalPower(String deviceTotalPower) {
        this.deviceTotalPower = deviceTotalPower;
    }

    public Double getDeviceElectricity() {
        return deviceElectricity;
    }

    public void setDeviceElectricity(Double deviceElectricity) {
        this.deviceElectricity = deviceElectricity;
    }

    public Integer getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(Integer deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public Integer getDeviceHeartbeatTime() {
        return deviceHeartbeatTime;
    }

    public void setDeviceHeartbeatTime(Integer deviceHeartbeatTime) {
        this.deviceHeartbeatTime = deviceHeartbeatTime;
    }

    public Integer getDeviceChargePattern() {
        return deviceChargePattern;
    }

    public void setDeviceChargePattern(Integer deviceChargePattern) {
        this.deviceChargePattern = deviceChargePattern;
    }

    public Integer getWaitTime() {
        return waitTime;
    }

    public void setWaitTime(Integer waitTime) {
        this.waitTime = waitTime;
    }

    public Integer getPowerLower() {
        return powerLower;
    }

    public void setPowerLower(Integer powerLower) {
        this.powerLower = powerLower;
    }

    public Integer getPowerUpper() {
        return powerUpper;
    }

    public void setPowerUpper(Integer powerUpper) {
        this.powerUpper = powerUpper;
    }

    public Integer getTotalPowerUpper() {
        return totalPowerUpper;
    }

    public void setTotalPowerUpper(Integer totalPowerUpper) {
        this.totalPowerUpper = totalPowerUpper;
    }

    public Double getLowTemperature() {
        return lowTemperature;
    }

    public void setLowTemperature(Double lowTemperature) {
        this.lowTemperature = lowTemperature;
    }

    public Double getHighTemperature() {
        return highTemperature;
    }

    public void setHighTemperature(Double highTemperature) {
        this.highTemperature = highTemperature;
    }

    public Double getWarningTemperature() {
        return warningTemperature;
    }

    public void setWarningTemperature(Double warningTemperature) {
        this.warningTemperature = warningTemperature;
    }

    public Integer getTrickleTime() {
        return trickleTime;
    }

    public void setTrickleTime(Integer trickleTime) {
        this.trickleTime = trickleTime;
    }

    public Integer getPort1() {
        return port1;
    }

    public void setPort1(Integer port1) {
        this.port1 = port1;
    }

    public Integer getPort2() {
        return port2;
    }

    public void setPort2(Integer port2) {
        this.port2 = port2;
    }

    public Integer getPort3() {
        return port3;
    }

    public void setPort3(Integer port3) {
        this.port3 = port3;
    }

    public Integer getPort4() {
        return port4;
    }

    public void setPort4(Integer port4) {
        this.port4 = port4;
    }

    public Integer getPort5() {
        return port5;
    }

    public void setPort5(Integer port5) {
        this.port5 = port5;
    }

    public Integer getPort6() {
        return port6;
    }

    public void setPort6(Integer port6) {
        this.port6 = port6;
    }

    public Integer getPort7() {
        return port7;
    }

    public void setPort7(Integer port7) {
        this.port7 = port7;
    }

    public Integer getPort8() {
        return port8;
    }

    public void setPort8(Integer port8) {
        this.port8 = port8;
    }

    public Integer getPort9() {
        return port9;
    }

    public void setPort9(Integer port9) {
        this.port9 = port9;
    }

    public Integer getPort10() {
        return port10;
    }

    public void setPort10(Integer port10) {
        this.port10 = port10;
    }

    public Integer getActivateStatus() {
        return activateStatus;
    }

    public void setActivateStatus(Integer activateStatus) {
        this.activateStatus = activateStatus;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getActivateTime() {
        return activateTime;
    }

    public void setActivateTime(Date activateTime) {
        this.activateTime = activateTime;
    }

    public Integer getIsDelete() {
        return isDelete;
    }

    public Integer getDevicePriceId() {
        return devicePriceId;
    }

    public void setDevicePriceId(Integer devicePriceId) {
        this.devicePriceId = devicePriceId;
    }

    public void setIsDelete(Integer isDelete) {
        this.isDelete = isDelete;
    }

    public Integer getVoiceEnable() {
        return voiceEnable;
    }

    public void setVoiceEnable(Integer voiceEnable) {
        this.voiceEnable = voiceEnable;
    }

    public Integer getOperationState() {
        return operationState;
    }

    public void setOperationState(Integer operationState) {
        this.operationState = operationState;
    }

    public Integer getRealTimeCharging() {
        return realTimeCharging;
    }

    public void setRealTimeCharging(Integer realTimeCharging) {
        this.realTimeCharging = realTimeCharging;
    }

    public Integer getPortCount() {
        return portCount;
    }

    public void setPortCount(Integer portCount) {
        this.portCount = portCount;
    }

    public Integer getPort11() {
        return port11;
    }

    public void setPort11(Integer port11) {
        this.port11 = port11;
    }

    public Integer getPort12() {
        return port12;
    }

    public void setPort12(Integer port12) {
        this.port12 = port12;
    }

    public Integer getPort13() {
        return port13;
    }

    public void setPort13(Integer port13) {
        this.port13 = port13;
    }

    public Integer getPort14() {
        return port14;
    }

    public void setPort14(Integer port14) {
        this.port14 = port14;
    }

    public Integer getPort15() {
        return port15;
    }

    public void setPort15(Integer port15) {
        this.port15 = port15;
    }

    public Integer getPort16() {
        return port16;
    }

    public void setPort16(Integer port16) {
        this.port16 = port16;
    }

    public Integer getPort17() {
        return port17;
    }

    public void setPort17(Integer port17) {
        this.port17 = port17;
    }

    public Integer getPort18() {
        return port18;
    }

    public void setPort18(Integer port18) {
        this.port18 = port18;
    }

    public Integer getPort19() {
        return port19;
    }

    public void setPort19(Integer port19) {
        this.port19 = port19;
    }

    public Integer getPort20() {
        return port20;
    }

    public void setPort20(Integer port20) {
        this.port20 = port20;
    }

    public Integer getPriceType() {
        return priceType;
    }

    public void setPriceType(Integer priceType) {
        this.priceType = priceType;
    }

    /**
     * Returns the stored list itself, so a caller's changes to it show in this Device.
     */
    public List<PriceContent> getPriceContentList() {
        return priceContentList;
    }

    /**
     * Stores the caller's list reference without copying it.
     */
    public void setPriceContentList(List<PriceContent> priceContentList) {
        this.priceContentList = priceContentList;
    }

    public Integer getHasMonthCard() {
        return hasMonthCard;
    }

    public void setHasMonthCard(Integer hasMonthCard) {
        this.hasMonthCard = hasMonthCard;
    }

    public Integer getHasAnnualCard() {
        return hasAnnualCard;
    }

    public void setHasAnnualCard(Integer hasAnnualCard) {
        this.hasAnnualCard = hasAnnualCard;
    }

    public Integer getIsRefund() {
        return isRefund;
    }

    public void setIsRefund(Integer isRefund) {
        this.isRefund = isRefund;
    }

    public Double getMinimumPrice() {
        return minimumPrice;
    }

    public void setMinimumPrice(Double minimumPrice) {
        this.minimumPrice = minimumPrice;
    }

    public String getSimNu() {
        return simNu;
    }

    public void setSimNu(String simNu) {
        this.simNu = simNu;
    }

    public Integer getSimOwn() {
        return simOwn;
    }

    public void setSimOwn(Integer simOwn) {
        this.simOwn = simOwn;
    }

    public Date getSimActivateTime() {
        return simActivateTime;
    }

    public void setSimActivateTime(Date simActivateTime) {
        this.simActivateTime = simActivateTime;
    }

    public Integer getIsFullStop() {
        return isFullStop;
    }

    public void setIsFullStop(Integer isFullStop) {
        this.isFullStop = isFullStop;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public Integer getIsElectricityCharge() {
        return isElectricityCharge;
    }

    public void setIsElectricityCharge(Integer isElectricityCharge) {
        this.isElectricityCharge = isElectricityCharge;
    }

    /**
     * Null on any Device built only from its table row, since this field has no column.
     */
    public String getNetworkName() {
        return networkName;
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    public String getNetworkAddress() {
        return networkAddress;
    }

    public void setNetworkAddress(String networkAddress) {
        this.networkAddress = networkAddress;
    }
}
