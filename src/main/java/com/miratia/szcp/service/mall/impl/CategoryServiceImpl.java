/*
 * Spring service bean for Category whose CRUD comes entirely from MyBatis-Plus ServiceImpl through
 * CategoryMapper, with no methods added.
 */
package com.miratia.szcp.service.mall.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.miratia.szcp.entity.mall.Category;
import com.miratia.szcp.mapper.mall.CategoryMapper;
import com.miratia.szcp.service.mall.CategoryService;

import org.springframework.stereotype.Service;

@Service
public class CategoryServiceImpl extends ServiceImpl<CategoryMapper, Category> implements CategoryService {
}
