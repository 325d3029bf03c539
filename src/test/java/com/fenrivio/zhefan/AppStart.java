package com.fenrivio.zhefan;

import static com.fenrivio.zhefan.AppTestSupport.backend;
import static com.fenrivio.zhefan.AppTestSupport.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.fenrivio.zhefan.login.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start on this machine. Robolectric is the host: TestZheFanApplication starts the
 * backend stand-in and points the app at it, the launcher runs as on a phone, and each screen
 * reached is printed and saved as target/screenshots/NN-Name.png. Not a test (surefire's default
 * patterns skip it); the README's start command runs it:
 * mvn -B -ntp test -Dtest=AppStart [-Dphone=13800000000]
 * With a phone number it logs in through the stand-in, typing the SMS code the stand-in sent.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    private int shot;

    @Test
    public void start() throws IOException {
        System.out.println("backend stand-in at " + backend().baseUrl());
        Activity screen = show(Robolectric.buildActivity(SplashActivity.class).setup().get());
        screen = show(next(screen));                       // the intro, on the first launches
        if (screen.findViewById(R.id.iv_know) != null) {
            screen.findViewById(R.id.iv_know).performClick();
            screen = show(next(screen));                   // the login screen
        }
        answerDialog(R.id.tv_agree);                       // privacy consent
        answerDialog(R.id.tv_sure);                        // permission notice
        String phone = System.getProperty("phone");
        if (phone == null || phone.isEmpty()) {
            return;
        }
        ((EditText) screen.findViewById(R.id.edt_phone)).setText(phone);
        screen.findViewById(R.id.ll_check).performClick();
        screen.findViewById(R.id.btn_send_sms).performClick();
        idleUntil(() -> backend().smsCode(phone) != null);
        ((EditText) screen.findViewById(R.id.edt_code)).setText(backend().smsCode(phone));
        show(screen);
        screen.findViewById(R.id.btn_login).performClick();
        show(next(screen));                                // the main list of events
    }

    private Activity next(Activity from) {
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void answerDialog(int button) throws IOException {
        idleUntil(() -> true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.findViewById(button) != null) {
            save(dialog.getWindow().getDecorView(), "Dialog");
            dialog.findViewById(button).performClick();
        }
    }

    private Activity show(Activity activity) throws IOException {
        idleUntil(() -> true);
        save(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
        return activity;
    }

    private void save(View root, String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(String.format("target/screenshots/%02d-%s.png", ++shot, name));
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screen: " + name + " -> " + out);
    }
}
