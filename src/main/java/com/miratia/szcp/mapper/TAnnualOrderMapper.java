package com.miratia.szcp.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.miratia.szcp.entity.TAnnualOrder;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

/**
 * The CRUD methods of BaseMapper are inherited as well, and add is a separately declared
 * statement. getByUserId gives an empty list, not null, when nothing matches.
 */
@Mapper
@Repository
public interface TAnnualOrderMapper extends BaseMapper<TAnnualOrder>{

    /**
     * 通过用户id查询年度会员订单列表
     * @param userId
     * @return
     */
    public List<TAnnualOrder> getByUserId(Integer userId);

    /**
     * 查询年度会员订单列表
     * @param map
     * @return
     */
    public List<Map> findList(Map map);

    /**
     * 查询年度会员订单总数
     * @param map
     * @return
     */
    public int findCount(Map map);

    /**
     * 插入
     * @param tAnnualOrder
     * @return
     */
    public int add(TAnnualOrder tAnnualOrder);
}
