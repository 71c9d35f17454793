/*
 * Checks and decodes one frame sent by a device, given as a string of hex characters, and returns
 * a map of named values. parseClientCmd first compares the first and last byte with the
 * configurable header and trailer. It then checks the length byte against the string length and
 * recomputes the checksum with CrcTest and HexUtils. Only after all of these pass does it read the
 * command byte and switch on it, with each branch reading its payload from fixed offsets in the
 * same string. The two delimiter strings are the only state, shared by every call on an instance,
 * so the setters must run before frames that use other delimiters are parsed.
 */
package com.miratia.protocol;

import com.miratia.szcp.utils.CrcTest;
import com.miratia.szcp.utils.HexUtils;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * Holds no state besides the two delimiter strings, so one instance can parse any number of frames
 * in turn.
 */
public class ClientCommand {
	/**
	 * Expected first byte as two hex characters; it is compared with equals, so a frame starting
	 * with lowercase "2a" is rejected.
	 */
	private String cmdHeader = "2A";
	private String cmdTrailer = "23";
	
	/**
	 * Affects every later parseClientCmd call on this instance; only a two-character value can
	 * ever match, because the parser always cuts exactly two characters from the start.
	 */
	public void setMessageHeader(String cmdHeader) {
		this.cmdHeader = cmdHeader;
	}
	
