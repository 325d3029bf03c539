/*
 * Drives the event-creation screen end to end in Robolectric against the test backend, logging a
 * user in first and building CreateTaskActivity through its full lifecycle. The small helpers are
 * shared with the update-screen tests: text reads a view's label, fillDialog drives the name,
 * price and discount dialogs, and detail reads a saved event back through ApiModel. Tests read
 * state from the screen's labels, from its CreateEventRequest, or from the backend after creation,
 * and each destroys its controller at the end. Labels show whole percent while saved shares are in
 * hundredths, so 11% is stored as 1100.
 */
package com.fenrivio.zhefan.live.task;

import static com.fenrivio.zhefan.AppTestSupport.await;
import static com.fenrivio.zhefan.AppTestSupport.backend;
import static com.fenrivio.zhefan.AppTestSupport.idleUntil;
import static com.fenrivio.zhefan.AppTestSupport.login;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrivio.zhefan.R;
import com.fenrivio.zhefan.api.ApiModel;
import com.fenrivio.zhefan.api.result.Beneficiary;
import com.fenrivio.zhefan.api.result.Event;
import com.fenrivio.zhefan.api.result.UserInfoResult;
import com.fenrivio.zhefan.live.SearchPhotographerActivity;
import com.fenrivio.zhefan.live.adapter.SearchPhotographerAdapter;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreateTaskActivityTest {

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens a dialog by its button, types into its field and presses its confirm button. */
    static void fillDialog(androidx.fragment.app.FragmentActivity a, int button, String tag, int field, String value, int confirm) {
        a.findViewById(button).performClick();
        // The dialog is shown through a fragment transaction, so the fragment may not exist right
        // after the click; waiting for the tag avoids a null lookup.
        idleUntil(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        ((EditText) d.requireView().findViewById(field)).setText(value);
        // The confirm click runs synchronously, so the screen's label or request is already
        // updated when this returns, which the price assertions rely on.
        d.requireView().findViewById(confirm).performClick();
    }

    static Event detail(String uuid) {
        // firstOrError takes the first emission of the detail stream and fails if it emits none;
        // await then returns that value.
        return await(ApiModel.getInstance().getTaskDetail(uuid).firstOrError()).getEvent();
    }

    @Test
    public void createsAnEventWithACoverAPhotographerAndTheirShare() throws Exception {
        // Logging the partner in first gives the backend their account, so their uuid can be read;
        // the owner logs in last and is the user the screen is built for.
        login("13900000402");
        String partner = backend().userUuid("13900000402");
        login("13900000401");
        ActivityController<CreateTaskActivity> c = Robolectric.buildActivity(CreateTaskActivity.class).setup();
        CreateTaskActivity a = c.get();
        // the user's 5% plus the tools on by default: WeChat notice 2%, unlimited space 4%
        idleUntil(() -> text(a, R.id.create_task_tool_text).equals("11%"));
        fillDialog(a, R.id.create_task_task_name, "nameDialog", R.id.edt_name_name, "City run", R.id.tv_name_next);
        // The price is typed with decimals and kept in hundredths: 2.5 becomes 250, checked on the
        // saved event below.
        fillDialog(a, R.id.create_task_price_price, "prizeDialog", R.id.edt_prize, "2.5", R.id.tv_next);

        // the cover: picked on its tool screen, uploaded, handed back by EventBus
        a.findViewById(R.id.create_task_tool_image).performClick();
        // The cover screen is built from the intent the create screen started, so it opens with
        // whatever extras the create screen passed.
        TaskImageActivity cover = Robolectric.buildActivity(TaskImageActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        File picked = TaskImageWaterMarkActivityTest.picture();
        // The picked file reaches the cover screen as a picker result; the following wait lasts
        // until the latest dialog is closed, and the stored bytes are checked right after
        // confirming.
        cover.onActivityResult(188, Activity.RESULT_OK, TaskImageWaterMarkActivityTest.picked(picked));
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        cover.findViewById(R.id.create_task_image_sure).performClick();
        // The backend stores the cover under images/ plus its uid and .jpg, so matching the bytes
        // shows both that the picked file was uploaded and that its uid reached the request.
        String coverKey = "images/" + a.getCreateEventRequest().getCover_image_uid() + ".jpg";
        assertArrayEquals(Files.readAllBytes(picked.toPath()), backend().storedObject(coverKey));

        a.findViewById(R.id.create_task_name_add).performClick();
        // The search screen is started for a result; its intent is kept so the result can be fed
        // back to the create screen by hand later.
        ShadowActivity.IntentForResult search = shadowOf(a).getNextStartedActivityForResult();
        SearchPhotographerActivity s = Robolectric.buildActivity(SearchPhotographerActivity.class, search.intent).setup().get();
        ((EditText) s.findViewById(R.id.edt_search_photographer_input)).setText("13900000402");
        s.findViewById(R.id.iv_picture_live_detail_search).performClick();
        RecyclerView found = s.findViewById(R.id.rclv_search_photographer);
        // Both conditions are needed: the adapter can hold the row before the RecyclerView has
        // laid out a holder for it.
        idleUntil(() -> ((SearchPhotographerAdapter) found.getAdapter()).getData().size() == 1
                && found.findViewHolderForAdapterPosition(0) != null);
        found.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Activities built separately are not linked, so the search screen's result code and
        // intent are passed to the create screen explicitly.
        shadowOf(a).receiveResult(search.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());

        // Position 1 of the split list is the partner, the same index the partner has in the saved
        // photographers list below.
        a.findViewById(R.id.create_task_more).performClick();
        RecyclerView split = a.findViewById(R.id.create_task_photographer_content);
        idleUntil(() -> split.findViewHolderForAdapterPosition(1) != null);
        split.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_add).performClick();
        // The owner keeps 100 minus the 11% platform share minus the 1% the tap gave the
        // photographers: 100 - 11 - 1 = 88.
        assertEquals("88%", text(a, R.id.create_task_owner_num_text));
        a.findViewById(R.id.create_task_bottom_create).performClick();
        // The success fragment appearing marks the create call as done, so the backend can be
        // queried after the screen is destroyed.
        idleUntil(() -> a.getSupportFragmentManager().findFragmentByTag("taskSuccessFragment") != null);
        c.destroy();

        List<String> events = backend().eventUuids();
        // The newest event is taken as the last uuid, which relies on the backend listing events
        // in creation order.
        Event e = detail(events.get(events.size() - 1));
        assertEquals("City run", e.getTitle());
        assertEquals(250, e.getPhoto_price());
        assertEquals(backend().fileUrl(coverKey), e.getCover_image_url());
        assertEquals(partner, e.getPhotographers().get(1).getUuid());
        // Shares are found by type, not position: type 0 holds the photographers' share and type 3
        // the platform's, both in hundredths, so 100 is 1% and 1100 is 11%.
        int photographers = 0, platform = 0;
        for (Beneficiary b : e.getBeneficiaries()) {
            if (b.getType() == 0) photographers = b.getPercentage();
            if (b.getType() == 3) platform = b.getPercentage();
        }
        assertEquals(100, photographers);
        assertEquals(1100, platform);
    }

    @Test
    public void toolFeesAndSharesSetWhatTheOwnerKeeps() {
        login("13900000441");
        ActivityController<CreateTaskActivity> c = Robolectric.buildActivity(CreateTaskActivity.class).setup();
        CreateTaskActivity a = c.get();
        idleUntil(() -> text(a, R.id.create_task_tool_text).equals("11%"));
        // Confirming on the tool's own screen raises the fee by 5 points, from 11% to 16%.
        a.findViewById(R.id.create_task_tool_meiyan).performClick();
        Robolectric.buildActivity(TaskMeiYanActivity.class, shadowOf(a).getNextStartedActivity()).setup().get()
                .findViewById(R.id.create_task_meiyan_btn).performClick();
        assertEquals("16%", text(a, R.id.create_task_tool_text));
        // At 16% the decrease button is disabled, so the fee can't go below the tools' total; one
        // press of add makes 17% and enables it again.
        assertFalse(a.findViewById(R.id.create_task_tool_sub).isEnabled());
        a.findViewById(R.id.create_task_tool_add).performClick();
        assertEquals("17%", text(a, R.id.create_task_tool_text));
        assertTrue(a.findViewById(R.id.create_task_tool_sub).isEnabled());

        UserInfoResult user = new UserInfoResult();
        user.setUuid("b1");
        // A user is handed to the screen straight through onActivityResult, skipping the search
        // screen; it shows up at position 0 of the other-shares list.
        a.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("result_type", 1).putExtra("result_value", user));
        a.findViewById(R.id.create_task_more).performClick();
        RecyclerView others = a.findViewById(R.id.create_task_other_content);
        idleUntil(() -> others.findViewHolderForAdapterPosition(0) != null);
        others.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_add).performClick();
        // 100 - 17 - 1 = 82: the added share comes out of the owner's part.
        assertEquals("82%", text(a, R.id.create_task_owner_num_text));
        // The holder is looked up again after the change rather than reusing the one tapped above.
        idleUntil(() -> others.findViewHolderForAdapterPosition(0) != null);
        others.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_close).performClick();
        idleUntil(() -> a.getSupportFragmentManager().findFragmentByTag("spiltDelete") != null);
        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("spiltDelete")).requireView()
                .findViewById(R.id.tv_delete_photographer_yes).performClick();
        // Deleting the share returns its 1% to the owner: 100 - 17 = 83.
        assertEquals("83%", text(a, R.id.create_task_owner_num_text));
        c.destroy();
    }

    @Test
    public void asksForANameAndAPriceOfAtLeastTenCents() {
        login("13900000451");
        ActivityController<CreateTaskActivity> c = Robolectric.buildActivity(CreateTaskActivity.class).setup();
        CreateTaskActivity a = c.get();
        // The event count taken before any tap lets the last check prove that no refused attempt
        // created an event.
        int events = backend().eventUuids().size();
        a.findViewById(R.id.create_task_bottom_create).performClick();
        // Validation runs in order, name first and price second, so each missing field gets its
        // own toast and nothing is sent.
        assertEquals("请输入任务名称", ShadowToast.getTextOfLatestToast());
        fillDialog(a, R.id.create_task_task_name, "nameDialog", R.id.edt_name_name, "Fair", R.id.tv_name_next);
        a.findViewById(R.id.create_task_bottom_create).performClick();
        assertEquals("请设置价格", ShadowToast.getTextOfLatestToast());
        fillDialog(a, R.id.create_task_price_price, "prizeDialog", R.id.edt_prize, "0.05", R.id.tv_next);
        // 0.05 is below the 0.1 floor, so it is refused and the request's price stays 0; the
        // dialog stays open, which lets the next lines reuse it by tag.
        assertEquals("照片单价不能低于0.1", ShadowToast.getTextOfLatestToast());
        assertEquals(0, a.getCreateEventRequest().getPhoto_price());
        ((EditText) a.getSupportFragmentManager().findFragmentByTag("prizeDialog").requireView().findViewById(R.id.edt_prize)).setText("0.29");
        a.getSupportFragmentManager().findFragmentByTag("prizeDialog").requireView().findViewById(R.id.tv_next).performClick();
        // 0.29 is kept exactly, as 29 hundredths.
        assertEquals(29, a.getCreateEventRequest().getPhoto_price());
        assertEquals(events, backend().eventUuids().size());
        c.destroy();
    }

    @Test
    public void aDiscountTypedWithMoreDecimalsKeepsOne() {
        login("13900000452");
        ActivityController<CreateTaskActivity> c = Robolectric.buildActivity(CreateTaskActivity.class).setup();
        CreateTaskActivity a = c.get();
        fillDialog(a, R.id.create_task_price_price, "prizeDialog", R.id.edt_prize, "2", R.id.tv_next);
        fillDialog(a, R.id.create_task_price_discount, "discountDialog", R.id.edt_discount_prize, "7.256", R.id.tv_use);
        // 7.256 is cut to one decimal, not rounded, since rounding would give 7.3; the same rate
        // shows at both the 5-photo and 10-photo tiers.
        assertEquals("满5张后全单打7.2折 /满10张后全单打7.2折 ", text(a, R.id.create_task_price_discount));
        c.destroy();
    }
}
