/*
 * Runs a support and feedback screen where each row opens a different contact channel. The
 * channels are the feedback activity, an email chooser addressed from string resources, the phone
 * dialer, or a copy of a support account number to the clipboard.
 */
package com.elnonia.ui.external.settings;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.ui.external.FeedbackActivity;

public class SupportAndFeedbackActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_feedback);
        initToolBarAndSetSupportActionBar(R.string.setting_support_feedback, true);

        // All five rows share the onClick below.
        findViewById(R.id.layout_feedback).setOnClickListener(this);
        findViewById(R.id.layout_support_qq).setOnClickListener(this);
        findViewById(R.id.layout_support_phone).setOnClickListener(this);
        findViewById(R.id.layout_support_email).setOnClickListener(this);
        findViewById(R.id.layout_support_commerce).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_feedback:
                startActivityAnim2(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.layout_support_commerce:
                // ACTION_SENDTO with a mailto URI limits the chooser to email apps. The commerce
                // and service rows differ only in the address resource.
                startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.business_support_email), null)), "Send email..."));
                break;
            case R.id.layout_support_email:
                startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.service_support_email), null)), "Send email..."));
                break;
            case R.id.layout_support_phone:
                String phone = "4000000000";
                // ACTION_DIAL opens the dialer with the number filled in and places no call
                // itself, so the user still has to press call.
                Intent intent2 = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));
                startActivity(intent2);
                break;
            case R.id.layout_support_qq:
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the account number as plain text and echoes it in a long toast so the
                // user sees what was copied.
                ClipData clip = ClipData.newPlainText("support qq", "100000000");
                cmb.setPrimaryClip(clip);
                Toast.makeText(this, "已复制:100000000", Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finishAnim();
                break;

            default:
                break;
        }
        // Unlike SettingsNotifyActivity, every item, including home, is still passed on to the
        // superclass.
        return super.onOptionsItemSelected(item);
    }

}
