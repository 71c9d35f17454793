package com.miratia.szcp.entity;

import java.util.Date;

/**
 * 小程序充值金额设置: only what AppRechargeServiceImpl's isValid filter reads.
 */
public class AppRecharge {
    private Date startDate;         //生效日期, 空为不限
    private Date endDate;           //截止日期, 空为不限
    private Integer isDelete;

    /** Not deleted and today within [startDate, endDate]; an end date counts through its whole day. */
    public boolean isValid() {
        Date now = new Date();
        return (isDelete == null || isDelete == 0)
                && (startDate == null || !now.before(startDate))
                && (endDate == null || now.getTime() < endDate.getTime() + 24L * 3600 * 1000);
    }
}
