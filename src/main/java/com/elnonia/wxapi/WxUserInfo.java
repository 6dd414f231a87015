/*
 * Holds the WeChat profile fields that WXHttp.parseUserInfo reads from the user-info answer, all
 * as strings. toString joins them into one labelled line.
 */
package com.elnonia.wxapi;

public class WxUserInfo {//拿到access token之后获取个人信息，该类用于放置回调信息

    public String openid;//WC中的openid
    public String nickname;//微信中的nickname
    public String sex;
    public String province;//居住地省份
    public String city;//居住地市
    public String country;//居住地国家
    public String headimgurl;//用户头像链接
    public String unionid;//用户账号UnionID

    @Override
    public String toString() {
        return "openid"+openid+" nickname "+nickname+" sex "+sex+" province "+province+
                " city "+city+" country "+country+" header "+headimgurl+" unionid "+unionid;
    }
}
