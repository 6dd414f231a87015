/*
 * Screen that lets the user pick one of six color themes. onCreate binds six swatch views to their
 * drawables and marks the one whose 1-based index is stored in preferences. A click marks only the
 * clicked swatch, asks SkinManager to apply that index and writes the index back to preferences.
 * onSkinUpdate repaints the preview image with the theme's dark color, and every click raises the
 * static MainActivity.isUpdateTheme flag.
 */
package com.elnonia.ui.skin;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.base.WtSharedPreferences;
import com.elnonia.core.manager.SkinManager;
import com.elnonia.ui.main.MainActivity;

public class ChangeSkinActivity extends BaseActivity{

    /**
     * Swatches in display order: slot i holds the view for theme index i + 1, so theme 1 is
     * mThemes[0] and theme 6 is mThemes[5].
     */
    private ChangeSkinSelectView[] mThemes = new ChangeSkinSelectView[6];
    /**
     * Preview image whose background onSkinUpdate repaints with the chosen theme's dark color.
     */
    private ImageView mThemeShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_skin);
        mThemeShow = (ImageView) findViewById(R.id.img1);
        initToolBarAndSetSupportActionBar(R.string.settings_change_skin, true);

        // Each swatch gets its color drawable and this activity as its click listener, and onClick
        // tells the swatches apart by view id.
        mThemes[0] = (ChangeSkinSelectView) findViewById(R.id.btn1);
        mThemes[0].setBackGround(R.drawable.btn_bg_skin_color1);
        mThemes[0].setOnClickListener(this);
        mThemes[1] = (ChangeSkinSelectView) findViewById(R.id.btn2);
        mThemes[1].setBackGround(R.drawable.btn_bg_skin_color2);
        mThemes[1].setOnClickListener(this);
        mThemes[2] = (ChangeSkinSelectView) findViewById(R.id.btn3);
        mThemes[2].setBackGround(R.drawable.btn_bg_skin_color3);
        mThemes[2].setOnClickListener(this);
        mThemes[3] = (ChangeSkinSelectView) findViewById(R.id.btn4);
        mThemes[3].setBackGround(R.drawable.btn_bg_skin_color4);
        mThemes[3].setOnClickListener(this);
        mThemes[4] = (ChangeSkinSelectView) findViewById(R.id.btn5);
        mThemes[4].setBackGround(R.drawable.btn_bg_skin_color5);
        mThemes[4].setOnClickListener(this);
        mThemes[5] = (ChangeSkinSelectView) findViewById(R.id.btn6);
        mThemes[5].setBackGround(R.drawable.btn_bg_skin_color6);
        mThemes[5].setOnClickListener(this);

        // The stored index is 1-based and must lie in 1..6 for the lookup below; for example, a
        // stored 3 selects mThemes[2].
        int currentIndex = WtSharedPreferences.getThemeIndexPreference(mActivity);
        mThemes[currentIndex - 1].setSelected(true);
    }

    @Override
    public void onSkinUpdate(int themeIndex) {
        // After the base handling, the preview takes the dark color that SkinManager returns for
        // this activity and index.
        super.onSkinUpdate(themeIndex);
        mThemeShow.setBackgroundColor(SkinManager.getInstance().getThemeDarkColor(mActivity, themeIndex));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up button closes the screen through finishAnim, but the event is still
            // passed on, and the method returns whatever the superclass returns.
            case android.R.id.home:
                finishAnim();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // The flag is raised before the switch, so any click routed here sets it, even one from a
        // view whose id matches no case.
        MainActivity.isUpdateTheme = true;
        switch (v.getId()) {
            // Each case clears the other five swatches and selects its own, so only one check icon
            // shows. It then applies the theme through SkinManager before saving its 1-based index
            // (1 here) for the next launch.
            case R.id.btn1:
                mThemes[0].setSelected(true);
                mThemes[1].setSelected(false);
                mThemes[2].setSelected(false);
                mThemes[3].setSelected(false);
                mThemes[4].setSelected(false);
                mThemes[5].setSelected(false);
                SkinManager.getInstance().updateSkin(1);
                WtSharedPreferences.setThemeIndexPreference(this, 1);
                break;
            case R.id.btn2:
                mThemes[0].setSelected(false);
                mThemes[1].setSelected(true);
                mThemes[2].setSelected(false);
                mThemes[3].setSelected(false);
                mThemes[4].setSelected(false);
                mThemes[5].setSelected(false);
                SkinManager.getInstance().updateSkin(2);
                WtSharedPreferences.setThemeIndexPreference(this, 2);
                break;
            case R.id.btn3:
                mThemes[0].setSelected(false);
                mThemes[1].setSelected(false);
                mThemes[2].setSelected(true);
                mThemes[3].setSelected(false);
                mThemes[4].setSelected(false);
                mThemes[5].setSelected(false);
                SkinManager.getInstance().updateSkin(3);
                WtSharedPreferences.setThemeIndexPreference(this, 3);
                break;
            case R.id.btn4:
                mThemes[0].setSelected(false);
                mThemes[1].setSelected(false);
                mThemes[2].setSelected(false);
                mThemes[3].setSelected(true);
                mThemes[4].setSelected(false);
                mThemes[5].setSelected(false);
                SkinManager.getInstance().updateSkin(4);
                WtSharedPreferences.setThemeIndexPreference(this, 4);
                break;
            case R.id.btn5:
                mThemes[0].setSelected(false);
                mThemes[1].setSelected(false);
                mThemes[2].setSelected(false);
                mThemes[3].setSelected(false);
                mThemes[4].setSelected(true);
                mThemes[5].setSelected(false);
                SkinManager.getInstance().updateSkin(5);
                WtSharedPreferences.setThemeIndexPreference(this, 5);
                break;
            case R.id.btn6:
                mThemes[0].setSelected(false);
                mThemes[1].setSelected(false);
                mThemes[2].setSelected(false);
                mThemes[3].setSelected(false);
                mThemes[4].setSelected(false);
                mThemes[5].setSelected(true);
                SkinManager.getInstance().updateSkin(6);
                WtSharedPreferences.setThemeIndexPreference(this, 6);
                break;
        }
    }
}
