/*
 * Declares withdrawal-record operations: a paged lookup with its matching count, status and
 * admin-cash updates, and two record inserts, one of which also takes the admin user and returns a
 * string.
 */
package com.miratia.szcp.service;

import com.miratia.szcp.entity.DbAdminUser;
import com.miratia.szcp.entity.WithdrawCashRecord;

import java.util.List;
import java.util.Map;

public interface TWithdrawCashRecordService {
    List<Map> findPaymentRecordInfo(Map map);

    int findPaymentRecordCount(Map map);

    int updateWithdrawCashStatus(Map map);

    int updateAdminUserCash(Map map);

    int addWithdrawCashRecord(WithdrawCashRecord record);

    String addWithdrawCashRecordYd(WithdrawCashRecord record, DbAdminUser dbAdminUser);
}
