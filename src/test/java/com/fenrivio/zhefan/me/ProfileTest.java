/*
 * Drives the profile screens against the test backend as a logged-in user and checks both what
 * they show and what they change. Each test logs in a fresh mobile, seeds or edits data, then
 * waits with idleUntil for the asynchronous loads to reach the views before asserting. The avatar
 * step goes through Screens.pick, which feeds a picked file into the screen's own upload path, and
 * the result is compared byte for byte with what the backend stored.
 */
package com.fenrivio.zhefan.me;

import static com.fenrivio.zhefan.AppTestSupport.backend;
import static com.fenrivio.zhefan.AppTestSupport.idleUntil;
import static com.fenrivio.zhefan.AppTestSupport.login;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrivio.zhefan.R;
import com.fenrivio.zhefan.ZheFanApplication;
import com.fenrivio.zhefan.login.RegisterActivity;
import com.fenrivio.zhefan.me.activity.MeActivity;
import com.fenrivio.zhefan.me.activity.ModifyPhoneActivity;
import com.fenrivio.zhefan.me.activity.SettingActivity;
import com.fenrivio.zhefan.weight.BubbleView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings header, badges and logout; editing the profile (avatar, nickname, city). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void settingsShowsTheUserAndBadgesThenLogsOut() {
        login("13800000901");
        // One message and one highlight are seeded before the screen is built, so its first load
        // already finds them.
        backend().addMessage("13800000901", 1, "新任务", "有一个新任务");
        backend().addHighlight("2024-03-01", "张三", "", 10, 990);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        BubbleView messages = settings.findViewById(R.id.bv_num), highlights = settings.findViewById(R.id.bv_num2);
        // Both badges fill in after asynchronous loads; the message badge must read 1 for the
        // single seeded message, and the highlight badge only has to be visible.
        idleUntil(() -> "1".contentEquals(messages.getText()) && Screens.shown(highlights));
        // The expected name ends with the last four digits of the logged-in mobile.
        assertEquals("用户0901", ((TextView) settings.findViewById(R.id.tv_name)).getText().toString());

        // Logging out must clear the token to an empty string, drop the cached user and open
        // registration.
        settings.findViewById(R.id.cl_unlogin).performClick();
        assertEquals("", ZheFanApplication.getInstance().getToken());
        assertNull(ZheFanApplication.getInstance().userInfo);
        assertEquals(RegisterActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editsAvatarNicknameAndCity() throws Exception {
        login("13800000902");
        // Granted up front so that no permission request interrupts the picker flow.
        shadowOf(ZheFanApplication.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ActivityController<MeActivity> controller = Robolectric.buildActivity(MeActivity.class).setup();
        MeActivity me = controller.get();

        File avatar = Screens.pick(me, R.id.cl_me_avatar, "avatar.jpg");
        // The avatar URL fills in only once the upload and the profile update have finished.
        idleUntil(() -> !ZheFanApplication.getInstance().userInfo.getAvatar_url().isEmpty());
        String url = ZheFanApplication.getInstance().userInfo.getAvatar_url();
        // The stored object is read back by the part of the URL that starts at uploads/, and its
        // bytes must equal the picked file.
        assertArrayEquals(Files.readAllBytes(avatar.toPath()), backend().storedObject(url.substring(url.indexOf("uploads/"))));

        me.findViewById(R.id.cl_me_name).performClick();
        // The nickname is edited on the screen whose ids name a phone field; it is started for a
        // result, so its intent comes from the for-result list.
        Intent edit = shadowOf(me).getNextStartedActivityForResult().intent;
        ModifyPhoneActivity modify = Robolectric.buildActivity(ModifyPhoneActivity.class, edit).setup().get();
        ((EditText) modify.findViewById(R.id.edt_modify_phone_phone)).setText("小王");
        modify.findViewById(R.id.tv_modify_phone_ok).performClick();
        idleUntil(modify::isFinishing);
        // The new nickname appears on this screen only after it passes through pause and resume
        // again.
        controller.pause().resume();
        TextView name = me.findViewById(R.id.tv_me_name);
        idleUntil(() -> "小王".contentEquals(name.getText()));

        me.findViewById(R.id.cl_me_address).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the city picker without moving it must set the city to 广州.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TextView city = me.findViewById(R.id.tv_me_address);
        idleUntil(() -> "广州".contentEquals(city.getText()));
    }
}
