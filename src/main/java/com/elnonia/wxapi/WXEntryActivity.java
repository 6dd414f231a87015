/*
 * Receives WeChat's answer to an authorization request and finishes the sign-in or account binding
 * that the request was started for. WeChatUtils.sendWeixinRequest stores the request type, a
 * nickname and a random state in this class's static fields, then asks WeChat for authorization.
 * WeChat starts this activity, onCreate hands the launching intent to the SDK, and the SDK calls
 * onResp. onResp accepts the answer only if its state equals the stored one, exchanges the code
 * through Director, and sends the profile to bind or signIn according to the stored type. Failures
 * and successes both close the activity with finish, most of them after a toast.
 */
package com.elnonia.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.elnonia.R;
import com.elnonia.core.base.BaseDialogActivity;
import com.elnonia.core.base.HbSessionContext;
import com.elnonia.core.push.PushReceiver;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.ui.main.MainActivity;
import com.solrevia.core.api.WebApiResponse;
import com.solrevia.core.api.WebApiSignInResponse;
import com.solrevia.core.api.WebApiWeChatUserProfileResponse;
import com.solrevia.core.director.Director;
import com.solrevia.core.user.User;
import com.solrevia.core.wechat.WeChatManager;

public class WXEntryActivity extends BaseDialogActivity implements IWXAPIEventHandler {

    /**
     * SDK handle created in onCreate; onResp is only reached because this handle dispatched the
     * launching intent.
     */
    private IWXAPI iwxapi;

    /**
     * Static so that values set by WeChatUtils before WeChat opens are still there when this
     * activity is created. It starts empty and only setNickName replaces it, so a sign-in request
     * leaves the previous bind's nickname in place.
     */
    private static String sNickName="";

    /**
     * Holds REQUEST_TYPE_BIND or REQUEST_TYPE_SIGN_IN. The profile callback in onResp switches on
     * it, and any other value selects neither bind nor signIn.
     */
    private static int sType;

    /**
     * One-shot expected state. It is set for each request and cleared by onResp on the first
     * answer, so a later answer carrying the same state is rejected.
     */
    private static String sState;

    /**
     * These package-private setters are called by WeChatUtils.sendWeixinRequest before sendReq, so
     * the values are in place when the answer arrives.
     */
    static void setType(int type){
        sType=type;
    }

    static void setState(String state){
        sState=state;
    }

    static void setNickName(String nickName){
        sNickName=nickName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);

