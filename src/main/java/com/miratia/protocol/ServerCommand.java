/*
 * Builds the hex-string command frames the server sends to a device, plus one plain ASCII upgrade
 * notice. Each frame method formats its arguments as zero-padded hex. It then joins the header, a
 * length byte, a one-byte command code and the payload. It computes a CRC over those bytes with
 * CrcTest, passes it through HexUtils.HighAndLowSwap, and appends it followed by the trailer.
 * Header and trailer are instance state that callers may replace through the setters before
 * building frames.
 */
package com.miratia.protocol;

import com.miratia.szcp.utils.CrcTest;
import com.miratia.szcp.utils.HexUtils;

/**
 * Each length byte below counts the whole frame, including header, CRC and trailer. For
 * heartbeatReply that is 1 header + 1 length + 1 command + 1 payload + 2 CRC + 1 trailer = 7,
 * hence "07".
 */
public class ServerCommand {
    //消息帧头
    private String messageHeader = "2A";
    //消息帧尾
    private String messageTrailer = "23";
    //心跳应答
    private String heartbeatCmd = "A1";
    //获取GPRS信号强度
    private String getGprsCmd = "A2";
    //设置设置
    private String setOptionsCmd = "A5";
    //查询设置
    private String getOptionCmd = "A6";
    //获取当前温度
    private String getCurrentTemperatureCmd = "A7";
    //获取历史总电量
    private String gethistoryTotalElectricityCmd = "A9";
    //获取当前总功率
    private String getcurrentTotalPowerCmd = "AA";
    //获取剩余电量或剩余时间
    private String getRemainingCapacity2timeCmd = "AB";
    //开启所有
    private String startAllPortsCmd = "AD";
    //开启单个端口
    private String startOnePortCmd = "AE";
    //关闭单个端口
    private String stopOnePortCmd = "AF";
    //刷卡回复
    private String swipingCardReply = "B0";
    //终止回复
    private String deviceStopReplyCmd = "B1";
    //当前功率超限回复
    private String currentTotalPowerAbnormalReply = "B2";
    //温度超限回复
    private String temperatureAbnormalReply = "B3";
    //继续下一单
    private String continueFillingCmd = "B5";
    //获取imei号
    private String getImeiCmd = "B6";
    //获取端口状态
    private String getPortsStatusCmd = "B9";
    //获取软件版本
    private String getSoftwareVersionCmd = "BA";
    //重启设备
    private String reStartDeviceCmd = "BB";
    //金额不足返回
    private String cardBalancesReplyCmd = "BC";
    //OTA更新包
    private String upgradeBinOta ="BD";
    //OTA转发包
    private String transferBinOta ="BE";

    /**
     * The hard-coded length bytes assume a one-byte header, so the replacement must be exactly two
     * hex digits. The header is also part of the CRC input.
     */
    public void setMessageHeader(String hexMessageHeader) {
        this.messageHeader = hexMessageHeader;
    }

    /**
     * The trailer is appended after the CRC and is not covered by it. Like the header, it must
     * stay one byte for the length bytes to hold.
     */
    public void setMessageTrailer(String hexMessageTrailer) {
        this.messageTrailer = hexMessageTrailer;
    }

