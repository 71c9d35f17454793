/*
 * Records one gifted month of a monthly pass for a user at a network dot. The constructor sets
 * only the user, dot and content, leaving the times, the dot name and isEffective null.
 */
package com.miratia.szcp.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Date;

/**
 * 包月赠送，每个赠送月一行
 */
@Data
@NoArgsConstructor
@TableName("t_monthly_give")
public class TMonthlyGive {
    @TableId(type = IdType.AUTO)
    private Integer id;
    private Integer userId;
    private Integer networkDotId;
    private Integer contentId;
    private String networkName;     // 网点名称
    private Date startTime;
    private Date endTime;
    /**
     * Rows built with the three-argument constructor start with this null, not 0.
     */
    private Integer isEffective;    // 是否已生效 0否 1是

    public TMonthlyGive(Integer userId, Integer networkDotId, Integer contentId) {
        this.userId = userId;
        this.networkDotId = networkDotId;
        this.contentId = contentId;
    }
}
