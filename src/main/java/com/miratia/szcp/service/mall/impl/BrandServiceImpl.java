/*
 * Implements brand reads and writes by building MyBatis-Plus QueryWrapper and Page objects and
 * passing them to the injected BrandMapper. Each paged read creates a fresh wrapper, adds any
 * filters and ordering, then passes a Page holding the requested page number and size to
 * selectPage. The two-argument query hands null sort and order to the four-argument one, so it
 * falls back to newest add_time first. Inserts stamp both timestamps before insertSelective, and
 * deletion calls the mapper's logicalDeleteByPrimaryKey. querySelective and all keep only rows
 * whose deleted flag is false, while query applies no deleted filter.
 */
package com.miratia.szcp.service.mall.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.miratia.szcp.entity.mall.Brand;
import com.miratia.szcp.mapper.mall.BrandMapper;
import com.miratia.szcp.service.mall.BrandService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class BrandServiceImpl extends ServiceImpl<BrandMapper, Brand> implements BrandService {
    private Brand.Column[] columns= new Brand.Column[]{Brand.Column.id, Brand.Column.name,
            Brand.Column.desc, Brand.Column.picUrl, Brand.Column.floorPrice};
    @Autowired
    private BrandMapper brandMapper;
    @Override
    public IPage<Brand> query(Integer page, Integer limit, String sort, String order) {
        QueryWrapper<Brand> queryWrapper=new QueryWrapper<>();

        // the sort column is put into the SQL as is, so only plain identifiers are accepted
        if(!StringUtils.isEmpty(sort)&&!StringUtils.isEmpty(order)&&sort.matches("\\w+")){
            // The order must be exactly "asc" or "desc" (case-sensitive); for example sort "name"
            // with order "ASC" matches neither branch, so the query gets no ordering at all and
            // also misses the add_time default below.
            if("asc".equals(order)){
                queryWrapper.orderByAsc(sort);
            }else if("desc".equals(order)){
                queryWrapper.orderByDesc(sort);
            }
        }else{
            // Reached when sort or order is null or empty, or sort contains a non-word character,
            // e.g. sort "add_time desc" fails the \w+ check and gives newest first.
            queryWrapper.orderByDesc("add_time");
        }
        // page is the current page number and limit the page size, e.g. page 2 with limit 10 asks
        // for rows 11 to 20.
        Page<Brand> brandPage=new Page<>(page,limit);

        return brandMapper.selectPage(brandPage, queryWrapper);
    }

    @Override
    public IPage<Brand> query(Integer page, Integer limit) {
        return this.query(page, limit, null, null);
    }

    @Override
    public Brand findById(Integer id) {
        return brandMapper.selectByPrimaryKey(id);
    }

    @Override
    public IPage<Brand> querySelective(String id,String name, Integer page, Integer size, String sort, String order) {
        QueryWrapper<Brand> queryWrapper=new QueryWrapper<>();
        // The id is compared as the given string; null or empty skips the filter entirely.
        if(!StringUtils.isEmpty(id)){
            queryWrapper.eq("id",id);
        }
        if(!StringUtils.isEmpty(name)){
            // MyBatis-Plus like wraps the value in wildcards, so "app" matches any name containing
            // it.
            queryWrapper.like("name",name);
        }
        // Added unconditionally, so a soft-deleted brand stays hidden even when asked for by its
        // id.
        queryWrapper.eq("deleted",false);
        // the sort column is put into the SQL as is, so only plain identifiers are accepted
        if(!StringUtils.isEmpty(sort)&&!StringUtils.isEmpty(order)&&sort.matches("\\w+")){
            // Unlike query there is no add_time fallback, so without a valid sort and order pair
            // the rows come back in no guaranteed order.
            if("asc".equals(order)){
                queryWrapper.orderByAsc(sort);
            }else if("desc".equals(order)){
                queryWrapper.orderByDesc(sort);
            }
        }
        Page<Brand> brandPage=new Page<>(page,size);
        return brandMapper.selectPage(brandPage, queryWrapper);
    }
    @Override
    public void deleteById(Integer id) {
        brandMapper.logicalDeleteByPrimaryKey(id);
    }
    @Override
    public void add(Brand brand) {
        // Two separate Date objects are created, so the add and update times can differ by a few
        // milliseconds.
        brand.setAddTime(new Date());
        brand.setUpdateTime(new Date());
        brandMapper.insertSelective(brand);
    }

    @Override
    public List<Brand> all() {
        QueryWrapper<Brand> queryWrapper=new QueryWrapper<>();
        // No paging here: every brand whose deleted flag is false is loaded in one list.
        queryWrapper.eq("deleted",false);
        return brandMapper.selectList(queryWrapper);
    }
}