    //心跳应答(成功)
    public String heartbeatReply(){
        // The payload is the single fixed byte 01.
        String head = messageHeader+"07"+heartbeatCmd+"01";
        byte[] bytes = HexUtils.hexStringToBytes(head);
        String crc = CrcTest.getCRC(bytes);
        String crcs = HexUtils.HighAndLowSwap(crc);
        return head+crcs+messageTrailer;
    }
    //生成获取类公共命令
    public String getCommonCmdMessage(String command){
        // The command must be one byte (two hex digits) for length 06 to hold. For example, "A2"
        // gives 2A06A2, then the CRC and 23.
        String head = messageHeader+"06"+command;
        byte[] bytes = HexUtils.hexStringToBytes(head);
        String crc = CrcTest.getCRC(bytes);
        String crcs = HexUtils.HighAndLowSwap(crc);
        return head+crcs+messageTrailer;
    }
    //设备设置
    public String setDeviceOptions(Integer chargeType,Integer waitTime,Integer totalPowerUpper,Integer powerUpper,Integer powerLower,
                                   Integer highPowerUpper,Integer highPowerLower, Integer lowTemperature,Integer warningTemperature,Integer highTemperature,
                                   Integer heartbeatIntervalTime){
        // Each %02x field must fit 0..255 and each %04x field 0..65535 (300 becomes "012c"). A
        // negative or wider value prints more digits and shifts every later field.
        String chargeTypes = String.format("%02x",chargeType);
        String waitTimes = String.format("%02x",waitTime);
        String totalPowerUpperS = String.format("%04x",totalPowerUpper);
        String powerUppers = String.format("%04x",powerUpper);
        String powerLowers = String.format("%02x",powerLower);
        String highPowerUppers = String.format("%04x",highPowerUpper);
        String highPowerLowers = String.format("%02x",highPowerLower);
        String lowTemperatures = String.format("%02x",lowTemperature);
        // Both temperatures are sent offset by 60, so each input must lie in -60..195. For
        // example, 45 becomes 105, "69", and -20 becomes 40, "28". lowTemperature is written
        // without the offset.
        String highTemperatures = String.format("%02x",highTemperature+60);
        String warningTemperatures = String.format("%02x",warningTemperature+60);
        String heartbeatIntervalTimes = String.format("%04x",heartbeatIntervalTime);
        // This overload always sends a port count of 10 ("0a").
        String portCounts = String.format("%02x",10);
        // The payload is 17 bytes, and warning temperature precedes high temperature, unlike the
        // parameter order. A fixed 00 byte ends the payload. 3 + 17 + 2 CRC + 1 trailer = 23 =
        // 0x17.
        String head = messageHeader+"17"+setOptionsCmd+chargeTypes+waitTimes+totalPowerUpperS+powerUppers+powerLowers+highPowerUppers+highPowerLowers+lowTemperatures+warningTemperatures+highTemperatures+heartbeatIntervalTimes+portCounts+"00";
        byte[] bytes = HexUtils.hexStringToBytes(head);
        String crc = CrcTest.getCRC(bytes);
        String crcs = HexUtils.HighAndLowSwap(crc);
        return head+crcs+messageTrailer;
    }
    //设备设置
    public String setDeviceOptions(String command,Integer chargeType,Integer waitTime,Integer totalPowerUpper,Integer powerUpper,Integer powerLower,
                                   Integer highPowerUpper,Integer highPowerLower, Integer lowTemperature,Integer warningTemperature,Integer highTemperature,
                                   Integer heartbeatIntervalTime,Integer portCount){
        // Same frame as the overload above, but the command byte and port count come from the
        // caller. The command must be one byte to keep the length at 0x17.
        String chargeTypes = String.format("%02x",chargeType);
        String waitTimes = String.format("%02x",waitTime);
        String totalPowerUpperS = String.format("%04x",totalPowerUpper);
        String powerUppers = String.format("%04x",powerUpper);
        String powerLowers = String.format("%02x",powerLower);
        String highPowerUppers = String.format("%04x",highPowerUpper);
        String highPowerLowers = String.format("%02x",highPowerLower);
        String lowTemperatures = String.format("%02x",lowTemperature);
        String highTemperatures = String.format("%02x",highTemperature+60);
        String warningTemperatures = String.format("%02x",warningTemperature+60);
        String heartbeatIntervalTimes = String.format("%04x",heartbeatIntervalTime);
        String portCounts = String.format("%02x",portCount);
        String head = messageHeader+"17"+command+chargeTypes+waitTimes+totalPowerUpperS+powerUppers+powerLowers+highPowerUppers+highPowerLowers+lowTemperatures+warningTemperatures+highTemperatures+heartbeatIntervalTimes+portCounts+"00";
        byte[] bytes = HexUtils.hexStringToBytes(head);
        String crc = CrcTest.getCRC(bytes);
        String crcs = HexUtils.HighAndLowSwap(crc);
        return head+crcs+messageTrailer;
    }


