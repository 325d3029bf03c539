package com.fenrivio.zhefan.live;

import static com.fenrivio.zhefan.AppTestSupport.await;
import static com.fenrivio.zhefan.AppTestSupport.backend;
import static com.fenrivio.zhefan.AppTestSupport.idleUntil;
import static com.fenrivio.zhefan.AppTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrivio.zhefan.DownProActivity;
import com.fenrivio.zhefan.R;
import com.fenrivio.zhefan.ZheFanApplication;
import com.fenrivio.zhefan.api.ApiModel;
import com.fenrivio.zhefan.api.request.CreateEventRequest;
import com.fenrivio.zhefan.live.adapter.PictureLiveAdapter;
import com.fenrivio.zhefan.login.RegisterActivity;
import com.fenrivio.zhefan.me.activity.SettingActivity;
import com.fenrivio.zhefan.weight.BubbleView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainListTest {

    /**
     * Creates the events one at a time, each awaited, so all of them exist before the screen
     * loads.
     */
    private static void createEvents(String prefix, int count) {
        for (int i = 0; i < count; i++) {
            CreateEventRequest request = CreateEventRequest.Companion.buildInitEvent();
            request.setTitle(prefix + i);
            await(ApiModel.getInstance().createEvent(request, null));
        }
    }

    /**
     * The adapter is fetched from the screen afresh on every call.
     */
    private static PictureLiveAdapter adapter(PictureLiveMainActivity screen) {
        return (PictureLiveAdapter) ((RecyclerView) screen.findViewById(R.id.rv_main_content)).getAdapter();
    }

    @Test
    public void theListShowsMyEventsPageByPageAndTheUnreadBadge() {
        login("13900000011");
        // 21 events: the first page holds 20, so loading more must bring exactly the 21st.
        createEvents("活动", 21);
        // One unread message for this user, which the badge adds to the highlight count.
        backend().addMessage("13900000011", 1, "通知", "有新的订单");
        // Fetched before the screen opens so the expected badge can be worked out: with 3
        // highlights it reads 4.
        int highlights = await(ApiModel.getInstance().getHighLightCount()).getCount();
        PictureLiveMainActivity screen = Robolectric.buildActivity(PictureLiveMainActivity.class).setup().get();
        idleUntil(() -> adapter(screen).getData().size() == 20);
        adapter(screen).getLoadMoreModule().loadMoreToLoading();
        idleUntil(() -> adapter(screen).getData().size() == 21);
        BubbleView badge = screen.findViewById(R.id.bv_red);
        // the badge adds up two counts that arrive one after the other
        idleUntil(() -> badge.getVisibility() == View.VISIBLE && String.valueOf(1 + highlights).equals(badge.getText().toString()));
    }

    @Test
    public void deletingAnEventRemovesItsRow() {
        login("13900000012");
        createEvents("要删除的活动", 1);
        PictureLiveMainActivity screen = Robolectric.buildActivity(PictureLiveMainActivity.class).setup().get();
        idleUntil(() -> adapter(screen).getData().size() == 1);
        RecyclerView list = screen.findViewById(R.id.rv_main_content);
        // A measure and a layout at 720×1280 make sure the list has laid out its rows before the
        // first child is read.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        list.getChildAt(0).findViewById(R.id.iv_item_picture_delete).performClick();
        idleUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("deleteTaskDialog") != null);
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("deleteTaskDialog");
        dialog.requireView().findViewById(R.id.tv_delete_task_yes).performClick();
        idleUntil(() -> adapter(screen).getData().isEmpty());
        // The empty-list tip shows once the last row is gone.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_tips).getVisibility());
    }

    @Test
    public void settingsWaitForThePaidDownloadAgreement() {
        login("13900000013");
        PictureLiveMainActivity screen = Robolectric.buildActivity(PictureLiveMainActivity.class).setup().get();
        // Without the agreement, the settings button opens the agreement screen instead.
        screen.findViewById(R.id.iv_setting).performClick();
        Intent gate = shadowOf(screen).getNextStartedActivity();
        assertEquals(DownProActivity.class.getName(), gate.getComponent().getClassName());
        DownProActivity agreement = Robolectric.buildActivity(DownProActivity.class, gate).setup().get();
        agreement.findViewById(R.id.tv_down_pro_agree).performClick();
        // Agreeing closes the agreement screen.
        assertTrue(agreement.isFinishing());
        // The second click, after agreeing, reaches the settings screen.
        screen.findViewById(R.id.iv_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewerVersionIsOfferedAndItsPackageDownloadedForInstall() throws Exception {
        login("13900000014");
        byte[] apk = "a release package".getBytes("UTF-8");
        backend().setLatestVersion("9.9.9", "修复问题", apk, false);
        try {
            PictureLiveMainActivity screen = Robolectric.buildActivity(PictureLiveMainActivity.class).setup().get();
            idleUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("AppUpdateDialog") != null);
            DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("AppUpdateDialog");
            dialog.requireView().findViewById(R.id.tv_yes).performClick();
            idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
            Intent install = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            // The install intent's last path segment names the file saved in the app's external
            // download folder.
            File downloaded = new File(screen.getExternalFilesDir("download"), install.getData().getLastPathSegment());
            assertEquals("a release package", new String(Files.readAllBytes(downloaded.toPath()), "UTF-8"));
        } finally {
            backend().setLatestVersion("1.2.4", "", new byte[0], false);
        }
    }

    @Test
    public void anExpiredSessionClosesTheMainListAndOpensTheLoginScreen() {
        login("13900000015");
        ZheFanApplication app = ZheFanApplication.getInstance();
        app.setToken("expired");
        PictureLiveMainActivity screen = Robolectric.buildActivity(PictureLiveMainActivity.class).setup().get();
        // The login screen is started from the application context, not from the main screen.
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertTrue(screen.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        // The stale token is cleared to an empty string.
        assertEquals("", app.getToken());
    }
}
