package com.miratia.szcp.service.mall.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.miratia.szcp.entity.mall.Order;
import com.miratia.szcp.mapper.mall.OrderMapper;
import com.miratia.szcp.service.mall.OrderService;

import org.springframework.stereotype.Service;

/**
 * All behaviour comes from ServiceImpl over OrderMapper.
 */
@Service
public class OrderServiceImpl extends ServiceImpl<OrderMapper, Order> implements OrderService {
}
