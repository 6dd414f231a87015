/*
 * Builds the parameter list that API calls carry: the session token when signed in, then app key,
 * client version, device id, store source, timestamp and protocol version, followed by a signature
 * over all of them. The signature hashes the method name, every earlier name=value pair in list
 * order, the app secret and, for a signed-in user, the access secret.
 */
package com.elnonia.core.http;

import com.elnonia.core.base.HbApplication;
import com.elnonia.core.base.HbSessionContext;
import com.elnonia.core.base.WtSharedPreferences;
import com.elnonia.core.utils.Hashing;
import com.elnonia.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WebApiUtils {

    private static final String app_key = "app_key";

    private static final String client_version = "client_version";

    private static final String device_id = "device_id";

    private static final String store_from = "store_from";

    private static final String timestamp = "timestamp";

    private static final String version = "version";

    private static final String access_token = "access_token";

    private static final String signature = "signature";

    /**
     * The signature covers the pairs in exactly the order they are added here, so reordering them
     * changes it. The signature pair is added last and is not itself signed, and any pairs a
     * caller appends later are not signed either.
     */
    public static List<NameValuePair> buildParameters(String method) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if (HbSessionContext.getInstance().isSignedin()) {
            params.add(new BasicNameValuePair(access_token, HbSessionContext.getInstance().userCache.access_token));
        }
        params.add(new BasicNameValuePair(app_key, "YOUR_APP_KEY"));
        params.add(new BasicNameValuePair(client_version, HbApplication.getClientVersionName()));
        params.add(new BasicNameValuePair(device_id, WtSharedPreferences.getIMEI()));
        params.add(new BasicNameValuePair(store_from, "1"));
        params.add(new BasicNameValuePair(timestamp, generateTimestamp()));
        params.add(new BasicNameValuePair(version, "2"));
        params.add(new BasicNameValuePair(signature, computeSignature(method, params)));
        return params;
    }

    /**
     * For example, method m with pairs (a,1),(b,2) signs "m&a=1&b=2&" followed by the app secret,
     * then "&" and the access secret when signed in.
     */
    private static String computeSignature(String method, List<NameValuePair> params) {
        String result = method + "&";
        for (NameValuePair param : params) {
            result += param.getName();
            result += "=";
            result += param.getValue();
            result += "&";
        }
        result += "YOUR_APP_SECRET";
        if (HbSessionContext.getInstance().isSignedin()) {
            result += "&";
            result += HbSessionContext.getInstance().userCache.access_secret;
        }

        // the signature is 8 selected hex digits of the MD5 hash
        char[] chs = StringUtils.encodeHex(Hashing.MD5.hash(result));
        char[] data = { chs[1], chs[11], chs[5], chs[6], chs[23], chs[19], chs[17], chs[9] };
        return String.valueOf(data);
    }

    /**
     * Whole seconds since the Unix epoch; integer division drops the milliseconds, so 5,999 ms
     * gives "5".
     */
    private static String generateTimestamp() {
        Long tsLong = System.currentTimeMillis() / 1000;
        return tsLong.toString();
    }
}
