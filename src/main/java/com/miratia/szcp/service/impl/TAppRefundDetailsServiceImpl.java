/*
 * Thin Spring service that hands refund detail records to their mapper. Records are keyed by
 * refund number for single lookup, update and delete, and by filter maps for paged lists and
 * counts.
 */
package com.miratia.szcp.service.impl;

import com.miratia.szcp.entity.TAppRefundDetails;
import com.miratia.szcp.mapper.TAppRefundDetailsMapper;
import com.miratia.szcp.service.TAppRefundDetailsService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TAppRefundDetailsServiceImpl implements TAppRefundDetailsService {

    @Autowired
    public TAppRefundDetailsMapper mapper;

    @Override
    public int addDetails(TAppRefundDetails details) {
        return mapper.insertDetails(details);
    }

    @Override
    public void updateDetails(TAppRefundDetails details) {
        mapper.updateDetails(details);
    }

    @Override
    public TAppRefundDetails getDetailsByRefundNo(String refundNo) {
        return mapper.getDetailsByRefundNo(refundNo);
    }

    @Override
    public List<Map> findDetails(Map map) {
        return mapper.findDetails(map);
    }

    /**
     * Uses the same filter map as findDetails, so a caller can page through the list and get its
     * total.
     */
    @Override
    public Integer findDetailsCount(Map map) {
        return mapper.findDetailsCount(map);
    }

    @Override
    public int deleteDetails(String refundNo) {
        return mapper.deleteDetails(refundNo);
    }

    @Override
    public int getProcessingCount(Integer userId, Integer orderId) {
        return mapper.getProcessingCount(userId);
    }

    @Override
    public double getSuccessRefundMoney(Integer userId, Integer payDetailId) {
        return mapper.getSuccessRefundMoney(userId,payDetailId);
    }
}
