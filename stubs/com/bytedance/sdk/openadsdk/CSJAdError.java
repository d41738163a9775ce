/* Stand-in for the unserved ad SDK (com.bytedance.sdk.openadsdk): it starts, has no ads, and says so through the SDK's own error callbacks. */
package com.bytedance.sdk.openadsdk;

public class CSJAdError {
    private final int code;
    private final String msg;

    public CSJAdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
