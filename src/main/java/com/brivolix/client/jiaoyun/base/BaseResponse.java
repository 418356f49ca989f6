package com.brivolix.client.jiaoyun.base;

/**
 * The server's reply frame: {"success":true,"msg":"...","data":...}. Subclasses add data.
 */
public class BaseResponse {

    private boolean success;
    private String msg;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
