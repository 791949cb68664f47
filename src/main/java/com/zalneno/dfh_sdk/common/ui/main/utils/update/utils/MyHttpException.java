/*
 * Exception carrying a string code and a user-facing message, built either from explicit text or
 * from one of the numeric codes below; HttpRequestTask copies both into a JSON head.
 */
package com.zalneno.dfh_sdk.common.ui.main.utils.update.utils;

/**
 * 自定义异常类型
 *
 */
public class MyHttpException extends Exception {

    private static final long serialVersionUID = 329342837482379L;
    private String code;
    private String msg;
    // 超时异常
    public static final int TIME_OUT = 10005;
    // IO异常
    public static final int IO_EXCEPTION = 10006;
    // 请求协议异常
    public static final int PROTOCOL_EXCEPTION = 10007;
    // 网络错误
    public static final int NETWORK_ERROR = 10008;


    public MyHttpException(String msg, String errorCode) {
        super(msg);
        this.code = errorCode;
        this.msg = msg;
    }

    /**
     * Only getMsg carries the text here, since nothing is passed to super. NETWORK_ERROR and any
     * unknown code get "network_error"; for example, 10008 gives code "10008".
     */
    public MyHttpException(int errorCode) {
        this.code = String.valueOf(errorCode);
        switch (errorCode) {
            case TIME_OUT:
                this.msg= "链接超时，请稍后再试";
                break;
            case IO_EXCEPTION:
                this.msg = "网络状况不稳定，请稍后再试";
                break;
            case PROTOCOL_EXCEPTION:
                this.msg = "无响应";
                break;
            default:
                this.msg = "network_error";
                break;
        }
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
