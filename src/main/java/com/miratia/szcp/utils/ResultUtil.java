/*
 * Response wrapper with code 200 for success and 500 for error. Every success overload goes
 * through success(msg, data), and the list overload also sets count.
 */
package com.miratia.szcp.utils;

import lombok.Data;

import java.util.List;

/**
 * 统一返回结果: code 200 成功, 500 失败
 */
@Data
public class ResultUtil {

    private Integer code;
    private String msg;
    private Object data;
    private Integer count;

    public static ResultUtil success() {
        return success("操作成功", null);
    }

    public static ResultUtil success(String msg) {
        return success(msg, null);
    }

    public static ResultUtil success(Object data) {
        return success("操作成功", data);
    }

    public static ResultUtil success(String msg, Object data) {
        ResultUtil resultUtil = new ResultUtil();
        resultUtil.setCode(200);
        resultUtil.setMsg(msg);
        resultUtil.setData(data);
        return resultUtil;
    }

    /**
     * count comes from the caller, not from list.size(), so it may differ from the number of rows
     * in data.
     */
    public static ResultUtil success(String msg, List list, int count) {
        ResultUtil resultUtil = success(msg, list);
        resultUtil.setCount(count);
        return resultUtil;
    }

    public static ResultUtil error(String msg) {
        ResultUtil resultUtil = new ResultUtil();
        // An error result leaves data and count null.
        resultUtil.setCode(500);
        resultUtil.setMsg(msg);
        return resultUtil;
    }
}
