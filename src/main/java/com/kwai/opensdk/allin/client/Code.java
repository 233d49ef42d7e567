/*
 * Shared constants: the version string returned by getSDKVersion, result codes with client-side
 * errors running from -1000 to -1008, and share errors from 6001 to 6004.
 */
package com.kwai.opensdk.allin.client;

/**
 * code put here
 */

public class Code {

    public static final String VERSION = "2.0.10";

    /**
     * Server-reported success is 1, unlike the client SUCCESS value 0, so a code tested against
     * one will not match the other.
     */
    public static final int SERVER_SUCCESS = 1;

    public static final int SUCCESS = 0;

    public static final int ERROR_CODE_INVALID_PARAMETER = -1000;//参数错误
    public static final int ERROR_CODE_SDK_NOT_SET_UP = -1001;//未初始化
    public static final int ERROR_CODE_INCONSISTENCE_ERROR = -1002;//数据没有正确合并
    public static final int ERROR_CODE_NETWORK_ERROR = -1003;//网络错误
    public static final int ERROR_CODE_NOT_LOGIN = -1004;//客户端或sdk服务端意识到当前用户未登录
    public static final int ERROR_CODE_OPERATION_CANCELED = -1005;//操作被取消。（主动取消，例如登录）
    public static final int ERROR_CODE_SDK_SETUP_ERROR = -1006;//sdk初始化失败
    public static final int ERROR_CODE_KWAI_APP_NOT_INSTALL = -1007;//快手app未安装
    public static final int ERROR_CODE_SCOPE_CHANGE_NEED_RELOGIN = -1008;//授权范围变化，需要重新登录


    /*
    分享错误码
     */
    public static final int SHARE_ERROR = 6001;    //分享出错
    public static final int SHARE_CANCEL = 6002;    //分享取消
    public static final int SHARE_DATA_ERROR = 6003;    //分享数据有问题
    public static final int SHARE_UN_SUPPORT = 6004;    //不支持该类型的分享



}
