/*
 * Gives GoodsSales rows the generic MyBatis-Plus service methods backed by GoodsSalesMapper, with
 * no methods of its own.
 */
package com.miratia.szcp.service.mall.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.miratia.szcp.entity.mall.GoodsSales;
import com.miratia.szcp.mapper.mall.GoodsSalesMapper;
import com.miratia.szcp.service.mall.GoodsSalesService;

import org.springframework.stereotype.Service;

@Service
public class GoodsSalesServiceImpl extends ServiceImpl<GoodsSalesMapper,GoodsSales>  implements GoodsSalesService {

}
