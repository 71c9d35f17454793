package com.miratia.szcp.service.mall;

import com.baomidou.mybatisplus.extension.service.IService;
import com.miratia.szcp.entity.mall.Order;

/**
 * 商城订单; all CRUD comes from MyBatis-Plus IService.
 */
public interface OrderService extends IService<Order> {
}
