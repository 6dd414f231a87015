/*
 * Calls the WeChat OAuth web API with HTTPS GET to exchange an authorization code for an access
 * token, refresh that token, or fetch the user's profile. A WXHttpGetMethod is built with one of
 * the ACTION_ constants, which picks the URL, and with a callback of the matching sub-interface.
 * Executing it fetches the body on a background thread, and onPostExecute parses it on the UI
 * thread into a WxTokenResult or a WxUserInfo. When a callback is set, a network error, a non-200
 * status, a body that is not JSON or a missing field reaches it as onFailed.
 */
package com.elnonia.wxapi;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信OAuth接口的Http工具类
 */
public class WXHttp {

    /**
     * Base address for the token and refresh endpoints. The user-info URL in the constructor is
     * written out in full instead.
     */
    public static final String WEICHAT_OAUTH_HOST="https://api.weixin.qq.com/sns/oauth2/";

    public static final String KEY_APPID="appid";
    public static final String KEY_SECRET="secret";
    public static final String KEY_CODE="code";
    public static final String KEY_GRANTTYPE="grant_type";
    public static final String KEY_REFRESH_TOKEN="refresh_token";

    /**
     * Field names read from the JSON bodies by parseTokenResult and parseUserInfo.
     */
    public static final String KEY_UNION_ID="unionid";
    public static final String KEY_OPEN_ID="openid";
    public static final String KEY_NICK_NAME="nickname";
    public static final String KEY_SEX="sex";
    public static final String KEY_PROVINCE="province";
    public static final String KEY_CITY="city";
    public static final String KEY_COUNTRY="country";
    public static final String KEY_HEADER_URL="headimgurl";
    public static final String KEY_PRIVILEGE="privilege";

    public static final String KEY_ACCESS_TOKEN="access_token";
    public static final String KEY_EXPIRES_IN="expires_in";
    public static final String KEY_SCOPE="scope";

    public static final String AUTHORIZATION_CODE="authorization_code";


    /**
     * These action strings select the URL in the constructor and also the parser and callback in
     * onPostExecute, so a new action needs a case in both switches.
     */
    public static final String ACTION_GET_ACCESS_TOKEN_BY_CODE ="CODE";
    public static final String ACTION_REFRESH_ACCESS_TOKEN="REFRESH_TOKEN";
    public static final String ACTION_GET_USERINFO="ACCESS_TOKEN";

    public static class WXHttpGetMethod extends AsyncTask<Void,Void,String>{

        /**
         * 该字段用于获取信息的方式，定义在WXHttp中
         */
        private String mAction;

        /**
         * 回调接口，用于返回结果
         */
        private Callback mCallback;

        /**
         * 请求url
         */
        private String mUrlStr="";

