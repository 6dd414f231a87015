/*
 * Walks one WeChat journey across the sign-in, settings and account screens. It covers a cancelled
 * WeChat sign-in, a first WeChat sign-in that creates a user, sharing the app to two WeChat
 * scenes, and binding WeChat to an existing password account. Before each step, setAnswer sets the
 * response that WeChat returns and signInAs picks the WeChat account it reports. Results are
 * checked in HbSessionContext, in the Store's user and WeChat records, and in the requests WeChat
 * received.
 */
package com.elnonia.wxapi;

import android.appwidget.AppWidgetManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.R;
import com.elnonia.core.base.HbSessionContext;
import com.elnonia.ui.external.ExternalActivity;
import com.elnonia.ui.external.SigninActivity;
import com.elnonia.ui.external.settings.AccountManagementActivity;
import com.elnonia.ui.external.settings.SettingsActivity;
import com.elnonia.ui.main.MainActivity;
import com.elnonia.ui.widget.WTWidgetReceiver;
import com.solrevia.standin.Store;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WeChatStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest {

    @Before
    public void setUp() {
        AppState.reset();
        // Each run starts from an OK answer; the test switches to cancel and back explicitly.
        WeChatStandIn.setAnswer(BaseResp.ErrCode.ERR_OK);
        // noah is a password user who later binds a WeChat account to his existing account.
        Store.get().addUser("noah", "secret1", "44", "7700900777");
        // sign-out refreshes the home-screen widget 5 (see SignOutTest)
        shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
                .createWidgets(WTWidgetReceiver.class, R.layout.widget, 5);
    }

    @Test
    public void signInWithWeChatBindItAndShareTheApp() {
        // cancelled at WeChat: still signed out, on the sign-in screen
        AppRunner.startFromLauncher();
        AppRunner.until(ExternalActivity.class, 6000).findViewById(R.id.btn_login).performClick();
        SigninActivity signin = AppRunner.until(SigninActivity.class, 2000);
        WeChatStandIn.setAnswer(BaseResp.ErrCode.ERR_USER_CANCEL);
        signin.findViewById(R.id.tv_weixin_sign_in).performClick();
        WXEntryActivity cancelled = AppRunner.until(WXEntryActivity.class, 2000);
        AppRunner.waitFor(300);
        // The WeChat entry screen finishes itself after handling a cancelled answer, and nobody is
        // signed in.
        assertTrue(cancelled.isFinishing());
        assertFalse(HbSessionContext.getInstance().isSignedin());

        // agreed: a first sign-in with this WeChat account makes a user
        WeChatStandIn.setAnswer(BaseResp.ErrCode.ERR_OK);
        WeChatStandIn.signInAs("Mia");
        signin.findViewById(R.id.tv_weixin_sign_in).performClick();
        MainActivity main = AppRunner.until(MainActivity.class, 3000);
        assertTrue(HbSessionContext.getInstance().isSignedin());
        // the sign-in screen beneath closes: Back from the main screen leaves the app
        assertTrue(signin.isFinishing());
        // The user is read back by the session's uid, so this checks the record that the WeChat
        // sign-in created.
        Store.UserRecord mia = Store.get().user(HbSessionContext.getInstance().getUserMe().getUid());
        assertEquals("Mia", mia.displayName);
        assertEquals("Mia", Store.get().weChatOf(mia.uid).nickName);

        // share the app to the timeline and to a chat
        main.onClickSubMenu(R.id.actionbar_settings);
        SettingsActivity settings = AppRunner.until(SettingsActivity.class, 2000);
        // The count taken before sharing means only the two requests sent here are inspected,
        // whatever earlier steps sent.
        int sent = WeChatStandIn.sentRequests().size();
        settings.onClickShare(null);
        // Each onClickShare opens a new popup, so the latest popup is fetched after every call.
        latestPopup().getContentView().findViewById(R.id.share_timeline).performClick();
        settings.onClickShare(null);
        latestPopup().getContentView().findViewById(R.id.share_friends).performClick();
        List<Object> requests = WeChatStandIn.sentRequests();
        assertEquals(sent + 2, requests.size());
        SendMessageToWX.Req timeline = (SendMessageToWX.Req) requests.get(sent);
        // The timeline button sends scene 1 with the app_share title; the chat button sends scene
        // 0.
        assertEquals(1, timeline.scene);
        assertEquals(settings.getString(R.string.app_share), timeline.message.title);
        assertEquals(0, ((SendMessageToWX.Req) requests.get(sent + 1)).scene);

        // another user binds a WeChat account to an existing account
        settings.onClickSignOut(null);
        // Signing out returns to the start screen, and the wait lets it settle before the next
        // sign-in from the launcher.
        AppRunner.until(ExternalActivity.class, 3000);
        AppRunner.waitFor(300);
        MainActivity noahMain = AppState.signInFromLauncher("noah", "secret1");
        String noah = HbSessionContext.getInstance().getUserMe().getUid();
        // Set before binding, so the bind request reports the noah-wx account.
        WeChatStandIn.signInAs("noah-wx");
        noahMain.onClickSubMenu(R.id.actionbar_settings);
        AppRunner.until(SettingsActivity.class, 2000).onClickAccount(null);
        AccountManagementActivity account = AppRunner.until(AccountManagementActivity.class, 2000);
        AppRunner.waitFor(200);
        account.findViewById(R.id.layout_weixin).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_title)).setText("Noah");
        ((Button) dialog.findViewById(R.id.btn1)).performClick();
        AppRunner.until(WXEntryActivity.class, 2000);
        AppRunner.waitFor(300);
        // Success is reported by a toast using the account screen's bind_wechat_success string.
        assertEquals(account.getString(R.string.bind_wechat_success), ShadowToast.getTextOfLatestToast());
        assertEquals("Noah", Store.get().weChatOf(noah).nickName);
    }

    private static PopupWindow latestPopup() {
        // Fails the test if no popup has been shown yet, rather than returning null to the caller.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        return popup;
    }
}
