/*
 * Declares MyBatis data access for AppDiscountRecharge records: paged map queries with a matching
 * count, lookup by id, insert, and an update driven by a parameter map.
 */
package com.miratia.szcp.mapper;

import com.miratia.szcp.entity.AppDiscountRecharge;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface AppDiscountRechargeMapper {

    public List<Map> findPage(Map map);
    public int findCount(Map map);

    /*通过id获取实体*/
    public AppDiscountRecharge findById(Integer id);

    /*插入实体*/
    public int insert(AppDiscountRecharge appDiscountRecharge);

    /*修改指定id配置信息*/
    public int update(Map map);
}
