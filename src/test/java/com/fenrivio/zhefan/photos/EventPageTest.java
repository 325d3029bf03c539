/*
 * Checks PictureLiveActivity over photos uploaded through Photos with chosen capture times. Its
 * list, read through getLiveDetails and flattened to text by rows, puts photos newest first under
 * half-hour titles, so 14:47 falls under "T 14:30" and 14:29:59 under "T 14:00". The tests cover
 * that grouping with the header figures and a photographer filter, deleting from the photo viewer,
 * a long press that opens selection instead of the viewer, and a second page whose photos join
 * their existing group. Each step waits with idleUntil on the list size, since loading is
 * asynchronous.
 */
package com.fenrivio.zhefan.photos;

import static com.fenrivio.zhefan.AppTestSupport.backend;
import static com.fenrivio.zhefan.AppTestSupport.idleUntil;
import static com.fenrivio.zhefan.AppTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrivio.zhefan.R;
import com.fenrivio.zhefan.api.result.Photo;
import com.fenrivio.zhefan.live.PictureLiveActivity;
import com.fenrivio.zhefan.live.bean.LiveDetailItemBean;
import com.fenrivio.zhefan.select.SelectImageActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EventPageTest {

    /** The grid rows as text: a half-hour title "T HH:mm" or the photo's uuid. */
    private static List<String> rows(PictureLiveActivity activity) {
        List<String> rows = new ArrayList<>();
        for (LiveDetailItemBean item : activity.getLiveDetails()) {
            rows.add(item.getItemType() == LiveDetailItemBean.Companion.getLIVE_TITLE()
                    ? "T " + new SimpleDateFormat("HH:mm").format(item.getData())
                    : ((Photo) item.getData()).getUuid());
        }
        return rows;
    }

    @Test
    public void browsesTheEventGroupedByHalfHourAndFiltersByPhotographer() throws Exception {
        // The photographer's mobile logs in first and its uuid is read, so the event created next
        // can name it.
        login("13811110002");
        String photographer = backend().userUuid("13811110002");
        // The event and three photos belong to the first mobile; photo uploads as whoever is
        // logged in, so the photographer adds the fourth.
        login("13811110001");
        String event = Photos.event("运动会", photographer);
        String p1447 = Photos.photo(event, "2024-05-01 14:47:00", new byte[]{1});
        String p1430 = Photos.photo(event, "2024-05-01 14:30:00", new byte[]{2});
        String p1429 = Photos.photo(event, "2024-05-01 14:29:59", new byte[]{3});
        login("13811110002");
        String p1505 = Photos.photo(event, "2024-05-01 15:05:00", new byte[]{4});
        // The page is viewed as the event's owner.
        login("13811110001");

        PictureLiveActivity activity = Robolectric.buildActivity(PictureLiveActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PictureLiveActivity.class).putExtra("uuid", event))
                .setup().get();
        // Seven rows are four photos plus three titles: 15:05 under 15:00, 14:47 and 14:30 under
        // 14:30, 14:29:59 under 14:00.
        idleUntil(() -> activity.getLiveDetails().size() == 7 && activity.getPhotographers().size() == 3);
        assertEquals(Arrays.asList("T 15:00", p1505, "T 14:30", p1447, p1430, "T 14:00", p1429), rows(activity));
        assertEquals("运动会", activity.getTopIntroTitle().getText().toString());
        // The third figure is the first over the second: 3 / 4 = 75.0%.
        assertEquals("3张/4张/75.0%", activity.getTopIntroDiscount().getText().toString());

        activity.findViewById(R.id.tv_picture_live_detail_right).performClick();
        // The filter list is a popup window; its children are scanned for the photographer's
        // display name.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup names = popup.getContentView().findViewById(R.id.ll_root);
        for (int i = 0; i < names.getChildCount(); i++) {
            if (names.getChildAt(i) instanceof TextView && "用户0002".equals(((TextView) names.getChildAt(i)).getText().toString())) {
                names.getChildAt(i).performClick();
            }
        }
        // Only the 15:05 photo came from that photographer, leaving its title and itself.
        idleUntil(() -> activity.getLiveDetails().size() == 2);
        assertEquals(Arrays.asList("T 15:00", p1505), rows(activity));
    }

    @Test
    public void deletesAPhotoFromTheViewer() throws Exception {
        login("13811110003");
        String event = Photos.event("游泳赛");
        String kept = Photos.photo(event, "2024-05-01 09:00:00", new byte[]{5});
        String gone = Photos.photo(event, "2024-05-01 09:10:00", new byte[]{6});
        PictureLiveActivity activity = Photos.openEvent(event);
        RecyclerView grid = activity.findViewById(R.id.rclv_live_detail_content);
        // Adapter position 2 is the 09:10 photo, gone: the grid runs one position ahead of
        // getLiveDetails. Holders exist only for laid-out rows, hence the scroll and the wait.
        grid.scrollToPosition(2);
        idleUntil(() -> grid.findViewHolderForAdapterPosition(2) != null);
        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_live_detail_image).performClick();
        // The viewer is a dialog fragment found by tag, and its delete confirmation is a child
        // fragment of it, so each is awaited by tag.
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("selectViewPagerDialog") != null);
        DialogFragment viewer = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("selectViewPagerDialog");
        viewer.requireView().findViewById(R.id.ll_delete).performClick();
        idleUntil(() -> viewer.getChildFragmentManager().findFragmentByTag("deleteImageDialog") != null);
        ((DialogFragment) viewer.getChildFragmentManager().findFragmentByTag("deleteImageDialog"))
                .requireView().findViewById(R.id.tv_delete_image_yes).performClick();
        // Removing 09:10 leaves one title and one photo, and the viewer must be gone.
        idleUntil(() -> activity.getLiveDetails().size() == 2);
        assertEquals(Arrays.asList("T 09:00", kept), rows(activity));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("selectViewPagerDialog"));
    }

    @Test
    public void aLongPressOpensTheSelectionWithoutTheViewer() throws Exception {
        login("13811110005");
        String event = Photos.event("跳远");
        Photos.photo(event, "2024-05-01 11:00:00", new byte[]{10});
        PictureLiveActivity activity = Photos.openEvent(event);
        RecyclerView grid = activity.findViewById(R.id.rclv_live_detail_content);
        grid.scrollToPosition(2);
        idleUntil(() -> grid.findViewHolderForAdapterPosition(2) != null);
        View image = grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_live_detail_image);
        // Down and up share the down time as one gesture; idling past the long-press timeout lets
        // the long-press callback run before the up arrives.
        long down = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        image.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // A long press must start selection and must not also open the viewer as a tap would.
        assertEquals(SelectImageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("selectViewPagerDialog"));
    }

    @Test
    public void theNextPageIsAppendedAndRegrouped() throws Exception {
        login("13811110004");
        String event = Photos.event("长跑");
        String p1010 = Photos.photo(event, "2024-05-01 10:10:00", new byte[]{7});
        String p1050 = Photos.photo(event, "2024-05-01 10:50:00", new byte[]{8});
        String p1020 = Photos.photo(event, "2024-05-01 10:20:00", new byte[]{9});
        ActivityController<PictureLiveActivity> controller = Robolectric.buildActivity(PictureLiveActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PictureLiveActivity.class).putExtra("uuid", event));
        PictureLiveActivity activity = controller.get();
        // The page size is set between building and setup, so the first load, run by setup,
        // already asks for two photos.
        activity.setPageSize(2);
        controller.setup();
        idleUntil(() -> activity.getLiveDetails().size() == 4);
        // The first page holds the two newest, 10:50 and 10:20, each under its own title.
        assertEquals(Arrays.asList("T 10:30", p1050, "T 10:00", p1020), rows(activity));

        // The next page brings 10:10, which joins the existing 10:00 group without a new title:
        // five rows.
        activity.getPhoto();
        idleUntil(() -> activity.getLiveDetails().size() == 5);
        assertEquals(Arrays.asList("T 10:30", p1050, "T 10:00", p1020, p1010), rows(activity));
    }
}
