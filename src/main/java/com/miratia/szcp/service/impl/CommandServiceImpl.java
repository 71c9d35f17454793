/*
 * Device-command service that delegates to its mapper. Add, delete and update take a command
 * entity and return the mapper's row count, the list and its count share a filter map, and
 * findDeviceCommand takes no filter at all.
 */
package com.miratia.szcp.service.impl;

import com.miratia.szcp.entity.TCommand;
import com.miratia.szcp.mapper.TCommandMapper;
import com.miratia.szcp.service.TCommandService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
*@Description:设备消息指令
*/
@Service
public class CommandServiceImpl implements TCommandService {

    @Autowired
    private TCommandMapper commandMapper;

    @Override
    public int addCommand(TCommand command) {
        return this.commandMapper.addCommand(command);
    }

    @Override
    public int deleteCommand(TCommand command) {
        return this.commandMapper.deleteCommand(command);
    }

    @Override
    public int updateCommand(TCommand command) {
        return this.commandMapper.updateCommand(command);
    }

    @Override
    public List<Map> findCommandList(Map map) {
        return this.commandMapper.findCommandList(map);
    }

    @Override
    public int findCommandListCount(Map map) {
        return this.commandMapper.findCommandListCount(map);
    }

    /**
     * Takes no criteria, so what it returns is fixed by the mapper's query alone.
     */
    @Override
    public List<Map> findDeviceCommand() {
        return this.commandMapper.findDeviceCommand();
    }
}
