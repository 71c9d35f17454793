/*
 * Gives Footprint rows the generic MyBatis-Plus service methods backed by FootprintMapper, with no
 * behaviour of its own.
 */
package com.miratia.szcp.service.mall.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.miratia.szcp.entity.mall.Footprint;
import com.miratia.szcp.mapper.mall.FootprintMapper;
import com.miratia.szcp.service.mall.FootprintService;

import org.springframework.stereotype.Service;

@Service
public class FootprintServiceImpl extends ServiceImpl<FootprintMapper, Footprint> implements FootprintService {
}
