/*
 * Walks one sub QR code through its life: it is created from two ticked photos on the select
 * screen, renamed, saved as an image file and deleted. Each change is checked on the detail
 * screen's card list, and renaming and deleting are checked again on the server through
 * getSubEventList. The detail activity is rebuilt from the intent the select screen started, and
 * dialogs are found by tag once their transactions have run.
 */
package com.fenrivio.zhefan.photos;

import static com.fenrivio.zhefan.AppTestSupport.await;
import static com.fenrivio.zhefan.AppTestSupport.idleUntil;
import static com.fenrivio.zhefan.AppTestSupport.login;
import static com.fenrivio.zhefan.photos.Photos.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrivio.zhefan.R;
import com.fenrivio.zhefan.api.ApiModel;
import com.fenrivio.zhefan.api.result.SubEvent;
import com.fenrivio.zhefan.live.SubPictureDetail2Activity;
import com.fenrivio.zhefan.live.adapter.SubPictureDetail2Adapter;
import com.fenrivio.zhefan.select.SelectImageActivity;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SubQrTest {

    /**
     * Waits until the dialog with this tag is attached to the detail page, then returns it cast to
     * DialogFragment.
     */
    private static DialogFragment dialog(SubPictureDetail2Activity page, String tag) {
        idleUntil(() -> page.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) page.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Reads the first page of up to 10 sub events straight from the API, so assertions see server
     * state rather than the adapter's copy.
     */
    private static List<SubEvent> serverSubEvents(String event) {
        return await(ApiModel.getInstance().getSubEventList(event, 1, 10)).getSub_events();
    }

    @Test
    public void makesASubQrCodeFromSelectedPhotosThenRenamesSavesAndDeletesIt() throws Exception {
        login("13844440001");
        String event = Photos.event("颁奖");
        String a = Photos.photo(event, "2024-05-01 11:00:00", new byte[]{51});
        Photos.photo(event, "2024-05-01 11:01:00", new byte[]{52});
        String c = Photos.photo(event, "2024-05-01 11:02:00", new byte[]{53});
        SelectImageActivity select = Photos.openSelect(event);
        tick(select, a);
        tick(select, c);
        // Generating the code starts the detail activity, which Robolectric only records; the wait
        // ends once that intent exists.
        select.findViewById(R.id.tv_select_generate_sqrCode).performClick();
        idleUntil(() -> shadowOf(select).peekNextStartedActivity() != null);
        SubPictureDetail2Activity page = Robolectric.buildActivity(SubPictureDetail2Activity.class,
                shadowOf(select).getNextStartedActivity()).setup().get();
        RecyclerView cards = page.findViewById(R.id.rv_content);
        SubPictureDetail2Adapter adapter = (SubPictureDetail2Adapter) cards.getAdapter();
        // Waits for the one new card and for its view holder, whose child views are clicked below.
        idleUntil(() -> adapter.getData().size() == 1 && cards.findViewHolderForAdapterPosition(0) != null);
        List<SubEvent> subEvents = adapter.getData();
        // Only the two ticked photos, a and c, go into the sub event; the middle photo stays out.
        assertEquals(2, subEvents.get(0).getPhoto_count());

        View card = cards.findViewHolderForAdapterPosition(0).itemView;
        // Tapping the card title opens the rename dialog tagged "SettingSubNameDialog".
        card.findViewById(R.id.tv_title).performClick();
        DialogFragment rename = dialog(page, "SettingSubNameDialog");
        ((EditText) rename.requireView().findViewById(R.id.edt_name_name)).setText("终点线");
        rename.requireView().findViewById(R.id.tv_name_next).performClick();
        // The test waits on the adapter's own list and then checks the server, so the rename has
        // to reach both.
        idleUntil(() -> "终点线".equals(subEvents.get(0).getTitle()));
        assertEquals("终点线", serverSubEvents(event).get(0).getTitle());

        card.findViewById(R.id.tv_sava_qr).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("二维码已保存在："));
        // The toast text is an 8-character prefix followed by the saved path, so substring(8)
        // leaves the file path, and a non-empty file shows the QR image was written.
        assertTrue(new File(ShadowToast.getTextOfLatestToast().substring(8)).length() > 0);

        page.findViewById(R.id.tv_del).performClick();
        // Deleting needs confirmation in the "deleteSubEventDialog" dialog.
        dialog(page, "deleteSubEventDialog").requireView().findViewById(R.id.tv_delete_photographer_yes).performClick();
        idleUntil(() -> adapter.getData().isEmpty());
        // Once the list is empty the delete button is hidden, and the server no longer lists any
        // sub event.
        assertEquals(View.GONE, page.findViewById(R.id.tv_del).getVisibility());
        assertTrue(serverSubEvents(event).isEmpty());
    }
}
