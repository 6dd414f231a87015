package com.elnonia.ui.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.R;
import com.elnonia.ui.external.UserInfoActivity;
import com.elnonia.ui.main.MainActivity;
import com.solrevia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MyPageTest {
    @Before
    public void setUp() {
        AppState.reset();
    }

    @Test
    public void myPageOpensMyInfoWhereANewNameAndDescriptionReachTheServerAndTheCache() {
        Store.UserRecord erin = Store.get().addUser("erin", "secret1", "44", "7700900555");

        MainActivity main = AppState.signInFromLauncher("erin", "secret1");
        main.onClickSubMenu(R.id.actionbar_me);
        AppRunner.waitFor(300);
        View me = null;
        for (Fragment fragment : main.getFragmentManager().getFragments()) {
            if (fragment instanceof UserFragment) {
                me = fragment.getView();
            }
        }
        me.findViewById(R.id.ll_header).performClick();
        UserInfoActivity info = AppRunner.until(UserInfoActivity.class, 2000);

        info.findViewById(R.id.layout_name).performClick();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.et_title)).setText("Erin Green");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(1500);
        assertEquals("Erin Green", erin.displayName);
        assertEquals("Erin Green", ((TextView) info.findViewById(R.id.tv_name)).getText().toString());

        info.findViewById(R.id.layout_desc).performClick();
        edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.et_title)).setText("Grows beans");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(1500);
        assertEquals("Grows beans", erin.description);
        assertEquals("Erin Green", erin.displayName);
        assertEquals("Grows beans", ((TextView) info.findViewById(R.id.tv_dec)).getText().toString());
    }
}
