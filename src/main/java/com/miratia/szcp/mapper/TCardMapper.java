package com.miratia.szcp.mapper;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface TCardMapper {
    /**
     * 所有卡列表
     * @param map
     * @return
     */
    public List<Map> findCardList(Map map);

    /**
     * 所有卡列表总数
     * @param map
     * @return
     */
    public int findCardListCount(Map map);

    /**
     * 删除卡
     * @param id
     * @return
     */
    public int deleteCard(Integer id);

    /**
     * 修改卡信息
     * @param map
     * @return
     */
    public int updateElectricity(Map map);

    /**
     * 底账 - 充值卡
     * @param map
     * @return
     */
    public int addCard(Map map);

    /**
     * EXCEL导入中
     * @param map
     * @return
     */
    public int batchAddIC(Map map);

    /**
     * 根据卡号查询卡
     * @return
     */
    public Map findCardByCardNo(@Param("cardNo")String cardNo);

    /**
     * 修改卡余额
     * @param cardCash
     */
    public void deductCardCash(@Param("cardNo")String cardNo, @Param("cardCash")double cardCash ,
                               @Param("realityPayMoney")double realityPayMoney, @Param("giveMoney")double giveMoney);
}
