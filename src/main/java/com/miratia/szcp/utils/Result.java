/*
 * Response body for the mall endpoints. ok gives errno 0, the message 成功 and optional data; fail
 * gives -1, fail501 gives 501 with a login prompt, and failMy gives any code. Failures carry no
 * data.
 */
package com.miratia.szcp.utils;

import lombok.Data;

/**
 * 商城接口返回结果: errno 0 成功
 */
@Data
public class Result {

    private int errno;
    private String errmsg;
    private Object data;

    public static Result ok() {
        return ok(null);
    }

    public static Result ok(Object data) {
        // errno keeps its int default of 0, which marks success.
        Result result = new Result();
        result.setErrmsg("成功");
        result.setData(data);
        return result;
    }

    public static Result fail(String errmsg) {
        return failMy(-1, errmsg);
    }

    public static Result fail501() {
        return failMy(501, "请登录");
    }

    public static Result failMy(int errno, String errmsg) {
        Result result = new Result();
        result.setErrno(errno);
        result.setErrmsg(errmsg);
        return result;
    }
}