    //开启所有
    public String startAllPort(Integer time){
        // time takes two bytes; 120 becomes "0078", giving 3 + 2 + 2 + 1 = 8 bytes.
        String times = String.format("%04x",time);
        String head = messageHeader+"08"+startAllPortsCmd+times;
        byte[] bytes = HexUtils.hexStringToBytes(head);
        String crc = CrcTest.getCRC(bytes);
        String crcs = HexUtils.HighAndLowSwap(crc);
        return head+crcs+messageTrailer;
    }

    //开启一个
    public String startOnePort(Integer port,Integer value,Integer type){
        String ports = String.format("%02x",port);
        String sendvalue = String.format("%04x",value);
        String sendtype = String.format("%02x",type);
        // The frame order is port, type, value, unlike the parameter order. 3 + 4 payload + 3 = 10
        // = 0A.
        String head = messageHeader+"0A"+startOnePortCmd+ports+sendtype+sendvalue;
        byte[] bytes = HexUtils.hexStringToBytes(head);
        String crc = CrcTest.getCRC(bytes);
        String crcs = HexUtils.HighAndLowSwap(crc);
        return head+crcs+messageTrailer;
    }

    //关闭一个
    public String closeOnePort(Integer port){
        String ports = String.format("%02x",port);
        // With one port byte, the frame is 3 + 1 + 2 + 1 = 7 bytes.
        String head = messageHeader+"07"+stopOnePortCmd+ports;
        byte[] bytes = HexUtils.hexStringToBytes(head);
        String crc = CrcTest.getCRC(bytes);
        String crcs = HexUtils.HighAndLowSwap(crc);
        return head+crcs+messageTrailer;
    }

    //查询剩余量
    public String queryOnePortStatus(Integer isTime,Integer port){
        String ports = String.format("%02x",port);
        String isTimeHex = String.format("%02x",isTime);
        // isTime comes before port in the payload.
        String head = messageHeader+"08"+getRemainingCapacity2timeCmd+isTimeHex+ports;
        byte[] bytes = HexUtils.hexStringToBytes(head);
        String crc = CrcTest.getCRC(bytes);
        String crcs = HexUtils.HighAndLowSwap(crc);
        return head+crcs+messageTrailer;
    }

    //设备终止回复
    public String deviceStopReply(Integer port){
        // Same layout as closeOnePort, differing only in the command byte.
        String ports = String.format("%02x",port);
        String head = messageHeader+"07"+deviceStopReplyCmd+ports;
        byte[] bytes = HexUtils.hexStringToBytes(head);
        String crc = CrcTest.getCRC(bytes);
        String crcs = HexUtils.HighAndLowSwap(crc);
        return head+crcs+messageTrailer;
    }

    //继续充电
    public String continueFillingOnePort(Integer port,Integer type,Integer value){
        String ports = String.format("%02x",port);
        String valueHex = String.format("%04x",value);
        String typeHex = String.format("%02x",type);
        // Same port, type, value layout and length as startOnePort, under the continue command
        // byte.
        String head = messageHeader+"0A"+continueFillingCmd+ports+typeHex+valueHex;
        byte[] bytes = HexUtils.hexStringToBytes(head);
        String crc = CrcTest.getCRC(bytes);
        String crcs = HexUtils.HighAndLowSwap(crc);
        return head+crcs+messageTrailer;
    }

    //升级文件
    public byte[] sendOtaInfo(String url,String md5,String len){
        // Plain ASCII text with no header, length byte, CRC or trailer, so it is returned as bytes
        // instead of a hex frame. url, md5 and len are inserted as given.
        String cmd = "ULR:"+url+";MD5:"+md5+";LEN:"+len+";";
        return CrcTest.ConvertToASCII(cmd);
    }

    //卡余额不足返回
    public String cardBalanceReply(Integer balance){
        // balance must be 0..65535; 150 becomes "0096".
        String balanceHex = String.format("%04x",balance);
        String head = messageHeader+"08"+cardBalancesReplyCmd+balanceHex;
        byte[] bytes = HexUtils.hexStringToBytes(head);
        String crc = CrcTest.getCRC(bytes);
        String crcs = HexUtils.HighAndLowSwap(crc);
        return head+crcs+messageTrailer;
    }

}
