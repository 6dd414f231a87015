/*
 * Int constants, starting at 1, tagging why an SMS is sent.
 */
package com.elnonia.data.entity;

public class SmsUsage {
    //用于区分短信的使用目的
    public static final int SIGN_UP=1;              //注册
    public static final int FORGOT_PASSWORD=2;      //用于重置密码
}
