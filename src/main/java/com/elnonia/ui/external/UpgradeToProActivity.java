/*
 * Shows the upgrade screen, scales an info image to the screen width, and routes three buttons to
 * an app store listing, a web page or ApplyToProActivity. For the store, goToMarket collects the
 * package name of every activity that answers the app-market intent. showMartketDialog then opens
 * the listing directly when there are none, or otherwise lists each store by its label so the user
 * picks one. The chosen store's package is set on the view intent, so only that app handles it.
 */
package com.elnonia.ui.external;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.base.AttrAboutPhone;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.utils.BitmapUtils;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.core.view.CustomAlertDialogBuilder;
import com.elnonia.ui.uipublic.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

public class UpgradeToProActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_upgrade_topro);

        initToolBarAndSetSupportActionBar(getResources().getString(R.string.upgrade_to_pro), true);
        Button download = (Button) findViewById(R.id.btn_download);
        Button custom_service = (Button) findViewById(R.id.btn_custom);
        Button more = (Button) findViewById(R.id.btn_more);

        download.setOnClickListener(this);
        custom_service.setOnClickListener(this);
        more.setOnClickListener(this);

        // scale the info image to the screen width
        ImageView image = (ImageView) this.findViewById(R.id.image_pro);
        // Doubles keep the ratio from being truncated: a 1080-pixel screen and a 720-pixel bitmap
        // give scale 1.5, which enlarges the image to fill the width.
        double w = AttrAboutPhone.screenWidth;
        Bitmap imageB = BitmapFactory.decodeResource(getResources(), R.drawable.upgrade_pro_info);
        double bw = imageB.getWidth();
        double scale = w / bw;
        Bitmap bitmapToSet = BitmapUtils.zoom(imageB, (float) scale);
        image.setImageBitmap(bitmapToSet);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finishAnim();
                break;
            default:
                break;
        }
        // Home also falls through to the default handling after finishAnim.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_download:
                goToMarket();
                break;
            case R.id.btn_more:
                goToMore();
                break;
            case R.id.btn_custom:
                gotoCustomService();
                break;

            default:
                break;
        }
    }

    private void gotoCustomService() {
        Intent intent = new Intent(mActivity, ApplyToProActivity.class);
        startActivity(intent);
    }

    private void goToMore() {
        Intent intent = new Intent();
        intent.setClass(mActivity, WebViewActivity.class);
        intent.putExtra("url", "https://pro.teamapp.example");
        intent.putExtra("title", getResources().getString(R.string.know_elnonia_pro));
        startActivity(intent);

    }

    private void goToMarket() {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        // Matches the main entry of apps in the app-market category, so each match is an installed
        // store.
        intent.addCategory("android.intent.category.APP_MARKET");

        List<ResolveInfo> infos = getPackageManager().queryIntentActivities(intent, 0);
        int size = infos.size();
        final List<String> markets = new ArrayList<String>();

        // A package with several matching activities is added once per activity.
        for (int i = 0; i < size; i++) {
            ActivityInfo activityInfo = infos.get(i).activityInfo;
            String packageName = activityInfo.packageName;
            markets.add(packageName);
        }
        try {
            showMartketDialog(markets);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void showMartketDialog(List<String> markets) throws PackageManager.NameNotFoundException {
        // With no store found, the listing goes to whatever handles the view intent, and a toast
        // is shown if nothing does.
        if (markets.size() < 1) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.lesschat"));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ProjectUtil.showToast(mActivity, R.string.nomarket, Toast.LENGTH_SHORT);
            }

            return;
        }

        CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(mActivity, R.style.theDialog);
        builder.setTitle(getResources().getString(R.string.select_market));
        final PackageManager pm = getPackageManager();
        LayoutInflater factory = LayoutInflater.from(mActivity);
        LinearLayout layout = new LinearLayout(mActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        for (final String m : markets) {
            // Throws NameNotFoundException if a package cannot be found, which ends the method
            // before the dialog is shown.
            CharSequence name = pm.getApplicationLabel(pm.getApplicationInfo(m, PackageManager.GET_META_DATA));
            View dialog_view = factory.inflate(R.layout.dialog_project_longclick, layout, false);
            TextView textView = (TextView) dialog_view.findViewById(R.id.tv_content);
            textView.setText(name);
            dialog_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse("market://details?id=com.lesschat");
                    intent.setData(uri);
                    // Restricts the view intent to the tapped store; each row's listener captures
                    // its own m.
                    intent.setPackage(m);
                    startActivity(intent);
                }
            });
            layout.addView(dialog_view);
        }
        builder.setView(layout);
        builder.setCancelable(true);
        // Cancelable, so dismissing the dialog opens no store.
        builder.show();
    }
}
