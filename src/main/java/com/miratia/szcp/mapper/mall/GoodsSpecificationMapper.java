/*
 * Goods specification mapper that redeclares primary-key operations beside BaseMapper's generic
 * methods: physical and logical delete, full and selective insert and update, and lookups with or
 * without a logical-delete flag.
 */
package com.miratia.szcp.mapper.mall;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.miratia.szcp.entity.mall.GoodsSpecification;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface GoodsSpecificationMapper extends BaseMapper<GoodsSpecification> {
    int deleteByPrimaryKey(Integer id);

    /**
     * Same signature as BaseMapper.insert, redeclared here.
     */
    @Override
    int insert(GoodsSpecification record);

    int insertSelective(GoodsSpecification record);

    GoodsSpecification selectByPrimaryKey(Integer id);

    GoodsSpecification selectByPrimaryKeyWithLogicalDelete(@Param("id") Integer id, @Param("andLogicalDeleted") boolean andLogicalDeleted);

    int updateByPrimaryKeySelective(GoodsSpecification record);

    int updateByPrimaryKey(GoodsSpecification record);

    int logicalDeleteByPrimaryKey(Integer id);
}
