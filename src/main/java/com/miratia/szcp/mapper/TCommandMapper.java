/*
 * Declares MyBatis data access for TCommand records: add, delete and update by entity, a paged map
 * list, and a device query that takes no parameters.
 */
package com.miratia.szcp.mapper;

import com.miratia.szcp.entity.TCommand;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface TCommandMapper {
    /*根据网点Id添加手机号绑定码*/
    public int addCommand(TCommand commandVo);

    /*根据类型 删除手机号绑定码*/
    public int deleteCommand(TCommand commandVo);

    /*修改手机号绑定码*/
    public int updateCommand(TCommand commandVo);

    /*查询手机号绑定码列表-总部*/
    public List<Map>  findCommandList(Map map);
    /**
     * Row count that pairs with findCommandList for paging.
     */
    public int findCommandListCount(Map map);

    /*查询设备指令*/
    public List<Map> findDeviceCommand();
}
