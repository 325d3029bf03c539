/*
 * Follows the app's start: the splash screen either sends a first-time user through the intro to
 * the login screen, where a consent dialog opens, or sends a user with a stored token straight to
 * the main list. Each step builds the next activity from the intent the previous one started.
 */
package com.fenrivio.zhefan.login;

import static com.fenrivio.zhefan.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fenrivio.zhefan.R;
import com.fenrivio.zhefan.ZheFanApplication;
import com.fenrivio.zhefan.live.PictureLiveMainActivity;
import com.fenrivio.zhefan.utils.SharedPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void firstLaunchGoesFromSplashThroughTheIntroToLogin() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The test waits until the splash has started another activity; peek leaves that intent
        // queued so the next line can take it.
        idleUntil(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        Intent intro = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(SplashSecondActivity.class.getName(), intro.getComponent().getClassName());

        SplashSecondActivity second = Robolectric.buildActivity(SplashSecondActivity.class, intro).setup().get();
        // Tapping iv_know leaves the intro and starts the login screen.
        second.findViewById(R.id.iv_know).performClick();
        Intent login = shadowOf(second).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), login.getComponent().getClassName());

        Robolectric.buildActivity(RegisterActivity.class, login).setup();
        // first run: the privacy consent is shown over the login screen
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aLaterLaunchWithATokenOpensTheMainList() {
        // With splashSecondNum stored as 3 and a token set, the splash skips both the intro and
        // the login screen.
        SharedPreferenceUtils.put("splashSecondNum", 3);
        ZheFanApplication.getInstance().setToken("kept from the last session");
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        idleUntil(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        assertEquals(PictureLiveMainActivity.class.getName(),
                shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
