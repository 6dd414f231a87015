/*
 * Wraps the user account HTTP calls behind one lazily created shared instance: sign in, sign up,
 * name and email availability checks, profile edit, avatar upload, avatar update and password
 * reset. Calls that return a body build an anonymous HttpExecutor for one verb, which supplies the
 * path through getSegment and the parsing through parseResponse, then run it with the request
 * parameters as name-value pairs. Calls that return no body go through onlyCodeExecute, inherited
 * from HbServiceBase, with a verb, a segment and the pairs. Each method hands back the
 * HbExecuteResult it gets from the executor.
 */
package com.elnonia.data.graph;

import com.elnonia.core.base.Constants;
import com.elnonia.core.base.HbServiceBase;
import com.elnonia.core.base.UserCache;
import com.elnonia.core.utils.Logger;
import com.elnonia.data.entity.FileUpload;
import com.elnonia.data.executor.CustomMultipartEntity;
import com.elnonia.data.executor.HbExecuteResult;
import com.elnonia.data.executor.HttpExecutor;

import java.io.File;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class UserDataContext extends HbServiceBase {
    private static final String segment_for_user_signin = "/api/user/signin";
    private static final String segment_for_user_signup = "/api/user/signup";
    private static final String segment_for_check_name = "/api/user/name/check";
    private static final String segment_for_check_email = "/api/user/email/check";
    private static final String segment_for_edit_info = "/api/user";
    private static final String segment_for_forget_pw = "/api/user/password/forgot";
    private static final String segment_for_upload_comp = "/api/user/avatar";
    /**
     * Unlike the other segments, this one starts from Constants.URL_BOX and is a format string;
     * upload_avatar fills the %s with "avatar", giving URL_BOX + "/?pid=avatar".
     */
    private static final String segment_for_upload = Constants.URL_BOX + "/?pid=%s";

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a partly constructed instance.
     */
    private volatile static UserDataContext _instance;

    /**
     * The outer null check skips the lock once the instance exists; the inner check, made while
     * holding the class lock, stops two threads that both saw null from each creating an instance.
     */
    public static UserDataContext getInstance() {
        if (_instance == null) {
            synchronized (UserDataContext.class) {
                if (_instance == null)
                    _instance = new UserDataContext();
            }
        }
        return _instance;
    }

    /**
     * The raw response is logged through Logger.http_response before DataContextCodec.getUser
     * turns it into a UserCache; the request carries only the name and password pairs.
     */
    public HbExecuteResult<UserCache> signin(final String name, final String password) {

        HttpExecutor<UserCache> executor = new HttpExecutor<UserCache>("POST") {
            @Override
            protected UserCache parseResponse(String result) throws JSONException {
                Logger.http_response("登录信息", result);
                return DataContextCodec.getUser(result);
            }

            @Override
            protected String getSegment() {
                return segment_for_user_signin;
            }
        };
        return executor.execute(new BasicNameValuePair("name", name),
                new BasicNameValuePair("password", password));
    }

    /**
     * Sends four user fields plus utm_source fixed to "android", and parses with getUser_signUp
     * rather than the getUser parser that signin uses.
     */
    public HbExecuteResult<UserCache> signup(final String name, final String email, final String display_name, final String password) {

        HttpExecutor<UserCache> executor = new HttpExecutor<UserCache>("POST") {
            @Override
            protected UserCache parseResponse(String result) throws JSONException {
                return DataContextCodec.getUser_signUp(result);
            }

            @Override
            protected String getSegment() {
                return segment_for_user_signup;
            }
        };
        return executor.execute(new BasicNameValuePair("name", name),
                new BasicNameValuePair("password", password)
                , new BasicNameValuePair("display_name", display_name)
                , new BasicNameValuePair("email", email)
                , new BasicNameValuePair("utm_source", "android"));
    }

    public HbExecuteResult<Boolean> checkname(final String name) {

        // A GET with the single name pair; checkUniqu turns the response into the Boolean, and
        // checkemail uses the same parser.
        HttpExecutor<Boolean> executor = new HttpExecutor<Boolean>("GET") {
            @Override
            protected Boolean parseResponse(String result) throws JSONException {
                return DataContextCodec.checkUniqu(result);
            }

            @Override
            protected String getSegment() {
                return segment_for_check_name;
            }
        };
        return executor.execute(new BasicNameValuePair("name", name));
    }

    public HbExecuteResult<Boolean> checkemail(final String email) {

        HttpExecutor<Boolean> executor = new HttpExecutor<Boolean>("GET") {
            @Override
            protected Boolean parseResponse(String result) throws JSONException {
                return DataContextCodec.checkUniqu(result);
            }

            @Override
            protected String getSegment() {
                return segment_for_check_email;
            }
        };
        return executor.execute(new BasicNameValuePair("email", email));
    }

    /**
     * The initials pair is always sent as an empty string; the Void result carries no parsed body,
     * so callers learn only the outcome of the PUT.
     */
    public HbExecuteResult<Void> edit_info(String name, String desc) {
        return onlyCodeExecute("PUT", segment_for_edit_info,
                new BasicNameValuePair("display_name", name),
                new BasicNameValuePair("desc", desc),
                new BasicNameValuePair("initials", ""));
    }

    /**
     * Unlike the other calls, this runs upload_avater with the file instead of execute and passes
     * the listener along for progress; FileUpload.parse reads the response.
     */
    public HbExecuteResult<FileUpload> upload_avatar(final CustomMultipartEntity.ProgressListener listener, final File file) {
        HttpExecutor<FileUpload> executor = new HttpExecutor<FileUpload>("POST") {
            @Override
            protected FileUpload parseResponse(String result) throws JSONException {
                return FileUpload.parse(result);
            }

            @Override
            protected String getSegment() {
                return String.format(segment_for_upload, "avatar");
            }
        };
        return executor.upload_avater(listener, file);
    }

    /**
     * A PUT of the avatar string alone to the user avatar segment, with no parsed body.
     */
    public HbExecuteResult<Void> upload_comp(String avatar) {
        return onlyCodeExecute("PUT", segment_for_upload_comp,
                new BasicNameValuePair("avatar", avatar));
    }

    /**
     * A POST with only the email pair, returning no parsed body.
     */
    public HbExecuteResult<Void> forget_pw(String email) {
        return onlyCodeExecute("POST", segment_for_forget_pw,
                new BasicNameValuePair("email", email));
    }


}
