/*
 * String error codes whose values equal their names. WebApiResponse compares against
 * SIGNATURE_ERROR with equals to decide whether onFailure returns true.
 */
package com.solrevia.core.api;

public class WebApiError {
    public static final String OK = "OK";
    /** 没有权限 */
    public static final String PERMISSION_DENIED = "PERMISSION_DENIED";
    public static final String SIGNATURE_ERROR = "SIGNATURE_ERROR";
    /** 未知错误 */
    public static final String UNKNOWN = "UNKNOWN";
    /** 找不到资源 */
    public static final String NOT_FOUND = "NOT_FOUND";
    public static final String SECURITY_GET_ERROR = "SECURITY_GET_ERROR";
    /** 输入错误 */
    public static final String INVALID_INPUT = "INVALID_INPUT";
    public static final String INVALID_DISPLAY_NAME = "INVALID_DISPLAY_NAME";
    /** 更新用户错误 */
    public static final String UPDATE_USER_ERROR = "UPDATE_USER_ERROR";
    /** 密码错误 */
    public static final String USERNAME_PWD_ERROR = "USERNAME_PWD_ERROR";
    /** 用户不存在 */
    public static final String USER_NOT_EXISTS = "USER_NOT_EXISTS";
}
