/*
 * Covers the account security screens for a logged-in user against the test backend. WeChat
 * binding is driven by sending an auth response to the application, which starts WXEntryActivity
 * to finish the bind, and the settings screen is paused and resumed to show the new state.
 * Deactivation goes through an agreement check, an SMS code and two confirmation dialogs, and ends
 * with the token cleared, the login screen started and the account gone from the backend. confirm
 * opens a tagged dialog when needed and presses its button, running the main looper after each
 * step.
 */
package com.fenrivio.zhefan.me;

import static com.fenrivio.zhefan.AppTestSupport.backend;
import static com.fenrivio.zhefan.AppTestSupport.idleUntil;
import static com.fenrivio.zhefan.AppTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fenrivio.zhefan.R;
import com.fenrivio.zhefan.ZheFanApplication;
import com.fenrivio.zhefan.login.RegisterActivity;
import com.fenrivio.zhefan.me.activity.AccStopActivity;
import com.fenrivio.zhefan.me.activity.BindWechatActivity;
import com.fenrivio.zhefan.me.activity.SafeSettingActivity;
import com.fenrivio.zhefan.me.activity.UpdateSettingActivity;
import com.fenrivio.zhefan.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.WeChatStandIn;

/** Account security: WeChat bind and unbind, the after-sales contact, deactivating the account. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void bindsWeChatThroughTheSdkAndUnbinds() {
        login("13800000921");
        ActivityController<SafeSettingActivity> controller = Robolectric.buildActivity(SafeSettingActivity.class).setup();
        TextView change = controller.get().findViewById(R.id.tv_safe_setting_wx_change);
        // The label reads 绑定 once the screen has loaded the account's binding state, so the test
        // waits for it before clicking.
        idleUntil(() -> "绑定".contentEquals(change.getText()));
        change.performClick();
        Intent bind = shadowOf(controller.get()).getNextStartedActivity();
        BindWechatActivity bindScreen = Robolectric.buildActivity(BindWechatActivity.class, bind).setup().get();
        bindScreen.findViewById(R.id.iv_bind_wechat_content).performClick();
        // The WeChat app is absent under Robolectric, so tapping the bind image only toasts that
        // it is not installed; the bind is completed by the auth response below.
        assertTrue(ShadowToast.showedToast("用户没有安装微信"));

        WeChatStandIn.sendAuthResp(ZheFanApplication.getInstance(), "wx-code-921", "none");
        // The auth response starts WXEntryActivity from the application, so its intent is taken
        // from the application's shadow, not the screen's.
        Intent fromWeChat = shadowOf(ZheFanApplication.getInstance()).getNextStartedActivity();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).setup().get();
        idleUntil(entry::isFinishing);
        // Pausing and resuming makes the settings screen refresh, after which the label switches
        // to 解绑.
        controller.pause().resume();
        idleUntil(() -> "解绑".contentEquals(change.getText()));

        // Tapping again unbinds, and the label returns to 绑定.
        change.performClick();
        idleUntil(() -> "绑定".contentEquals(change.getText()));
    }

    @Test
    public void savesTheAfterSalesContact() {
        login("13800000922");
        UpdateSettingActivity screen = Robolectric.buildActivity(UpdateSettingActivity.class).setup().get();
        // Typing starts only once the screen's initial loading dialog has closed.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        ((EditText) screen.findViewById(R.id.edt_update_setting_mobile)).setText("02088886666");
        ((EditText) screen.findViewById(R.id.edt_update_setting_wechat)).setText("shop-wx");
        screen.findViewById(R.id.tv_update_setting_save).performClick();
        // The screen finishes after a successful save, and the application's userInfo then holds
        // both new values.
        idleUntil(screen::isFinishing);
        assertEquals("02088886666", ZheFanApplication.getInstance().userInfo.getAfter_sales_service_mobile());
        assertEquals("shop-wx", ZheFanApplication.getInstance().userInfo.getAfter_sales_service_wechat());
    }

    @Test
    public void deactivatesAfterAgreementAndCodeThenReturnsToLogin() {
        String mobile = "13800000923";
        login(mobile);
        AccStopActivity screen = Robolectric.buildActivity(AccStopActivity.class).setup().get();
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        EditText code = screen.findViewById(R.id.edt_code);
        ((EditText) screen.findViewById(R.id.edt_phone)).setText(mobile);
        screen.findViewById(R.id.btn_send_sms).performClick();
        // A disabled send button shows the request went through; the backend's code is read only
        // after that.
        idleUntil(() -> !screen.findViewById(R.id.btn_send_sms).isEnabled()); // the countdown runs
        code.setText(backend().smsCode(mobile));
        screen.findViewById(R.id.tv_stop).performClick();
        // A valid code is not enough: without the agreement ticked, tv_stop only shows a toast.
        assertTrue(ShadowToast.showedToast("请先同意《用户注销协议》"));

        screen.findViewById(R.id.iv_check).performClick();
        // With the agreement ticked, a wrong code passes the first dialog but the server rejects
        // it, so the second dialog never appears.
        code.setText("000000");
        confirm(screen, "StopOneDialog", R.id.tv_delete_photographer_yes);
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("StopTwoDialog"));

        // With the right code the first dialog leads to the second, and confirming that ends the
        // account.
        code.setText(backend().smsCode(mobile));
        confirm(screen, "StopOneDialog", R.id.tv_delete_photographer_yes);
        idleUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("StopTwoDialog") != null);
        confirm(screen, "StopTwoDialog", R.id.tv_stop_two_ok);
        assertEquals("", ZheFanApplication.getInstance().getToken());
        assertEquals(RegisterActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The backend no longer knows the number, so the account was removed, not just logged out.
        assertNull(backend().userUuid(mobile));
    }

    /** Opens the dialog (through the stop button unless it is already up) and taps its button. */
    private static void confirm(AccStopActivity screen, String tag, int button) {
        // After a failed attempt the first dialog may still be up, so tv_stop is pressed only when
        // it isn't.
        if (screen.getSupportFragmentManager().findFragmentByTag(tag) == null) screen.findViewById(R.id.tv_stop).performClick();
        // Idling runs the pending fragment transaction so the dialog's view exists before its
        // button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).requireView().findViewById(button).performClick();
        // Idling again lets work posted by the click, such as showing the next dialog, run before
        // the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
