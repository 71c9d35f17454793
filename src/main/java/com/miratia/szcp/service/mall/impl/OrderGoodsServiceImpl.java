package com.miratia.szcp.service.mall.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.miratia.szcp.entity.mall.OrderGoods;
import com.miratia.szcp.mapper.mall.OrderGoodsMapper;
import com.miratia.szcp.service.mall.OrderGoodsService;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 服务实现类
 * </p>
 *
 */
@Service
@Transactional(propagation= Propagation.SUPPORTS,readOnly = true ,rollbackFor = Exception.class)
public class OrderGoodsServiceImpl extends ServiceImpl<OrderGoodsMapper, OrderGoods> implements OrderGoodsService {


}
