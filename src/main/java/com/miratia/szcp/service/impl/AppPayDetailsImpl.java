/*
 * Payment-details service that forwards each call to its mapper. A payment is keyed by its pay
 * code: it is looked up and deleted by that code, while updates take the whole entity.
 */
package com.miratia.szcp.service.impl;

import com.miratia.szcp.entity.AppPayDetails;
import com.miratia.szcp.mapper.AppPayDetailsMapper;
import com.miratia.szcp.service.AppPayDetailsService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AppPayDetailsImpl  implements AppPayDetailsService {

    @Autowired
    public AppPayDetailsMapper appPayDetailsMapper;

    @Override
    public int addAppPayDetails(AppPayDetails appPayDetails) {
        return this.appPayDetailsMapper.insertAppPayDetails(appPayDetails);
    }

    /**
     * The mapper's result is discarded, so callers cannot tell how many rows changed.
     */
    @Override
    public void updateAppPayDetails(AppPayDetails appPayDetails) {
        this.appPayDetailsMapper.updateAppPayDetails(appPayDetails);
    }

    @Override
    public AppPayDetails findPayDetails(String payCode) {
        return this.appPayDetailsMapper.findAppPayDetailsByPayCode(payCode);
    }

    @Override
    public List<AppPayDetails> findPayDetailsList(Map map) {
        return this.appPayDetailsMapper.findPayDetailsList(map);
    }

    /**
     * This overload of findPayDetails takes a filter map instead of a pay code and returns a list
     * of row maps; findPayDetailsCount gives their total for the same map.
     */
    @Override
    public List<Map> findPayDetails(Map map) {
        return this.appPayDetailsMapper.findPayDetails(map);
    }

    @Override
    public Integer findPayDetailsCount(Map map) {
        return this.appPayDetailsMapper.findPayDetailsCount(map);
    }

    @Override
    public int deletePayDetails(String payCode) {
        return this.appPayDetailsMapper.deletePayDetails(payCode);
    }

}
