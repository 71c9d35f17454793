/*
 * Delivery address row of member_address owned by userId, split into province, city, county and a
 * detail line, with a default marker and a deleted flag.
 */
package com.miratia.szcp.entity.mall;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * 会员收货地址
 */
@Data
@TableName("member_address")
public class MemberAddress {
    @TableId(type = IdType.AUTO)
    private Integer id;
    private Integer userId;
    private String name;            //收货人
    private String tel;             //手机号
    private String province;
    private String city;
    private String county;
    private String addressDetail;   //详细地址
    /**
     * Because isDefault is a Boolean wrapper, Lombok names its accessors getIsDefault and
     * setIsDefault, not isDefault.
     */
    private Boolean isDefault;      //是否默认地址
    private Boolean deleted;
}
