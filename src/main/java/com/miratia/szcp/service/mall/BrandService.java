/*
 * Declares brand operations on top of MyBatis-Plus IService CRUD: paged listing with optional
 * sorting, filtered paging by id and name, lookup by id, deletion by id, insertion and an unpaged
 * list of brands.
 */
package com.miratia.szcp.service.mall;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.miratia.szcp.entity.mall.Brand;

import java.util.List;

public interface BrandService extends IService<Brand> {

    public IPage<Brand> query(Integer page, Integer limit, String sort, String order);

    public IPage<Brand> query(Integer page, Integer limit);

    public Brand findById(Integer id);
    public IPage<Brand> querySelective(String id,String name, Integer page, Integer size, String sort, String order);

    public void deleteById(Integer id);

    public void add(Brand brand);

    public List<Brand> all();
}
