package com.miratia.szcp.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.miratia.szcp.entity.TAnnualUser;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Mapper
@Repository
public interface TAnnualUserMapper extends BaseMapper<TAnnualUser>{

    /**
     * 通过用户id查询会员
     * @param userId
     * @return
     */
    public TAnnualUser getByUserId(Integer userId);

    /**
     * 资源-APP用户-查询会员
     * @param map
     * @return
     */
    public List<Map> findList(Map map);

    /**
     * 资源-APP用户-查询会员总数
     * @param map
     * @return
     */
    public int findCount(Map map);

    /**
     * 更新已用分钟
     * @param userId
     * @param usedMinute
     * @return
     */
    public int updateUsedMinute(@Param("userId") Integer userId,@Param("usedMinute") long usedMinute);

    /**
     * 插入
     * @param tAnnualUser
     * @return
     */
    public int add(TAnnualUser tAnnualUser);
}