	/**
	 * Same rule as the header: the parser compares this with the last two characters of the frame,
	 * so a longer or lowercase value never matches.
	 */
	public void setMessageTrailer(String cmdTrailer) {
		this.cmdTrailer = cmdTrailer;
	}
	/**
	 * 解析设备请求指令
	 * 解析过程：获取指令头、指令尾、获取指令长度进行判断
	 * 通过校验码判断指令正确性
	 * 根据指令代码来判断要进行的操作类型
	 * 对接收到的指令进行解析
	 * @param commandMessages 接收到的指令
	 * @return Map类型的解析数据
	 */
	@SuppressWarnings("rawtypes")
	public Map parseClientCmd(String commandMessages) {
		// The result starts with code 0, and every early return keeps it; code becomes 1 only once
		// header, trailer, length and checksum have all passed. A null argument throws, and so
		// does a string under two characters, because substring runs before any check.
		Map result = new HashMap();
		result.put("code", 0);
		
		String header = commandMessages.substring(0, 2);  //获取指令头
		String trailer = commandMessages.substring(commandMessages.length()-2, commandMessages.length());  //获取指令尾
		//判断指令头尾是否正确
		if(header.equals(cmdHeader) && trailer.equals(cmdTrailer)) {
			//校验长度
			String lenHexStr =  new BigInteger(commandMessages.substring(2, 4),16).toString();//获取数据长度字段数据，并转换成10进制
			// The length byte counts the whole frame in bytes, header and trailer included, while
			// the string holds two hex characters per byte. Example: a frame "2A0A…23" has length
			// byte 0x0A = 10, so the string must be exactly 20 characters long.
			int len=Integer.valueOf(lenHexStr) * 2;//获取长度信息，即计算指令的字节长度，并乘以2，获得16进制长度位数。
			int cmdLen = commandMessages.length();//获取指令总长度
			//判断获取的指令长度是否跟指令信息的字节长度一致
			if(len != cmdLen) {
				// A mismatch returns at once with code 0, before any checksum work.
				result.put("message", "指令长度不正确");
				return result;
			}
			// The checksum covers everything from the header up to, but not including, the last 6
			// hex characters (3 bytes). The stored code is the two bytes just before the trailer.
			String cmdCrcStr = commandMessages.substring(0, commandMessages.length()-6);  //获取参与校验的数据
			String receivedCrc = commandMessages.substring( commandMessages.length()-6,commandMessages.length()-2); //获取信息中已有的校验码
			//计算crc校验码
			byte[] crcBytes = HexUtils.hexStringToBytes(cmdCrcStr);
			String cmdcrc = CrcTest.getCRC(crcBytes);
			// The computed code is passed through HexUtils.HighAndLowSwap before the comparison,
			// so the four stored hex characters must equal that result exactly, letter case
			// included.
			String swappedCrc = HexUtils.HighAndLowSwap(cmdcrc);
			//判断两个校验码是否一致，不一致返回错误
			if(!receivedCrc.equals(swappedCrc)) {
				// On a mismatch no payload field is read; the caller sees only code 0 and this
				// message.
				result.put("message", "校验失败");
				return result;
			}
			
			// The command byte is the third byte, after the header and the length byte, so every
			// case below reads its payload from character 6 onward.
			String cmd = commandMessages.substring(4, 6);//获取16进制指令代码
			// From here on the frame counts as valid, so code 1 is set even when the command byte
			// matches no case below.
			result.put("code", 1);
			result.put("cmd", cmd);
			
			//判断指令中的指令代码
			switch(cmd) {
			
				case "11": //设备心跳上报服务器指令
					result.put("desc", "设备心跳上报服务器指令");
					break;
		        case "12": //设备按键刷卡上报服务器指令
		        	result.put("desc", "设备按键刷卡上报服务器指令");
		        	// One payload byte, stored as a decimal string: "1F" gives "31".
		        	String gprs = commandMessages.substring(6, 8);
		        	String signal = new BigInteger(gprs,16).toString();
		        	result.put("signal", signal);
		            break;
		        case "15": //设置参数返回
		        	result.put("desc", "设置参数返回");
		        	// Integer.valueOf with radix 16 stores an Integer here, unlike the decimal
		        	// strings many other cases store, so callers read enabled as a number.
		        	int isSuccess = Integer.valueOf(commandMessages.substring(6,8),16); 
					result.put("enabled", isSuccess);
		            break;
		        case "16": //设备参数配置返回
		        	result.put("desc", "设备参数配置返回");
		        	//8-9位转10进制
		        	String chargePattern = new BigInteger(commandMessages.substring(6, 8),16).toString();
		        	//10-11位转10进制
		        	String abnormalTimeDuration = new BigInteger(commandMessages.substring(8, 10),16).toString();
		        	//12-15位转10进制
		        	String totalPowerUpper = new BigInteger(commandMessages.substring(10, 14),16).toString();
		        	//16-19位转10进制
		        	String powerUpper = new BigInteger(commandMessages.substring(14, 18),16).toString();
		        	//20-21位转10进制
		        	String powerLower = new BigInteger(commandMessages.substring(18, 20),16).toString();
		        	//22-25位转10进制
		        	String highPowerUpper = new BigInteger(commandMessages.substring(20, 24),16).toString();
		        	//26-27位转10进制
		        	String highPowerLower = new BigInteger(commandMessages.substring(24, 26),16).toString();
		        	//仓温低于，10进制取负值
		        	String lowTemperature = new BigInteger(commandMessages.substring(26, 28),16).toString();
		        	//仓温告警值10进制-60
		        	String warningTemperature = new BigInteger(commandMessages.substring(28, 30),16).toString();
		        	//仓温高于10进制-60
		        	String highTemperature = new BigInteger(commandMessages.substring(30, 32),16).toString();
		        	//心跳上报时间间隔
		        	String heartbeatTime = new BigInteger(commandMessages.substring(32, 36),16).toString();
		        	//通电口数量
		        	String portCount = new BigInteger(commandMessages.substring(36, 38),16).toString();
		        	
		        	// The payload fields occupy characters 6 to 37 in a fixed order of 1, 1, 2, 2,
		        	// 1, 2, 1, 1, 1, 1, 2, 1 bytes. The map keys are written in another order,
		        	// which does not matter for a HashMap.
		        	result.put("chargePattern", chargePattern);
		        	result.put("abnormalTimeDuration", abnormalTimeDuration);
		        	result.put("totalPowerUpper", totalPowerUpper);
		        	result.put("powerUpper", powerUpper);
		        	result.put("powerLower", powerLower);
		        	// Low temperature is sent as a magnitude and stored as a string with a minus
		        	// sign in front: byte 0x0A gives "-10". The two values below instead subtract
		        	// 60 as integers, so 0x50 = 80 becomes 20.
		        	result.put("lowTemperature", "-" + lowTemperature);
		        	result.put("warningTemperature", Integer.valueOf(warningTemperature) - 60);
		        	result.put("highTemperature", Integer.valueOf(highTemperature) - 60);
		        	result.put("heartbeatTime", heartbeatTime);
		        	result.put("highPowerUpper", highPowerUpper);
		        	result.put("highPowerLower", highPowerLower);
		        	result.put("portCount", portCount);
		            break;
		        case "17": //设备机箱实时温度值返回指令
		        	result.put("desc", "设备机箱实时温度值返回指令");
		        	String deviceTemperature = commandMessages.substring(6, 8);
		        	String temperature = new BigInteger(deviceTemperature,16).toString();
		        	// Uses the same offset of 60 as the configured temperature limits: byte 0x5A =
		        	// 90 reports 30.
		        	result.put("deviceTemperature", Integer.valueOf(temperature)-60);
		            break;
		        case "19": //设备历史总电量返回指令
		        	result.put("desc", "设备历史总电量返回指令");
		        	// Four bytes are read. Integer.valueOf throws NumberFormatException once the
		        	// value exceeds Integer.MAX_VALUE, which happens for any first byte of 0x80 or
		        	// above. The stored value is a double scaled by 0.01: 0x000003E8 = 1000
		        	// becomes 10.0.
		        	String historyTotalElectricity = commandMessages.substring(6, 14);
		        	String electricity = new BigInteger(historyTotalElectricity,16).toString();
		        	result.put("historyTotalElectricity", Integer.valueOf(electricity)*0.01);
		            break;
		        case "1A": //查询设备实时总功率
		        	result.put("desc", "查询设备实时总功率");
		        	// Two bytes, stored as a decimal string: "01F4" gives "500".
		        	String totalPower = commandMessages.substring(6, 10);
		        	String intPower = new BigInteger(totalPower,16).toString();
		        	result.put("currentTotalPower", intPower);
		        	break;
		        case "1B": //设备停止单端口返回指令
		        	result.put("desc", "设备停止单端口返回指令");
		        	String portHex = commandMessages.substring(8, 10);
					int portInt = Integer.parseInt(portHex,16);
					// The flag byte comes before the port, as in MessageServiceImpl.receivePower.
					int isRemainingCapacity = Integer.parseInt(commandMessages.substring(6,8),16);
					
					result.put("port", portInt);
					result.put("isRemainingCapacity", isRemainingCapacity);
					
					// The two bytes after the port are read as an integer. They are scaled by 0.01
					// only when the flag byte is 1, so 0x0064 yields "1.0" with the flag set and
					// "100" otherwise.
					int capacity = Integer.parseInt(commandMessages.substring(10,14),16);
					String remainingValue = String.valueOf(Integer.parseInt(commandMessages.substring(10,14),16));
					// The last two payload bytes are stored as an int, with no scaling.
					int currentPower = Integer.parseInt(commandMessages.substring(14,18),16);

					if(isRemainingCapacity == 1) {
						remainingValue =  String.valueOf(capacity*0.01);
					}
					
					result.put("remainingValue", remainingValue);
					result.put("currentPower", currentPower);
		        	break;
		        case "1C": //设备升级返回
		        	result.put("desc", "远程升级返回");
		        	// The payload is one port byte followed by a two-byte value, which is stored
		        	// as a decimal string.
		        	String portHex1C = commandMessages.substring(6, 8); // 获取端口号
					int portInt1C = Integer.parseInt(portHex1C, 16);
					
					String coulometric = new BigInteger(commandMessages.substring(8, 12),16).toString();
					
					result.put("port", portInt1C);
					result.put("coulometric", coulometric);
		            break;
		        case "1D": //设备响应启动全部端口测试返回指令
		        	result.put("desc", "设备响应启动全部端口测试返回指令");
		        	//端口17-20
		        	String devicePort17 = commandMessages.substring(6, 8);
						// Going through BigInteger and back to a decimal string gives the same int
						// as Integer.parseInt(…, 16) for a single byte, 0 to 255.
						String hex17 = new BigInteger(devicePort17,16).toString();
						int startBits17To20 = Integer.valueOf(hex17);
						// Each byte is a bitmask with bit 0 for the lowest port of its group: 0x05
						// in this first byte sets port17 and port19 to 1. Only the low four bits
						// of this byte are read.
						int ports17 = (startBits17To20 >> 0) & 1;
						int ports18 = (startBits17To20 >> 1) & 1;
						int ports19 = (startBits17To20 >> 2) & 1;
						int ports20 = (startBits17To20 >> 3) & 1;
						
						//端口9-16
					   String devicePort9 = commandMessages.substring(8,10);
						// The bytes run from the highest port group down: this second byte covers
						// ports 9 to 16 and the third covers ports 1 to 8. For example, 0x80 here
						// sets only port16.
						String hex9 = new BigInteger(devicePort9,16).toString();
						int startBits9To16 = Integer.valueOf(hex9);
						int ports9 = (startBits9To16 >> 0) & 1;
						int ports10 = (startBits9To16 >> 1) & 1;
						int ports11 = (startBits9To16 >> 2) & 1;
						int ports12 = (startBits9To16 >> 3) & 1;
						int ports13 = (startBits9To16 >> 4) & 1;
						int ports14 = (startBits9To16 >> 5) & 1;
						int ports15 = (startBits9To16 >> 6) & 1;
						int ports16 = (startBits9To16 >> 7) & 1;
						
						//端口1-8
					   String devicePort1 = commandMessages.substring(10,12);
						String hex1 = new BigInteger(devicePort1,16).toString();
						int startBits1To8 = Integer.valueOf(hex1);
						int ports1 = (startBits1To8 >> 0) & 1;
						int ports2 = (startBits1To8 >> 1) & 1;
						int ports3 = (startBits1To8 >> 2) & 1;
						int ports4 = (startBits1To8 >> 3) & 1;
						int ports5 = (startBits1To8 >> 4) & 1;
						int ports6 = (startBits1To8 >> 5) & 1;
						int ports7 = (startBits1To8 >> 6) & 1;
						int ports8 = (startBits1To8 >> 7) & 1;
						
						// All twenty port keys are written, each as 0 or 1, whatever the bytes
						// hold.
						result.put("port1", ports1);
						result.put("port2", ports2);
						result.put("port3", ports3);
						result.put("port4", ports4);
						result.put("port5", ports5);
						result.put("port6", ports6);
						result.put("port7", ports7);
						result.put("port8", ports8);
						result.put("port9", ports9);
						result.put("port10", ports10);
						result.put("port11", ports11);
						result.put("port12", ports12);
						result.put("port13", ports13);
						result.put("port14", ports14);
						result.put("port15", ports15);
						result.put("port16", ports16);
						result.put("port17", ports17);
						result.put("port18", ports18);
						result.put("port19", ports19);
						result.put("port20", ports20);
		        	break;
		        case "1E": //设备启动单端口返回指令
		        	result.put("desc", "设备启动单端口返回指令");
		        	String portHex1E = commandMessages.substring(6, 8); //获取端口号
					int portInt1E = Integer.parseInt(portHex1E,16);
					
					String isSuccessHex1E = commandMessages.substring(8, 10);
					int isSuccess1E = Integer.parseInt(isSuccessHex1E,16);
					
					result.put("port", portInt1E);
					result.put("enabled", isSuccess1E);
					break;
		        case "1F": //设备停止单端口返回指令
		        	result.put("desc", "设备停止单端口返回指令");
		        	String portHex1F = commandMessages.substring(6, 8);
					int portInt1F = Integer.parseInt(portHex1F,16);
					
					String isSuccessHex1F = commandMessages.substring(8, 10);
					int isSuccess1F = Integer.parseInt(isSuccessHex1F,16);
					result.put("port", portInt1F);
					result.put("enabled", isSuccess1F);
		           break;
		        case "20": //设备按键刷卡上报服务器指令
		        	result.put("desc", "设备按键刷卡上报服务器指令");
		        	//卡号ASCLL 8-17位
					String cardIDStr = commandMessages.substring(6,16);
					// The card number is five bytes, ten hex characters, decoded to text; a port
					// byte and a count byte follow it.
					String cardID = HexUtils.hexStringToString(cardIDStr);  //16进制字符串转ASCII
					
					result.put("cardID", cardID);
					
					String portHex20 = commandMessages.substring(16,18);  //哪个端口刷卡登录
					int portInt20 = Integer.parseInt(portHex20,16);
					
					result.put("port", portInt20);
					
					// Stored as an int, like the port.
					int count = Integer.valueOf(commandMessages.substring(18,20),16); //刷卡登录充电类型
					
					result.put("count", count);
					break;
		        case "21": //设备端口主动停机上报服务器指令
		        	result.put("desc", "设备端口主动停机上报服务器指令");
		        	String portHex21 = commandMessages.substring(6,8);
					int portInt21 = Integer.parseInt(portHex21,16);
					
					result.put("port", portInt21);
					
					String stopTypeStr = commandMessages.substring(8,10);
					// The stop type byte is stored as an int with no further mapping.
					int stopType = Integer.parseInt(stopTypeStr, 16);
					
					result.put("stopType", stopType);
					break;
		        case "22": //设备总功率异常主动上报服务器指令
		        	result.put("desc", "设备总功率异常主动上报服务器指令");
		        	String totalPower22 = commandMessages.substring(6, 10);
		        	// Two bytes, stored as a decimal string, the same as case 1A.
		        	totalPower22 = new BigInteger(totalPower22,16).toString();
		        	result.put("value", totalPower22);
		        	break;
		        case "23": //设备机箱温度异常主动上报服务器
		        	result.put("desc", "设备机箱温度异常主动上报服务器");
		        	String deviceTemperature23 = commandMessages.substring(6, 8);
		        	// Unlike case 17, no offset of 60 is subtracted here, so the raw byte value is
		        	// stored as a decimal string.
		        	deviceTemperature23 = new BigInteger(deviceTemperature23,16).toString();
		        	result.put("deviceTemperature", deviceTemperature23);
		        	int type = Integer.parseInt(commandMessages.substring(8,10),16);
		        	result.put("type", type);
		        	break;
		        case "25": //查询单端口实时总功率
		        	result.put("desc", "查询设备实时总功率");
		        	String portHex25 = commandMessages.substring(6, 8);
		        	int portInt25 = Integer.parseInt(portHex25,16);
		        	result.put("port", portInt25);
		        	
		        	// The byte after the port is stored as an int under enabled, the same key that
		        	// cases 15, 1E and 1F use.
		        	int enabled = Integer.parseInt(commandMessages.substring(8,10),16);
					result.put("enabled", enabled);
		        	break;
		        case "26": //查询设备IMEI指令
		        	result.put("desc", "查询设备IMEI");
		        	// The IMEI takes 30 hex characters, 15 bytes, decoded with
		        	// HexUtils.hexAscllStr; substring throws if the frame is shorter than 36
		        	// characters.
		        	String IMEI = commandMessages.substring(6, 36);
		        	result.put("deviceImei", HexUtils.hexAscllStr(IMEI));
		        	break;
		        case "29": //设备通电端口状态
		        	 result.put("desc", "查询设备端口状态");
		        	 //端口9、10
			    	 String devicePort = commandMessages.substring(6, 8);
						String hexport = new BigInteger(devicePort,16).toString();
						// Ports are packed in a different order than in case 1D. The first byte
						// holds ports 9 and 10 in bits 0 and 1, then come ports 1 to 8, then ports
						// 19 and 20, then ports 11 to 18. Example: bytes 02 01 00 80 set port10,
						// port1 and port18.
						int statusBits9To10 = Integer.valueOf(hexport);
						int port9 = (statusBits9To10 >> 0) & 1;
						int port10 = (statusBits9To10 >> 1) & 1;
						//端口1-8
					   String devicePort08 = commandMessages.substring(8,10);
						String hex08 = new BigInteger(devicePort08,16).toString();
						int statusBits1To8 = Integer.valueOf(hex08);
						int port1 = (statusBits1To8 >> 0) & 1;
						int port2 = (statusBits1To8 >> 1) & 1;
						int port3 = (statusBits1To8 >> 2) & 1;
						int port4 = (statusBits1To8 >> 3) & 1;
						int port5 = (statusBits1To8 >> 4) & 1;
						int port6 = (statusBits1To8 >> 5) & 1;
						int port7 = (statusBits1To8 >> 6) & 1;
						int port8 = (statusBits1To8 >> 7) & 1;
						
						//端口19、20
					   String devicePort20 = commandMessages.substring(10,12);
						String hex20 = new BigInteger(devicePort20,16).toString();
						int statusBits19To20 = Integer.valueOf(hex20);
						int port19 = (statusBits19To20 >> 0) & 1;
						int port20 = (statusBits19To20 >> 1) & 1;
						
						//端口11-18
					   String devicePort18 = commandMessages.substring(12,14);
						String hex18 = new BigInteger(devicePort18,16).toString();
						int statusBits11To18 = Integer.valueOf(hex18);
						int port11 = (statusBits11To18 >> 0) & 1;
						int port12 = (statusBits11To18 >> 1) & 1;
						int port13 = (statusBits11To18 >> 2) & 1;
						int port14 = (statusBits11To18 >> 3) & 1;
						int port15 = (statusBits11To18 >> 4) & 1;
						int port16 = (statusBits11To18 >> 5) & 1;
						int port17 = (statusBits11To18 >> 6) & 1;
						int port18 = (statusBits11To18 >> 7) & 1;
						
						result.put("port1", port1);
						result.put("port2", port2);
						result.put("port3", port3);
						result.put("port4", port4);
						result.put("port5", port5);
						result.put("port6", port6);
						result.put("port7", port7);
						result.put("port8", port8);
						result.put("port9", port9);
						result.put("port10", port10);
						result.put("port11", port11);
						result.put("port12", port12);
						result.put("port13", port13);
						result.put("port14", port14);
						result.put("port15", port15);
						result.put("port16", port16);
						result.put("port17", port17);
						result.put("port18", port18);
						result.put("port19", port19);
						result.put("port20", port20);
		        	break;
		        case "2A": //查询设备端软件版本
		        	 result.put("desc", "查询设备端软件版本");
		        	 // Ten bytes of version text, decoded the same way as the IMEI.
		        	 String softwareVersion = commandMessages.substring(6, 26);
		        	 result.put("softwareVersion", HexUtils.hexAscllStr(softwareVersion));
		        	 break;
		        case "2B": //重启设备
		        	result.put("desc", "重启设备");
		        	 //端口9、10
			    	 String rdevicePort = commandMessages.substring(6, 8);
						String rhexport = new BigInteger(rdevicePort,16).toString();
						// Uses the same four-byte layout as case 29 and writes the same port1 to
						// port20 keys.
						int restartBits9To10 = Integer.valueOf(rhexport);
						int rport9 = (restartBits9To10 >> 0) & 1;
						int rport10 = (restartBits9To10 >> 1) & 1;
						//端口1-8
					   String rdevicePort08 = commandMessages.substring(8,10);
						String rhex08 = new BigInteger(rdevicePort08,16).toString();
						int restartBits1To8 = Integer.valueOf(rhex08);
						int rport1 = (restartBits1To8 >> 0) & 1;
						int rport2 = (restartBits1To8 >> 1) & 1;
						int rport3 = (restartBits1To8 >> 2) & 1;
						int rport4 = (restartBits1To8 >> 3) & 1;
						int rport5 = (restartBits1To8 >> 4) & 1;
						int rport6 = (restartBits1To8 >> 5) & 1;
						int rport7 = (restartBits1To8 >> 6) & 1;
						int rport8 = (restartBits1To8 >> 7) & 1;
						
						//端口19、20
					   String rdevicePort20 = commandMessages.substring(10,12);
						String rhex20 = new BigInteger(rdevicePort20,16).toString();
						int restartBits19To20 = Integer.valueOf(rhex20);
						int rport19 = (restartBits19To20 >> 0) & 1;
						int rport20 = (restartBits19To20 >> 1) & 1;
						
						//端口11-18
					   String rdevicePort18 = commandMessages.substring(12,14);
						String rhex18 = new BigInteger(rdevicePort18,16).toString();
						int restartBits11To18 = Integer.valueOf(rhex18);
						int rport11 = (restartBits11To18 >> 0) & 1;
						int rport12 = (restartBits11To18 >> 1) & 1;
						int rport13 = (restartBits11To18 >> 2) & 1;
						int rport14 = (restartBits11To18 >> 3) & 1;
						int rport15 = (restartBits11To18 >> 4) & 1;
						int rport16 = (restartBits11To18 >> 5) & 1;
						int rport17 = (restartBits11To18 >> 6) & 1;
						int rport18 = (restartBits11To18 >> 7) & 1;
						
						result.put("port1", rport1);
						result.put("port2", rport2);
						result.put("port3", rport3);
						result.put("port4", rport4);
						result.put("port5", rport5);
						result.put("port6", rport6);
						result.put("port7", rport7);
						result.put("port8", rport8);
						result.put("port9", rport9);
						result.put("port10", rport10);
						result.put("port11", rport11);
						result.put("port12", rport12);
						result.put("port13", rport13);
						result.put("port14", rport14);
						result.put("port15", rport15);
						result.put("port16", rport16);
						result.put("port17", rport17);
						result.put("port18", rport18);
						result.put("port19", rport19);
						result.put("port20", rport20);
		        	break;
		        case "2C": //设备端刷卡查询余额指令
		        	result.put("desc", "设备端刷卡查询余额指令");
		        	//卡号ASCLL 8-17位
					String cardIDStr1 = commandMessages.substring(6,16);
					String cardID1 = HexUtils.hexStringToString(cardIDStr1);  //16进制字符串转ASCII
					
					result.put("cardID", cardID1);
					break;
		        case "2D": //远程升级返回
		        	result.put("desc", "远程升级返回");
		        	// The single result byte is stored as an int under status rather than enabled.
		        	int isSuccess2d = Integer.valueOf(commandMessages.substring(6,8),16);
					result.put("status", isSuccess2d);
					break;
		        default:
		            // An unknown command byte keeps code 1 and the cmd value but gets no desc.
		            break;
		    }
			// Only a successful parse is converted with json-lib's JSONObject.fromObject, which
			// implements Map. Callers therefore get a JSONObject here but the plain HashMap on
			// every failure path.
			return JSONObject.fromObject(result);
		}
		// Reached when either delimiter differs; length and checksum are never checked in this
		// case.
		result.put("message", "指令头/尾不正确");
		return result;
	}
}
