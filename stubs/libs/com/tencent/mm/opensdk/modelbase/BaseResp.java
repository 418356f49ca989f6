package com.tencent.mm.opensdk.modelbase;

/**
 * Stand-in for WeChat's response: errCode 0 paid, -1 failed, -2 cancelled.
 */
public class BaseResp {

    public int errCode;
    private final int type;

    public BaseResp(int type, int errCode) {
        this.type = type;
        this.errCode = errCode;
    }

    public int getType() {
        return type;
    }
}
