/*
 * Support page: opens the feedback screen or an in-app help page, copies a support number to the
 * clipboard, opens the dialer with a phone number filled in, and opens mail compose for support or
 * business email. Each row is a view on the page that sends its taps to onClick, which sends out
 * the intent for that row.
 */
package com.elnonia.ui.external;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.ui.uipublic.WebViewActivity;

public class SupportAndFeedbackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_feedback);
        initToolBarAndSetSupportActionBar(R.string.setting_support_feedback,true);
        ((TextView)findViewById(R.id.layout_support).findViewById(R.id.tv_classify)).setText(R.string.settings_support);


        // All six rows go to the single onClick switch below.
        findViewById(R.id.layout_feedback).setOnClickListener(this);
        findViewById(R.id.layout_help).setOnClickListener(this);
        findViewById(R.id.layout_support_qq).setOnClickListener(this);
        findViewById(R.id.layout_support_phone).setOnClickListener(this);
        findViewById(R.id.layout_support_email).setOnClickListener(this);
        findViewById(R.id.layout_support_commerce).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //反馈
            case R.id.layout_feedback:
                Intent intent=new Intent(SupportAndFeedbackActivity.this, FeedbackActivity.class);
                startActivityAnim2(intent);
                break;
            //帮助
            case R.id.layout_help:
                Intent intent_help=new Intent(SupportAndFeedbackActivity.this,WebViewActivity.class);
                // The help address and the app name are passed as the url and title extras of the
                // web view screen.
                intent_help.putExtra("url","https://support.example/help");
                intent_help.putExtra("title",getString(R.string.app_name));
                startActivityAnim2(intent_help);
                break;

            //技术支持
            case R.id.layout_support_qq:
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies a fixed number as plain text, and the long toast shows the user the
                // copied value.
                ClipData clip = ClipData.newPlainText("support qq", "10000000");
                cmb.setPrimaryClip(clip);
                Toast.makeText(this,"已复制:10000000",Toast.LENGTH_LONG).show();
                break;
            case R.id.layout_support_phone:
                String phone="4000000000";
                // ACTION_DIAL only opens the dialer with the number filled in. No call is placed
                // until the user confirms, so no call permission is needed.
                Intent intent_phone=new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));
                startActivity(intent_phone);
                break;
            case R.id.layout_support_email:
                // ACTION_SENDTO with a mailto URI limits the targets to email apps, and the
                // chooser asks the user which one to use each time. The address comes from a
                // string resource.
                startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", getString(R.string.service_support_email), null)), "Send email..."));
                break;
            case R.id.layout_support_commerce:
                // Same flow as the support row, using the business address resource.
                startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", getString(R.string.business_support_email), null)), "Send email..."));
                break;
                default:
                    break;
        }
    }
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finishAnim();
                break;
        }
        // Passes the item on to super after handling home.
        return super.onOptionsItemSelected(item);
    }

}
