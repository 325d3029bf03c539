/*
 * Runs the user's list screens and the "more" screen for a logged-in user against the test
 * backend, which each test seeds first. rows reads the data list behind a BaseQuickAdapter so
 * tests can wait on a screen's rows. Message, ranking and demand lists are checked by content; the
 * more screen's cache clean, about, privacy and update entries are each tapped and checked. The
 * update test resets the backend's latest version in a finally block so later tests are not shown
 * an update.
 */
package com.fenrivio.zhefan.me;

import static com.fenrivio.zhefan.AppTestSupport.await;
import static com.fenrivio.zhefan.AppTestSupport.backend;
import static com.fenrivio.zhefan.AppTestSupport.idleUntil;
import static com.fenrivio.zhefan.AppTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fenrivio.zhefan.R;
import com.fenrivio.zhefan.WebViewActivity;
import com.fenrivio.zhefan.api.ApiModel;
import com.fenrivio.zhefan.api.result.DemandTaskBean;
import com.fenrivio.zhefan.api.result.GoodPhotographerBean;
import com.fenrivio.zhefan.api.result.UserMessage;
import com.fenrivio.zhefan.good.GoodPhotographerActivity;
import com.fenrivio.zhefan.me.activity.DemandActivity;
import com.fenrivio.zhefan.me.activity.DemandDialog;
import com.fenrivio.zhefan.me.activity.MessageActivity;
import com.fenrivio.zhefan.me.activity.MoreActivity;
import com.fenrivio.zhefan.select.dialog.AppUpdateDialog;
import com.fenrivio.zhefan.select.dialog.CleanCacheDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Messages, the photographers' ranking, customers' demands and the "more" screen. */
@RunWith(RobolectricTestRunner.class)
public class ListsAndMoreTest {

    @SuppressWarnings("unchecked")
    private static <T> List<T> rows(RecyclerView list) {
        // The unchecked cast lets the caller choose the row type; it holds only for lists backed
        // by a BaseQuickAdapter.
        return ((BaseQuickAdapter<T, ?>) list.getAdapter()).getData();
    }

    @Test
    public void listsMessagesMarksThemReadAndOpensOne() {
        String mobile = "13800000931";
        login(mobile);
        backend().addMessage(mobile, 3, "入账通知", "收入 1.00 元");
        backend().addMessage(mobile, 1, "新任务", "你被加入了任务");
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rclv_message_content);
        List<UserMessage> messages = rows(list);
        idleUntil(() -> messages.size() == 2);
        // The later message is listed first, so position 0 is the one added second.
        assertEquals("新任务", messages.get(0).getTitle());
        // Opening the list leaves the unread count at 0.
        assertEquals(0, await(ApiModel.getInstance().getMessageCount()).getTotal());

        // Measuring and laying out the list at a fixed 1080 by 1920 makes it create view holders,
        // which findViewHolderForAdapterPosition needs.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Tapping a row expands it and marks it read, both visible on the row's data.
        idleUntil(() -> messages.get(1).isExpand());
        assertEquals(1, messages.get(1).getRead());
    }

    @Test
    public void ranksPhotographersAndListsDemands() {
        login("13800000932");
        backend().addHighlight("2024-04-01", "陈摄影", "", 88, 1990);
        backend().addDemand(31, "婚礼跟拍", "广州", 120, "2024-05-01", "wx-bride", "全天跟拍", 1);
        GoodPhotographerActivity ranking = Robolectric.buildActivity(GoodPhotographerActivity.class).setup().get();
        List<GoodPhotographerBean> good = rows(ranking.findViewById(R.id.rv_main_content));
        // Other entries may already be in the ranking, so the test looks for the added name
        // anywhere instead of checking the size.
        idleUntil(() -> good.stream().anyMatch(p -> p.getPhotographer_name().equals("陈摄影")));

        DemandActivity demands = Robolectric.buildActivity(DemandActivity.class).setup().get();
        // The tip dialog is up as soon as the demand screen opens, found by its companion TAG.
        DemandDialog tip = (DemandDialog) demands.getSupportFragmentManager().findFragmentByTag(DemandDialog.Companion.getTAG());
        List<DemandTaskBean> tasks = rows(demands.findViewById(R.id.rv_demand_content));
        // The seeded demand is matched by id 31 and title, since other demands may be listed.
        idleUntil(() -> tasks.stream().anyMatch(t -> t.getId() == 31 && t.getTitle().equals("婚礼跟拍")));
        tip.requireView().findViewById(R.id.tv_demand_close).performClick();
        DemandActivity again = Robolectric.buildActivity(DemandActivity.class).setup().get();
        // Closing the tip keeps it from showing the next time the demand screen opens.
        assertNull(again.getSupportFragmentManager().findFragmentByTag(DemandDialog.Companion.getTAG()));
    }

    @Test
    public void moreClearsTheCacheOpensPagesAndChecksForUpdates() throws Exception {
        login("13800000933");
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        File cached = new File(more.getCacheDir(), "old.bin");
        // A 4096-byte file in the cache directory gives the clean action something to delete.
        Files.write(cached.toPath(), new byte[4096]);
        more.findViewById(R.id.cl_more_clean_cache).performClick();
        // Idling commits the dialog's fragment transaction so it can be found by tag.
        shadowOf(Looper.getMainLooper()).idle();
        CleanCacheDialog clean = (CleanCacheDialog) more.getSupportFragmentManager().findFragmentByTag("cleanCache");
        clean.requireView().findViewById(R.id.tv_delete_image_yes).performClick();
        assertFalse(cached.exists());

        more.findViewById(R.id.cl_more_about).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The about entry shows the same dialog as the demand screen's tip, found by
        // DemandDialog's TAG.
        assertNotNull(more.getSupportFragmentManager().findFragmentByTag(DemandDialog.Companion.getTAG()));
        more.findViewById(R.id.cl_more_user_privacy).performClick();
        assertEquals(WebViewActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());

        // The backend now reports a newer version, so the check shows the update dialog.
        backend().setLatestVersion("9.9.9", "修复问题", new byte[]{1, 2, 3}, false);
        try {
            more.findViewById(R.id.cl_more_check).performClick();
            idleUntil(() -> more.getSupportFragmentManager().findFragmentByTag("AppUpdateDialog") instanceof AppUpdateDialog);
        } finally {
            backend().setLatestVersion(null, "", new byte[0], false);
        }
    }
}
