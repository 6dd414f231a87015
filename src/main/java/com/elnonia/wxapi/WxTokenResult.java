package com.elnonia.wxapi;

/**
 * 回调的Json地址为https://api.weixin.qq.com/sns/oauth2/access_token...
 */
public class WxTokenResult {//用于返回WX回调的Json信息转化而成的类

    public String access_token;//第一次用code换取的access token和后面刷新用refresh token换取的access token
    public int expires_in;//access token的有效期
    public String refresh_token;//用于刷新access token添加到刷新链接的字段
    public String openid;//WX的openid
    public String scope;//所获得权限的作用域

}
