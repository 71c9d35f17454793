package com.miratia.szcp.service.mall.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.miratia.szcp.entity.mall.SearchHistory;
import com.miratia.szcp.mapper.mall.SearchHistoryMapper;
import com.miratia.szcp.service.mall.SearchHistoryService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 搜索历史 服务实现类
 * </p>
 *
 */
@Service
public class SearchHistoryServiceImpl extends ServiceImpl<SearchHistoryMapper, SearchHistory> implements SearchHistoryService {

}
