/*
 * Exercises the wallet against the test backend, with amounts kept in fen and shown in yuan, e.g.
 * 500 fen as "¥ 5.00". The first test walks the whole path: withdraw is refused until real-name
 * verification, the AuthActivity steps are filled in with two picked ID photos, and after the
 * success screen the wallet reloads the user, withdraws 1.15 yuan and lists the journal. The
 * second test sets the cached real-name status by hand and checks each refusal: pending
 * verification, too large, unparsable and too small amounts, with the balance left as it was.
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

import androidx.recyclerview.widget.RecyclerView;

import com.fenrivio.zhefan.R;
import com.fenrivio.zhefan.ZheFanApplication;
import com.fenrivio.zhefan.api.result.Journal;
import com.fenrivio.zhefan.live.dialog.ReflectDialog;
import com.fenrivio.zhefan.me.activity.AuthActivity;
import com.fenrivio.zhefan.me.activity.AuthSuccessDialog;
import com.fenrivio.zhefan.me.activity.WalletActivity;
import com.fenrivio.zhefan.me.activity.WalletDetailActivity;
import com.fenrivio.zhefan.me.adapter.WalletDetailAdapter;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Wallet: the real-name gate, real-name verification, withdrawal with its signed request, the journal. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    private static ReflectDialog openWithdrawal(WalletActivity wallet) {
        wallet.findViewById(R.id.tv_wallet_withdraw).performClick();
        // The dialog is shown through a fragment transaction, so the looper is idled before the
        // tag lookup, which would otherwise find nothing.
        shadowOf(Looper.getMainLooper()).idle();
        return (ReflectDialog) wallet.getSupportFragmentManager().findFragmentByTag("reflectDialog");
    }

    private static void submit(ReflectDialog dialog, String yuan) {
        ((EditText) dialog.requireView().findViewById(R.id.edt_reflect_money_input)).setText(yuan);
        dialog.requireView().findViewById(R.id.btn_reflect_submit).performClick();
    }

    @Test
    public void verifiesRealNameThenWithdrawsAndListsTheJournal() throws Exception {
        String mobile = "13800000911";
        login(mobile);
        // 500 fen of income gives the ¥ 5.00 awaited below.
        backend().addIncome(mobile, 500);
        ActivityController<WalletActivity> controller = Robolectric.buildActivity(WalletActivity.class).setup();
        WalletActivity wallet = controller.get();
        TextView balance = wallet.findViewById(R.id.tv_wallet_currentBalance);
        idleUntil(() -> "¥ 5.00".contentEquals(balance.getText()));

        // With no verification yet, tapping withdraw toasts the real-name request and starts the
        // verification screen.
        wallet.findViewById(R.id.tv_wallet_withdraw).performClick();
        assertTrue(ShadowToast.showedToast("还没实名认证，请先进行实名认证"));
        Intent next = shadowOf(wallet).getNextStartedActivity();
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, next).setup().get();
        int[] fields = {R.id.auth_edit_name, R.id.auth_edit_num, R.id.auth_edit_card, R.id.auth_edit_phone};
        String[] values = {"王五", "110101199001011234", "6222020000000000", mobile};
        for (int i = 0; i < fields.length; i++) ((EditText) auth.findViewById(fields[i])).setText(values[i]);
        // The first ok accepts the typed details and moves on to the ID photo step.
        auth.findViewById(R.id.auth_ok).performClick();
        Screens.pick(auth, R.id.auth_iv_second_first, "front.jpg");
        Screens.pick(auth, R.id.auth_iv_second_second, "back.jpg");
        // The ok button is enabled only after both photo uploads finish.
        idleUntil(() -> auth.findViewById(R.id.auth_ok).isEnabled());
        auth.findViewById(R.id.auth_ll_five).performClick();
        auth.findViewById(R.id.auth_ok).performClick();
        // Submitting is asynchronous, so the success screen's start is awaited before it is taken.
        idleUntil(() -> shadowOf(auth).peekNextStartedActivity() != null);
        Intent success = shadowOf(auth).getNextStartedActivity();
        assertEquals(AuthSuccessDialog.class.getName(), success.getComponent().getClassName());
        Robolectric.buildActivity(AuthSuccessDialog.class, success).setup().get().findViewById(R.id.real_success_ok).performClick();
        // Confirming the success screen finishes the verification screen as well.
        assertTrue(auth.isFinishing());

        // Pause and resume make the wallet reload the user, whose status must then be 1.
        controller.pause().resume();
        idleUntil(() -> ZheFanApplication.getInstance().userInfo.getReal_name_status() == 1);
        // 1.15 yuan is 114.99… as a double: the amount sent is rounded to 115 fen
        submit(openWithdrawal(wallet), "1.15");
        // 500 − 115 = 385 fen, checked both at the backend and as the shown ¥ 3.85.
        idleUntil(() -> backend().balance(mobile) == 385 && "¥ 3.85".contentEquals(balance.getText()));

        WalletDetailActivity detail = Robolectric.buildActivity(WalletDetailActivity.class).setup().get();
        List<Journal> rows = ((WalletDetailAdapter) ((RecyclerView) detail.findViewById(R.id.rclv_wallet_detail_content)).getAdapter()).getData();
        // Two entries, the seeded income and the withdrawal; row 0 must be the 115-fen withdrawal.
        idleUntil(() -> rows.size() == 2);
        assertEquals(4, rows.get(0).getPurpose_type());
        assertEquals(115, rows.get(0).getAmount());
    }

    @Test
    public void refusesWithdrawalWhilePendingAndOutsideTheLimits() {
        String mobile = "13800000912";
        login(mobile);
        backend().addIncome(mobile, 150);
        // created but not resumed: one wallet load, which refreshes the cached user before it shows
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).create().start().get();
        TextView balance = wallet.findViewById(R.id.tv_wallet_currentBalance);
        // 150 fen shows as ¥ 1.50.
        idleUntil(() -> "¥ 1.50".contentEquals(balance.getText()));

        // Status 3 makes withdraw show the pending toast and start nothing.
        ZheFanApplication.getInstance().userInfo.setReal_name_status(3);
        wallet.findViewById(R.id.tv_wallet_withdraw).performClick();
        assertTrue(ShadowToast.showedToast("正在实名中，请稍等"));
        assertNull(shadowOf(wallet).peekNextStartedActivity());

        ZheFanApplication.getInstance().userInfo.setReal_name_status(1);
        ReflectDialog dialog = openWithdrawal(wallet);
        // The toast guard is cleared before each submit, because the refusals repeat one text and
        // a repeat inside the guard window would not be shown.
        Screens.clearToastGuard();
        // 2 yuan is 200 fen, more than the 150-fen balance.
        submit(dialog, "2");
        assertTrue(ShadowToast.showedToast("请输入正确的金额"));
        Screens.clearToastGuard();
        submit(dialog, ".");
        // showedToast would already be true from the "2" attempt, so the latest toast text is
        // checked to prove this submit raised it.
        assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());
        Screens.clearToastGuard();
        // 0.5 yuan parses but lies under the 1-yuan minimum.
        submit(dialog, "0.5");
        assertTrue(ShadowToast.showedToast("提现金额不得小于1元"));
        // None of the refused attempts changed the balance.
        assertEquals(150, backend().balance(mobile));
    }
}
