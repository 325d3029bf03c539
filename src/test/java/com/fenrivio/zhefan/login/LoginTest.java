/*
 * Runs the SMS login against the test backend: askCode opens the login screen, enters a phone
 * number, ticks ll_check and requests a code, then waits until the backend has issued one. The
 * tests then type either that code or a different one and check where the screen goes and what it
 * stores.
 */
package com.fenrivio.zhefan.login;

import static com.fenrivio.zhefan.AppTestSupport.backend;
import static com.fenrivio.zhefan.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.fenrivio.zhefan.R;
import com.fenrivio.zhefan.ZheFanApplication;
import com.fenrivio.zhefan.live.PictureLiveMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private RegisterActivity askCode(String phone) {
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.edt_phone)).setText(phone);
        screen.findViewById(R.id.ll_check).performClick();
        screen.findViewById(R.id.btn_send_sms).performClick();
        // The request completes asynchronously, so the helper returns only once the backend has
        // recorded a code for this number.
        idleUntil(() -> backend().smsCode(phone) != null);
        return screen;
    }

    @Test
    public void theSmsCodeLogsInAndOpensTheMainList() {
        RegisterActivity screen = askCode("13900000001");
        ((EditText) screen.findViewById(R.id.edt_code)).setText(backend().smsCode("13900000001"));
        screen.findViewById(R.id.btn_login).performClick();
        idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(PictureLiveMainActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("13900000001", ZheFanApplication.getInstance().userInfo.getMobile());
        // A successful login stores the user's mobile and a non-empty token on the application.
        assertEquals(false, ZheFanApplication.getInstance().getToken().isEmpty());
    }

    @Test
    public void aWrongCodeShowsTheServersMessage() {
        RegisterActivity screen = askCode("13900000002");
        // The wrong code only has to differ from the issued one: 000000, or 111111 when 000000 is
        // the real code.
        String wrong = backend().smsCode("13900000002").equals("000000") ? "111111" : "000000";
        ((EditText) screen.findViewById(R.id.edt_code)).setText(wrong);
        screen.findViewById(R.id.btn_login).performClick();
        // The server's error message is shown as a toast, and no activity is started.
        idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
