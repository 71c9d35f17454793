package com.miratia.szcp.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.miratia.szcp.entity.TMonthlyContent;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * 资费套餐子内容选项 服务类
 * </p>
 *
 */
public interface TMonthlyContentService extends IService<TMonthlyContent> {

    /**
     * 根据id查询
     * @param id
     * @return
     */
    TMonthlyContent getMonthlyContentById(Integer id);

    /**
     * Contents of the listed admins for a charging power. getMonthlyContentByIds takes the same
     * arguments but is a separate method.
     */
    List<TMonthlyContent> getMonthlyContentList(List<Integer> adminIds, Integer power);

    /**
     * Same parameters as getMonthlyContentList, but changes here do not carry over to it.
     */
    List<TMonthlyContent> getMonthlyContentByIds(List<Integer> ids, Integer power);

    /**
     * 删除
     * @param id
     */
    void deleteMonthlyContentById(Integer id);

    /**
     * 修改
     * @param map
     */
    void updateMonthlyContentById(Map map);

    /**
     * 添加
     * @param monthlyContent
     */
    void addMonthlyContent(TMonthlyContent monthlyContent);
}
