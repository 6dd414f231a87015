/*
 * Shows the installed version name and a set of entries that check for updates, open an intro
 * video, or open web pages in the app's web view screen. Every entry goes through the one onClick
 * handler, which switches on the view id. One UpdateUtil instance is created in onCreate and
 * shared by the staff check, the release update and the beta update. The beta entry is made
 * visible only after the asynchronous staff check reports true.
 */
package com.elnonia.ui.external.settings;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.update.UpdateUtil;
import com.elnonia.core.utils.NetUtils;
import com.elnonia.core.view.TheProgressDialog;
import com.elnonia.ui.uipublic.WebViewActivity;

public class AboutActivity extends BaseActivity {

	/**
	 * Created in onCreate before checkBeta runs; onClick relies on it for both update entries.
	 */
	private UpdateUtil mUpdateUtil;
    private TheProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initToolBarAndSetSupportActionBar(R.string.aboutus, true);
        TextView txtv_version = (TextView) findViewById(R.id.tv_version);
        View check_new_version = findViewById(R.id.check_new_version);
        View check_new_beta_version = findViewById(R.id.check_new_beta_version);
        View quick_start = findViewById(R.id.quick_start);
        View layout_web = findViewById(R.id.layout_web);
        View layout_blog = findViewById(R.id.layout_blog);
        View layout_club = findViewById(R.id.layout_club);
        check_new_version.setOnClickListener(this);
        //检查更新
        check_new_beta_version.setOnClickListener(this);
        //检查内测更新
        quick_start.setOnClickListener(this);
        //快速入门
        layout_web.setOnClickListener(this);
        //官网
        layout_blog.setOnClickListener(this);
        layout_club.setOnClickListener(this);
        //俱乐部

        mUpdateUtil = new UpdateUtil(this);
        // Must come after the UpdateUtil is created, since checkBeta uses mUpdateUtil at once.
        checkBeta();
        PackageInfo packageInfo;
        try {
            // Reads the version name for a fixed package name rather than getPackageName(). If the
            // lookup fails, the exception is only printed and the version label keeps its layout
            // text.
            packageInfo = getPackageManager().getPackageInfo("com.elnonia", PackageManager.GET_CONFIGURATIONS);
            String version_str = packageInfo.versionName;
            txtv_version.setText(version_str);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks UpdateUtil whether the current user is staff. The callback may arrive off the main
     * thread, so the view changes are posted with runOnUiThread; when the result is false nothing
     * changes.
     */
    private void checkBeta() {
        mUpdateUtil.checkElnoniaStaffIdentity(new UpdateUtil.CheckStaffIdentityCallback() {
            @Override
            public void onFinish(boolean isStaff) {
                if (isStaff) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TextView checkbeta = (TextView) findViewById(R.id.check_new_beta_version);
                            ImageView lineBeta = (ImageView) findViewById(R.id.beta_line);
                            checkbeta.setOnClickListener(AboutActivity.this);
                            checkbeta.setVisibility(View.VISIBLE);
                            lineBeta.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });
    }

	@Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	 switch (item.getItemId()) {
		  case android.R.id.home:
			   finishAnim();
			   break;
	 }
	 // Returns true for every item, including ones not handled here, so no menu item reaches the
	 // superclass handler.
	 return true;
	}

    /**
     * Lazily creates one progress dialog on the first call and returns that same instance
     * afterwards.
     */
    public TheProgressDialog getProgress() {
        if (progress == null) {
            progress = new TheProgressDialog(mActivity);
        }
        return progress;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_new_version:
                // Both update checks run only when NetUtils reports that network data can be
                // fetched; otherwise the click does nothing here.
                if (NetUtils.canGetNetData(getParent(), true, false)) {
                    mUpdateUtil.update(true);
                }
                break;
            case R.id.check_new_beta_version:
                if (NetUtils.canGetNetData(getParent(), true, false)) {
                    mUpdateUtil.updateBeta(true);
                }
                break;
            case R.id.quick_start:
                // Hands the video address to whichever app handles ACTION_VIEW for it, which
                // leaves this app.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.parse("https://cdn.example/teamwork-intro.mp4");
                intent.setData(uri);
                startActivity(intent);
                break;
            case R.id.layout_web:
                // The three web entries differ only in their url extra; each opens WebViewActivity
                // with the app name as its title.
                startActivityAnim2(new Intent(this,WebViewActivity.class)
                        .putExtra("url","https://my.app.example")
                        .putExtra("title",getString(R.string.app_name)));
                break;
            case R.id.layout_blog:
                startActivityAnim2(new Intent(this,WebViewActivity.class)
                        .putExtra("url","https://www.app.example/blog")
                        .putExtra("title",getString(R.string.app_name)));

                break;
            case R.id.layout_club:
                startActivityAnim2(new Intent(this,WebViewActivity.class)
                        .putExtra("url","https://www.app.example/club")
                        .putExtra("title",getString(R.string.app_name)));
                break;
        }
    }

}
