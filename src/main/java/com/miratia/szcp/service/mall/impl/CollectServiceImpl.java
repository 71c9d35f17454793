package com.miratia.szcp.service.mall.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.miratia.szcp.entity.mall.Collect;
import com.miratia.szcp.mapper.mall.CollectMapper;
import com.miratia.szcp.service.mall.CollectService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 信息收藏表 服务实现类
 * </p>
 *
 */
@Service
public class CollectServiceImpl extends ServiceImpl<CollectMapper, Collect> implements CollectService {

}
