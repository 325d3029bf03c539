/*
 * Checks the edit screen, which loads an event by the uuid extra and saves changes back, reusing
 * the create test's helpers. The first test creates an event through ApiModel directly, changes
 * only its name and confirms the other saved values are untouched. The second opens a uuid the
 * backend has no event for and checks the screen handles the failed load without throwing or
 * closing.
 */
package com.fenrivio.zhefan.live.task;

import static com.fenrivio.zhefan.AppTestSupport.await;
import static com.fenrivio.zhefan.AppTestSupport.idleUntil;
import static com.fenrivio.zhefan.AppTestSupport.login;
import static com.fenrivio.zhefan.live.task.CreateTaskActivityTest.detail;
import static com.fenrivio.zhefan.live.task.CreateTaskActivityTest.fillDialog;
import static com.fenrivio.zhefan.live.task.CreateTaskActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.fenrivio.zhefan.R;
import com.fenrivio.zhefan.api.ApiModel;
import com.fenrivio.zhefan.api.request.BeneficiaryRequest;
import com.fenrivio.zhefan.api.request.CreateEventRequest;
import com.fenrivio.zhefan.api.result.Event;
import com.fenrivio.zhefan.me.Screens;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateTaskActivityTest {

    /**
     * Builds one share; the percentage is in hundredths, so 200 is 2%.
     */
    static BeneficiaryRequest share(int type, int percentage) {
        BeneficiaryRequest b = new BeneficiaryRequest();
        b.setType(type);
        b.setPercentage(percentage);
        return b;
    }

    @Test
    public void editsAnEventFilledFromItsDetail() {
        login("13900000411");
        CreateEventRequest r = CreateEventRequest.Companion.buildInitEvent();
        r.setTitle("Old name");
        r.setPhoto_price(300);
        r.setBeneficiaries(Arrays.asList(share(0, 200), share(3, 1300)));
        // The event is saved through the API directly, so the edit screen has to fill every field
        // from the detail it loads.
        String uuid = await(ApiModel.getInstance().createEvent(r, null));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateTaskActivity.class).putExtra("uuid", uuid);
        ActivityController<UpdateTaskActivity> c = Robolectric.buildActivity(UpdateTaskActivity.class, intent).setup();
        UpdateTaskActivity a = c.get();
        // Waiting for the saved name shows the detail has been applied before the share labels are
        // read.
        idleUntil(() -> text(a, R.id.create_task_task_name).equals("Old name"));
        // the saved 13% platform share: 2% above the 11% minimum, and 2% for the photographers
        assertEquals("13%", text(a, R.id.create_task_tool_text));
        // The owner keeps 100 - 13 - 2 = 85.
        assertEquals("85%", text(a, R.id.create_task_owner_num_text));
        fillDialog(a, R.id.create_task_task_name, "nameDialog", R.id.edt_name_name, "New name", R.id.tv_name_next);
        a.findViewById(R.id.create_task_bottom_create).performClick();
        // A successful save closes the screen, so finishing marks the update as done before the
        // detail is read back.
        idleUntil(a::isFinishing);
        c.destroy();

        Event e = detail(uuid);
        assertEquals("New name", e.getTitle());
        assertEquals(300, e.getPhoto_price());
        // Shares come back in the order they were saved, photographers then platform, and renaming
        // must leave both as they were.
        assertEquals(200, e.getBeneficiaries().get(0).getPercentage());
        assertEquals(1300, e.getBeneficiaries().get(1).getPercentage());
    }

    @Test
    public void anEventDeletedMeanwhileIsReportedWithoutCrashing() {
        login("13900000412");
        List<Throwable> uncaught = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.currentThread().getUncaughtExceptionHandler();
        // Exceptions thrown on the test thread during the failed load are collected instead of
        // ending the test, so the check below can assert there were none.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateTaskActivity.class).putExtra("uuid", "deleted");
            UpdateTaskActivity a = Robolectric.buildActivity(UpdateTaskActivity.class, intent).setup().get();
            // The latest dialog having been shown and then closed marks the failed load as
            // handled.
            idleUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
            assertEquals(Collections.emptyList(), uncaught);
            // On failure the screen stays open rather than finishing.
            assertFalse(a.isFinishing());
        } finally {
            // The previous handler is put back so later tests run with their usual behaviour.
            Thread.currentThread().setUncaughtExceptionHandler(before);
            // the library's toast guard would otherwise hide the next test's first toast
            Screens.clearToastGuard();
        }
    }
}
