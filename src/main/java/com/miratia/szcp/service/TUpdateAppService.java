package com.miratia.szcp.service;

import com.miratia.szcp.entity.UpdateApp;

import java.util.List;
import java.util.Map;

/**
 * 微信应用升级功能接口 TUpdateAppService
 */
public interface TUpdateAppService {
	/**
	 * 查询升级信息
	 * @param map
	 * @return
	 */
	List<Map> findUpdateAppList(Map map);
	/**升级信息总数*/
	int findUpdateAppListCount(Map map);
	/**添加升级信息*/
	int addUpdateAppInfo(UpdateApp updateApp);
	/**修改升级信息*/
	int editUpdateApp(Map map);
	/**查询设备名称和号码*/
	List<Map> findDeviceCode(String deviceCode);
}
