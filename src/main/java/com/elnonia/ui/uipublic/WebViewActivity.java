/*
 * Hosts a WebView. onCreate sets it up and then hands the "url" extra to loadUrl, the step
 * subclasses override to change how the page is requested. With a non-empty "title" extra that
 * title stays; otherwise each title the page reports replaces the toolbar title. A progress bar
 * follows loading and hides at 100. The back key walks the page history before it closes the
 * screen. onDestroy destroys the WebView.
 */
package com.elnonia.ui.uipublic;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;

/**
 * Shows a web page inside the app. Extras: "url" (required) and "title"; with an empty or missing
 * title the toolbar shows the page's own title.
 */
public class WebViewActivity extends BaseActivity {

    protected WebView mWebView;
    private ProgressBar mProgress;
    private boolean mFixedTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        String title = getIntent().getStringExtra("title");
        // The flag is read later by onReceivedTitle, so a given title is never overwritten by the
        // page.
        mFixedTitle = !TextUtils.isEmpty(title);
        initToolBarAndSetSupportActionBar(mFixedTitle ? title : "", true);

        mProgress = (ProgressBar) findViewById(R.id.progress);
        mWebView = (WebView) findViewById(R.id.webview);
        WebSettings settings = mWebView.getSettings();
        // JavaScript and DOM storage are on so scripted pages work. A wide viewport with overview
        // mode fits the page to the screen width.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Pinch zoom works while the on-screen zoom buttons stay hidden.
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // Links open in this view rather than in a browser.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the link itself.
                return false;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgress.setProgress(newProgress);
                // The bar shows below 100 and is gone at 100, so 35 shows it and 100 hides it.
                mProgress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The toolbar may be missing, so the title is set only when it exists.
                if (!mFixedTitle && getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(title);
                }
            }
        });
        loadUrl(getIntent().getStringExtra("url"));
    }

    /**
     * Loads the page; PreviewActivity adds the API's request headers here.
     */
    protected void loadUrl(String url) {
        // A null or empty url loads nothing, and the page stays blank.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finishAnim();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the page history first; the screen closes when there is none.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy so its resources go with the screen.
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }
}
