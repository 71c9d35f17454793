/*
 * Spring service bean for BusinessDetail whose CRUD comes entirely from MyBatis-Plus ServiceImpl
 * through BusinessDetailMapper; it adds no methods of its own.
 */
package com.miratia.szcp.service.mall.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.miratia.szcp.entity.mall.BusinessDetail;
import com.miratia.szcp.mapper.mall.BusinessDetailMapper;
import com.miratia.szcp.service.mall.BusinessDetailService;

import org.springframework.stereotype.Service;

@Service
public class BusinessDetailServiceImpl extends ServiceImpl<BusinessDetailMapper, BusinessDetail> implements BusinessDetailService {
}