        // The third argument, false, turns off the SDK's app signature check for this handle.
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",false);
        // handleIntent parses the launching intent and calls onReq or onResp on this activity.
        iwxapi.handleIntent(getIntent(),this);

    }


    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        if(baseResp instanceof SendAuth.Resp){
            SendAuth.Resp resp=(SendAuth.Resp)baseResp;

            // The stored state is read and cleared before the comparison, so it is used up whether
            // or not it matches. A null stored state, meaning no request is pending or the state
            // was already used, rejects every answer.
            String expectedState=sState;
            sState=null;
            if(expectedState==null||!expectedState.equals(resp.state)){
                finish();
                return;
            }

            // Cancel and denial close the activity quietly. Only ERR_OK goes on, and any other
            // code shows the failure toast.
            switch(baseResp.errCode){
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    // Exchanges the one-time authorization code through Director, which reports
                    // either the user's profile to onSuccess or an error to onFailure.
                    Director.getInstance().wechatAuthorizeAvaliableAccessToken(resp.code, new WebApiWeChatUserProfileResponse() {
                        @Override
                        public void onSuccess(String open_id, String header, String nick_name, String union_id) {
                            // bind sends sNickName, the value stored with the request, not the
                            // nick_name returned in the profile. signIn sends the profile's own
                            // header and nick_name.
                            switch(sType){
                                case WeChatUtils.REQUEST_TYPE_BIND:
                                    bind(union_id,open_id,sNickName);
                                    break;
                                case WeChatUtils.REQUEST_TYPE_SIGN_IN:
                                    signIn(union_id,header,nick_name,open_id);
                                    break;
                            }
                        }

                        @Override
                        public boolean onFailure(String errorMsg) {
                            // The toast and finish are posted to the UI thread, whichever thread
                            // the callback arrives on.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ProjectUtil.showToast(mActivity, R.string.wechat_auth_failed, 0);
                                    finish();
                                }
                            });
                            return super.onFailure(errorMsg);
                        }
                    });
                    break;
                default:
                    ProjectUtil.showToast(mActivity, R.string.wechat_auth_failed, 0);
                    finish();
                    break;
            }
        }
        else{
            finish();
        }
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Links the WeChat account identified by union_id and open_id, with the given nickname. A
     * success or failure toast is shown, then the activity closes.
     */
    private void bind(String union_id, String open_id, String nick_name){
        WeChatManager.getInstance().bindWechatNickName(union_id, open_id,nick_name ,new WebApiResponse() {
            @Override
            public void onSuccess() {
                // A Handler on the main looper does the same job as runOnUiThread in onFailure:
                // the toast and finish run on the main thread.
                Handler mHandler = new Handler(WXEntryActivity.this.getMainLooper());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ProjectUtil.showToast(mActivity, R.string.bind_wechat_success, 0);
                        finish();
                    }
                });
            }

            @Override
            public boolean onFailure(String errorMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProjectUtil.showToast(mActivity,R.string.bind_wechat_failed, 0);
                        finish();
                    }
                });
                return super.onFailure(errorMsg);
            }
        });
    }

    /**
     * Signs in with the WeChat identity. On success it sets up the session and opens MainActivity;
     * on failure it shows a message chosen by the error code and closes.
     */
    private void signIn(String union_id, String header, String nick_name, String open_id){
        Director.getInstance().signInWithWeChat(union_id, header, nick_name, open_id,new WebApiSignInResponse() {
            @Override
            public void onSuccess(Object object, String token, String secret) {
                // The push registration ID is skipped only when JPush returns an empty string.
                if (!"".equals(JPushInterface.getRegistrationID(mActivity))) {
                    PushReceiver pushReceiver = new PushReceiver();
                    pushReceiver.new Http_PostId().execute(JPushInterface.getRegistrationID(mActivity));

                }
                // The object is cast to User, so the sign-in response must deliver a User here.
                User user = (User) object;
                HbSessionContext.getInstance().siginInitSystemUser(user, token, secret);
                // Broadcasts the finish_activity action for any receiver registered for it.
                Intent intent1 = new Intent("finish_activity");
                sendBroadcast(intent1);
                Intent intent = new Intent(mActivity, MainActivity.class);

                // Extras from the intent that launched this activity are passed on to MainActivity
                // when there are any.
                if (getIntent().getExtras() != null) {
                    intent.putExtras(getIntent().getExtras());
                }
                startActivity(intent);
                overridePendingTransition(R.anim.activity_enter_right,
                        R.anim.activity_exit_left);
                finish();
            }

            @Override
            public boolean onFailure(String errorMsg, final int errorcode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Codes 2002, 2004 and 2014 share one message. Codes that are not listed
                        // show no toast, but the activity still finishes.
                        switch (errorcode) {
                            case 1:
                                ProjectUtil.showToast(mActivity, R.string.error_login, 0);
                                break;
                            case 2001:
                                ProjectUtil.showToast(mActivity, R.string.user_is_not_exist, 0);
                                break;
                            case 2002:
                                ProjectUtil.showToast(mActivity, R.string.error_nameorpw, 0);
                                break;
                            case 2004:
                                ProjectUtil.showToast(mActivity, R.string.error_nameorpw, 0);
                                break;
                            case 2014:
                                ProjectUtil.showToast(mActivity, R.string.error_nameorpw, 0);
                                break;
                        }
                        finish();
                    }
                });
                return super.onFailure(errorMsg, errorcode);
            }
        });
    }
}
