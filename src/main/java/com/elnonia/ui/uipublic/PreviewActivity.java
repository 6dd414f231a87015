package com.elnonia.ui.uipublic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsAgent;
import com.elnonia.core.analytics.EventNames;
import com.elnonia.core.http.WebApiUtils;

import org.apache.http.NameValuePair;

import java.util.HashMap;
import java.util.Map;

/**
 * Online preview of a file ("url" extra, usually Constants.url_preview with the file id). The page
 * is asked for with the same signed headers as the other API requests.
 */
public class PreviewActivity extends WebViewActivity {

    public static void gotoPreview(Activity activity, String url) {
        activity.startActivity(new Intent(activity, PreviewActivity.class).putExtra("url", url));
        activity.overridePendingTransition(R.anim.activity_enter_right, R.anim.activity_exit_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsAgent.onLogEvent(EventNames.preview);
    }

    @Override
    protected void loadUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Map<String, String> headers = new HashMap<String, String>();
        for (NameValuePair pair : WebApiUtils.buildParameters("GET")) {
            headers.put(pair.getName(), pair.getValue());
        }
        mWebView.loadUrl(url, headers);
    }
}