        /**
         * The varargs carry the action's inputs: the code for ACTION_GET_ACCESS_TOKEN_BY_CODE, the
         * refresh token for ACTION_REFRESH_ACCESS_TOKEN, and the access token then the openid for
         * ACTION_GET_USERINFO. Too few values throw ArrayIndexOutOfBoundsException, and the values
         * are appended without URL encoding.
         */
        public WXHttpGetMethod(String action,Callback callback,String ... str){
            mAction=action;
            mCallback=callback;

            // A null action throws NullPointerException in this switch. An unknown action leaves
            // mUrlStr empty, so no request is sent.
            switch(mAction){
                case ACTION_GET_ACCESS_TOKEN_BY_CODE:
                    mUrlStr=WEICHAT_OAUTH_HOST+
                            "access_token?appid="+"YOUR_WECHAT_APP_ID"+"&secret="+
                            "YOUR_WECHAT_APP_SECRET"+"&code="+str[0]+"&grant_type="+
                            AUTHORIZATION_CODE;
                    break;
                case ACTION_REFRESH_ACCESS_TOKEN:
                    mUrlStr=WEICHAT_OAUTH_HOST+
                            "refresh_token?appid="+"YOUR_WECHAT_APP_ID"+"&grant_type="+
                            KEY_REFRESH_TOKEN+"&refresh_token="+str[0];
                    break;
                case ACTION_GET_USERINFO:
                    mUrlStr="https://api.weixin.qq.com/sns/userinfo?access_token="
                            +str[0]+"&openid="+str[1];
                    break;
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            String result="";
            // An empty URL skips the network and returns "".
            if(!mUrlStr.equals("")){
                try{
                    URL mUrl=new URL(mUrlStr);
                    HttpURLConnection http=(HttpURLConnection)mUrl.openConnection();
                    try{
                    // Connecting and reading each time out after 5000 ms. A timeout surfaces as an
                    // IOException, which the outer catch handles.
                    http.setConnectTimeout(5000);
                    http.setReadTimeout(5000);
                    http.setRequestMethod("GET");
                    // Only status 200 is read. Any other status falls through to return "".
                    if(http.getResponseCode()==200){
                        InputStream is=http.getInputStream();

                        //以下用于转换一下InputStream的东西为可以读的String
                        InputStreamReader isr=new InputStreamReader(is);
                        BufferedReader BR=new BufferedReader(isr);
                        try{
                        String s=null;
                        while((s=BR.readLine())!=null){
                            // Each line gets a trailing newline, so the lines "a" and "b" give
                            // "a\nb\n"; JSONObject ignores that whitespace.
                            result=result+s+"\n";
                        }
                        // The finally blocks still close the reader and disconnect before the body
                        // is returned.
                        return result;
                        }finally{
                            BR.close();
                        }
                    }
                    }finally{
                        http.disconnect();
                    }
                }catch (IOException ie){
                    // Errors are printed and the method returns "", which onPostExecute then
                    // reports as onFailed.
                    ie.printStackTrace();
                }
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // With no callback the result is dropped.
            if(mCallback!=null){
                try{
                    // An empty result fails to parse and throws JSONException. That is how network
                    // errors reach onFailed.
                    JSONObject resultJson=new JSONObject(result);
                    switch (mAction){
                        case ACTION_GET_ACCESS_TOKEN_BY_CODE:
                            ((GetTokenCallback)mCallback).onGetToken(parseTokenResult(resultJson));
                            break;
                        case ACTION_REFRESH_ACCESS_TOKEN:
                            ((RefreshTokenCallback)mCallback).onRefreshToken(parseTokenResult(resultJson));
                            break;
                        case ACTION_GET_USERINFO:
                            ((GetUserInfoCallback)mCallback).onGetUserInfo(parseUserInfo(resultJson));
                            break;
                    }
                }catch(JSONException je){
                    je.printStackTrace();
                    mCallback.onFailed();
                }
            }
        }
    }

    /**
     * 为最终解析信息的回调接口定义的父接口
     */
    interface Callback{
        /**
         * Called when the body is empty, is not JSON, or lacks a field that the parser requires.
         */
        void onFailed();
    }

    /**
     * 用code获取access token时的回调接口
     */
    interface GetTokenCallback extends Callback{
        void onGetToken(WxTokenResult wxTokenResult);
    }

    /**
     * 用refresh token刷新access token时的回调接口
     */
    interface RefreshTokenCallback extends Callback{
        void onRefreshToken(WxTokenResult wxTokenResult);
    }

    /**
     * 用access token获取userinfo时的回调接口
     */
    interface GetUserInfoCallback extends Callback{
        void onGetUserInfo(WxUserInfo wxUserInfo);
    }

    /**
     * 解析结果的JSONObject并放入WxTokenResult类返回
     * @param resultObject 结果的JSONObject
     * @return 信息类
     */
    private static WxTokenResult parseTokenResult(JSONObject resultObject) throws JSONException{
        // Every field is read with a throwing getter. A body missing any of the five keys raises
        // JSONException, and the callback gets onFailed instead of a partial result.
        WxTokenResult tokenResult=new WxTokenResult();
        tokenResult.access_token=resultObject.getString(KEY_ACCESS_TOKEN);
        // getInt also accepts a numeric string, and it throws if the value is not a number.
        tokenResult.expires_in= resultObject.getInt(KEY_EXPIRES_IN);
        tokenResult.refresh_token=resultObject.getString(KEY_REFRESH_TOKEN);
        tokenResult.openid=resultObject.getString(KEY_OPEN_ID);
        tokenResult.scope=resultObject.getString(KEY_SCOPE);
        return tokenResult;
    }

    /**
     * 解析用户信息的Json并放入WxUserInfo类等待回调
     * @param userJson 用户信息的JSONObject
     * @return 信息类
     */
    private static WxUserInfo parseUserInfo(JSONObject userJson) throws JSONException{
        // As in parseTokenResult, any missing key stops the parse. privilege is not read, and
        // getString turns a numeric sex value into its string form.
        WxUserInfo wxInfo=new WxUserInfo();
        wxInfo.openid=userJson.getString(KEY_OPEN_ID);
        wxInfo.nickname=userJson.getString(KEY_NICK_NAME);
        wxInfo.sex=userJson.getString(KEY_SEX);
        wxInfo.province=userJson.getString(KEY_PROVINCE);
        wxInfo.city=userJson.getString(KEY_CITY);
        wxInfo.country=userJson.getString(KEY_COUNTRY);
        wxInfo.headimgurl=userJson.getString(KEY_HEADER_URL);
        wxInfo.unionid=userJson.getString(KEY_UNION_ID);
        return wxInfo;
    }
}
