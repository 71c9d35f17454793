/*
 * Device service in which most methods forward a map, list or id to the device mapper and return
 * its rows or counts. Two bulk updates pick a mapper statement by which key the map holds, and one
 * status update runs two statements. Firmware upgrade carries the real logic. sendUpgradeBin looks
 * up the upgrade file record, then calls sendOtaBin once for each 128-byte page. Each sendOtaBin
 * call checks the bin file name and reads that page. It wraps the page in a framed hex command
 * with a CRC, publishes it over MQTT to the device's down topic, and pushes a JSON copy through
 * the web socket server.
 */
package com.miratia.szcp.service.impl;

import com.alibaba.druid.support.json.JSONUtils;
import com.miratia.szcp.entity.Device;
import com.miratia.szcp.entity.DeviceType;
import com.miratia.szcp.entityVo.DeviceManage;
import com.miratia.szcp.mapper.TDeviceMapper;
import com.miratia.szcp.mapper.TUpdateAppMapper;
import org.apache.commons.lang3.StringUtils;
import com.miratia.szcp.service.TDeviceService;
import com.miratia.szcp.service.device.MessageService;
import com.miratia.szcp.utils.CommUtil;
import com.miratia.szcp.utils.CrcTest;
import com.miratia.szcp.utils.HexUtils;
import com.miratia.szcp.utils.ResultUtil;
import com.miratia.szcp.websocket.WebSocketServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TDeviceServiceImpl implements TDeviceService {

    @Autowired
    private TDeviceMapper tDeviceMapper;
    @Autowired
    private TUpdateAppMapper tUpdateAppMapper;
    @Autowired
    private MessageService messageService;

    @Override
    public List<DeviceManage> findDeviceInfo(Map map) {
        return tDeviceMapper.findDeviceInfo(map);
    }

    @Override
    public int findDeviceCount(Map map) {
        return tDeviceMapper.findDeviceCount(map);
    }

    @Override
    public Map findDeviceInfoById(Integer deviceId) {
        return tDeviceMapper.findDeviceInfoById(deviceId);
    }

    @Override
    public Map findDeviceAllById(Integer deviceId) {
        return tDeviceMapper.findDeviceAllById(deviceId);
    }

    @Override
    public Map findDeviceInfoByDeviceCode(String deviceCode) {
        return tDeviceMapper.findDeviceInfoByDeviceCode(deviceCode);
    }

    @Override
    public Device findDeviceByDeviceCode(String deviceCode) {
        return tDeviceMapper.findDeviceByDeviceCode(deviceCode);
    }

    @Override
    public int deleteDevice(Map map) {
        return tDeviceMapper.deleteDevice(map);
    }

    @Override
    public int addDevice(Map map) {
        return tDeviceMapper.addDevice(map);
    }

    @Override
    public List<DeviceType> findDeviceType() {
        return tDeviceMapper.findDeviceType();
    }

    @Override
    public DeviceType findDeviceTypeById(String id) {
        return tDeviceMapper.findDeviceTypeById(id);
    }

    @Override
    public int updateDevice(Map map) {
        return tDeviceMapper.updateDevice(map);
    }

    @Override
    public List<DeviceManage> batchFindDeviceInfo(Map map) {
        return tDeviceMapper.batchFindDeviceInfo(map);
    }

    @Override
    public int batchFindDeviceCount(Map map) {
        return tDeviceMapper.batchFindDeviceCount(map);
    }

    @Override
    public int batchUpdateNetworkDot(Map map) {
        return tDeviceMapper.batchUpdateNetworkDot(map);
    }

    @Override
    public List<Map> findNetworkDotInfoAndDealer() {
        return tDeviceMapper.findNetworkDotInfoAndDealer();
    }

    @Override
    public List<Map> findDealerList(Map map) {
        return tDeviceMapper.findDealerList(map);
    }

    @Override
    public List<Map> findNetworkDotInfoByAdminId(Integer adminId) {
        return tDeviceMapper.findNetworkDotInfoByAdminId(adminId);
    }

    @Override
    public List<Map> findNetworkDotInfoByListId(List<Integer> ids) {
        return tDeviceMapper.findNetworkDotInfoByListId(ids);
    }

    @Override
    public int deviceAllocation(Map map) {
        return tDeviceMapper.updateDeviceNetworkDot(map);
    }

    @Override
    public List<Map> findDeviceOrderInfo(Map map) {
        return tDeviceMapper.findDeviceOrderInfo(map);
    }

    @Override
    public int findDeviceOrderInfoCount(Map map) {
        return tDeviceMapper.findDeviceOrderInfoCount(map);
    }

    @Override
    public int insertBatch(List<Map<String, Object>> list) {
        return tDeviceMapper.insertBatch(list);
    }

    @Override
    public int updateDeviceByDeviceCode(Map map) {
        return tDeviceMapper.updateDeviceByDeviceCode(map);
    }

    @Override
    public int batchAddDevicePrice(Map map) {
        return tDeviceMapper.batchAddDevicePrice(map);
    }

    @Override
    public int batchAddDeviceParam(List<String> list) {
        return tDeviceMapper.batchAddDeviceParam(list);
    }

    @Override
    public int addDeviceCommandDetails(Map map) {
        return tDeviceMapper.addDeviceCommandDetails(map);
    }

    @Override
    public int showDeviceVoice(Map map) {
        return tDeviceMapper.showDeviceVoice(map);
    }

    @Override
    public List<Map> findDeviceCommandDetails(Map map) {
        return tDeviceMapper.findDeviceCommandDetails(map);
    }

    @Override
    public int updateDeviceStatus(List list) {
        tDeviceMapper.updateStatus(list);
        return tDeviceMapper.updateDeviceStatus(list);
    }

    @Override
    public int updateAllDeviceStatus() {
        return tDeviceMapper.updateAllDeviceStatus();
    }

    @Override
    public int insertDeviceType(DeviceType deviceType) {
        return tDeviceMapper.insertDeviceType(deviceType);
    }

    @Override
    public int updateDeviceType(DeviceType deviceType) {
        return tDeviceMapper.updateDeviceType(deviceType);
    }

    @Override
    public List<DeviceType> findDeviceTypeList(Map map) {
        return tDeviceMapper.findDeviceTypeList(map);
    }

    @Override
    public int findDeviceTypeListCount(Map map) {
        return tDeviceMapper.findDeviceTypeListCount(map);
    }

    @Override
    public void updateDeviceStatus() {
        tDeviceMapper.updateDeviceStatusTen();
    }

    @Override
    public int updateDeviceHasMonthCard(Map map) {
        if(map.containsKey("deviceCodes")){
            return tDeviceMapper.updateDeviceHasMonthCard(map);
        }else if(map.containsKey("networkDotId")){
            return tDeviceMapper.updateDeviceHasMonthCardByNetworkDotId(map);
        }
        return 0;
    }

    @Override
    public int updateDeviceIsRefund(Map map) {
        return tDeviceMapper.updateDeviceIsRefund(map);
    }

    @Override
    public List<String> findNeedOfflineDevice() {
        return tDeviceMapper.findNeedOfflineDevice();
    }

    /**
     * 发送下载升级包数据帧
     */
    @Override
    public ResultUtil sendUpgradeBin(String deviceCode,String upgradeVersion) {
        List<Map> upgradeInfo=new ArrayList<Map>();
        try {
            // If the lookup throws, the empty list assigned above remains, and the method reports
            // that no upgrade file was found.
            upgradeInfo = tUpdateAppMapper.findByFilename(upgradeVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (upgradeInfo == null || upgradeInfo.isEmpty()){
            return ResultUtil.error("未找到升级文件");
        }
        // Only the first matching record is used. It must carry upfileUrl and a numeric fileSize;
        // a parse failure of fileSize is not caught in this method.
        String fileUrl = upgradeInfo.get(0).get("upfileUrl").toString();
        if (fileUrl.length()<=0){
            return ResultUtil.error("未找到升级文件");
        }
        Integer fileSize = Integer.valueOf(upgradeInfo.get(0).get("fileSize").toString());

        // Pages are numbered from 1, and that number is passed on to readBinPart and written into
        // each frame.
        Integer page = 1;
        // 每帧发送的字节数
        Integer size = 128;

        // Sends every page that starts inside the file, the last partial one too, e.g. fileSize 1000
        // sends pages 1 to 8 and the returned message shows 9, one past the last page.
        while ( (page-1)*size < fileSize ){
            try {
                ResultUtil result = sendOtaBin(fileUrl,deviceCode,page,size,1);
                // A file name that fails the check fails every frame, so nothing is sent: that
                // error is returned. Frames are spaced 150 ms apart; a failed frame is only
                // printed and the loop moves on to the next page.
                if (result.getCode() != 200) {
                    return result;
                }
                Thread.sleep(150);
            } catch (Exception e) {
                e.printStackTrace();
            }
            page++;
        }
        return ResultUtil.success("执行成功! "+page);
    }

    /**
     * @param type 0 发送全局固件
     *             1 单设备固件升级
     */
    private ResultUtil sendOtaBin(String url, String deviceCode, Integer page, Integer size, Integer type) {
        // The file name check takes the last path segment, splits it on underscores and keeps the
        // last piece, falling back to the whole segment when that piece is blank. For a URL ending
        // in fw_A123456789.bin this keeps A123456789.bin and then A123456789, which has the 10
        // characters required.
        String[] urlArray = url.split("/");
        String[] filenames = urlArray[urlArray.length-1].split("_");
        String binName = StringUtils.isBlank(filenames[filenames.length-1])?urlArray[urlArray.length-1]:filenames[filenames.length-1];
        // replaceAll reads ".bin" as a regular expression, so the dot matches any character. Every
        // occurrence of any character followed by bin is removed, not only the extension.
        binName = binName.replaceAll(".bin","");
        if (binName.length() != 10){
            return ResultUtil.error("升级固件文件名格式错误! "+binName);
        }
        String head = "BE";

        List<String> filecontent=new ArrayList<>();
        try {
            // On IOException the list stays empty, and a frame with content length 00 is still
            // built and sent.
            filecontent = CommUtil.readBinPart(url,page,size);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The content length byte is the list's element count; a 128-element page gives 80 in hex.
        int fileContentSize = filecontent.size();
        head += String.format("%02X", fileContentSize);
        // 2A + 包长度(1) + BE + bin内容长度(1) + 包序号(4) + 包体 + CRC + 23
        head = "2A" + String.format("%02X", 11 + fileContentSize) + head+ String.format("%08X",page);
        for(int i=0;i<filecontent.size();i++){
            head+= filecontent.get(i).toString();
        }
        byte[] bytes = HexUtils.hexStringToBytes(head);
        // The CRC covers every byte from 2A through the content. Its result is passed through
        // HighAndLowSwap before it and the 23 trailer are appended.
        String crc = CrcTest.getCRC(bytes);
        System.out.println("CRC:"+crc);
        String crcs = HexUtils.HighAndLowSwap(crc);
        String cmd = head+crcs+"23";

        if (type == 1){
            System.out.println("单设备发送升级bin指令:"+cmd);
        } else if (type == 0){
            System.out.println("发送固件升级bin指令:"+cmd);
        }
        // A global send (type 0) goes to device code "#", so the MQTT topic becomes /down/# and
        // the web socket target is "#". Within this class, sendOtaBin is called only with type 1.
        if (type == 0){
            deviceCode = "#";
        }
        // The web socket payload wraps a command record (device, command hex, remark, creation
        // time) as messageData with messageType 1. The same JSON is returned inside the success
        // message.
        Map map = new HashMap<>();
        Map data = new HashMap();
        data.put("messageType",1);
        map.put("deviceCode",deviceCode);
        map.put("type",1);
        map.put("commandContent",cmd);
        map.put("commandRemarks","发送bin升级文件内容段");
        map.put("createTime",new Date());

        data.put("messageData",map);

        // An MQTT failure is only printed, so the web socket push and the success result still
        // follow it.
        try {
            messageService.sendMqttMessage("/down/"+deviceCode,1,HexUtils.hexStringToBytes(cmd));
        } catch (Exception e) {
            e.printStackTrace();
        }
        WebSocketServer.sendMsg(deviceCode, JSONUtils.toJSONString(data));

        return ResultUtil.success("执行成功! "+JSONUtils.toJSONString(data));
    }

    @Override
    public Map getNetSetting(String deviceCode) {
        return tDeviceMapper.getNetSetting(deviceCode);
    }

    @Override
    public int updateNetSetting(Map map) {
        return tDeviceMapper.updateNetSetting(map);
    }

    @Override
    public int confirmNetSetting(Map map) {
        return tDeviceMapper.confirmNetSetting(map);
    }

    @Override
    public int updateDeviceMinimumPrice(Map map) {
        if(map.containsKey("deviceCodes")){
            return tDeviceMapper.updateDeviceMinimumPrice(map);
        }else if(map.containsKey("networkDotId")){
            return tDeviceMapper.updateDeviceMinimumPriceByNetworkDotId(map);
        }
        return 0;
    }

    @Override
    public int updateSimCard(Map map) {
        return tDeviceMapper.updateSimCard(map);
    }

    @Override
    public List<Map> findSimCard(Map map) {
        return tDeviceMapper.findSimCard(map);
    }

    @Override
    public int findSimCardCount(Map map) {
        return tDeviceMapper.findSimCardCount(map);
    }

    @Override
    public List<Map> findDeviceWithPort(Map map) {
        return tDeviceMapper.findDeviceWithPort(map);
    }

    @Override
    public int findDeviceWithPortCount(Map map) {
        return tDeviceMapper.findDeviceWithPortCount(map);
    }

    @Override
    public int batchOpenElectricity(String[] deviceCodes) {
        return tDeviceMapper.batchOpenElectricity(deviceCodes);
    }
}
