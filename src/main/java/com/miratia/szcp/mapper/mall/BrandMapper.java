/*
 * MyBatis mapper for brands that adds example-style methods beside the generic CRUD of
 * MyBatis-Plus BaseMapper. The example argument is itself a Brand used as the match condition.
 * Selective variants take Brand.Column values to choose columns, and the logicalDelete methods sit
 * beside the physical deletes.
 */
package com.miratia.szcp.mapper.mall;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.miratia.szcp.entity.mall.Brand;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface BrandMapper extends BaseMapper<Brand> {
    long countByExample(Brand example);

    int deleteByExample(Brand example);

    int deleteByPrimaryKey(Integer id);

    /**
     * Redeclares BaseMapper.insert with the same signature.
     */
    @Override
    int insert(Brand record);

    int insertSelective(Brand record);

    Brand selectOneByExample(Brand example);

    Brand selectOneByExampleSelective(@Param("example") Brand example, @Param("selective") Brand.Column... selective);

    List<Brand> selectByExampleSelective(@Param("example") Brand example, @Param("selective") Brand.Column... selective);

    List<Brand> selectByExample(Brand example);

    Brand selectByPrimaryKeySelective(@Param("id") Integer id, @Param("selective") Brand.Column... selective);

    Brand selectByPrimaryKey(Integer id);

    Brand selectByPrimaryKeyWithLogicalDelete(@Param("id") Integer id, @Param("andLogicalDeleted") boolean andLogicalDeleted);

    /**
     * The record carries the new values and the example carries the match condition, bound under
     * those two names.
     */
    int updateByExampleSelective(@Param("record") Brand record, @Param("example") Brand example);

    int updateByExample(@Param("record") Brand record, @Param("example") Brand example);

    int updateByPrimaryKeySelective(Brand record);

    int updateByPrimaryKey(Brand record);

    int logicalDeleteByExample(@Param("example") Brand example);

    int logicalDeleteByPrimaryKey(Integer id);
}
