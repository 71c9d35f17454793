package com.miratia.szcp.service.mall;

import com.baomidou.mybatisplus.extension.service.IService;
import com.miratia.szcp.entity.mall.SearchHistory;

/**
 * <p>
 * 搜索历史表 服务类
 * </p>
 *
 */
public interface SearchHistoryService extends IService<SearchHistory> {

}
