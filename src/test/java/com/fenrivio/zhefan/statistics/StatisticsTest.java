/*
 * Checks the statistics screens of one event against sales recorded directly in the backend. The
 * @Before step creates the event with one beneficiary, uploads two photos through the certificate,
 * cover-upload and state calls, and records three sales tied to those photos. Each test starts a
 * screen with start, waits until the adapter data or the money text shows the expected totals, and
 * then follows clicks into the next screen from the intent that was recorded. The small helpers
 * locate the list of each screen type and lay it out, so that its rows exist and can be clicked.
 */
package com.fenrivio.zhefan.statistics;

import static com.fenrivio.zhefan.AppTestSupport.await;
import static com.fenrivio.zhefan.AppTestSupport.backend;
import static com.fenrivio.zhefan.AppTestSupport.idleUntil;
import static com.fenrivio.zhefan.AppTestSupport.login;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fenrivio.zhefan.R;
import com.fenrivio.zhefan.api.ApiModel;
import com.fenrivio.zhefan.api.request.BeneficiaryRequest;
import com.fenrivio.zhefan.api.request.CreateEventRequest;
import com.fenrivio.zhefan.api.result.GetPhotoResult;
import com.fenrivio.zhefan.api.result.JournalDayBean;
import com.fenrivio.zhefan.api.result.JournalMonthBean;
import com.fenrivio.zhefan.dataview.datagridview.DataGridView;


import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Statistics of an event from sales the stand-in holds: 12 + 8 yuan on 5 March 2024, 5 yuan on 20 March. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    /**
     * Uuid of the event created in seed, shared by every test.
     */
    private String event;
    /**
     * The uuids and storage keys of the two uploaded photos, in upload order; keys let a test read
     * back the stored bytes.
     */
    private final String[] photos = new String[2], keys = new String[2];

    @Before
    public void seed() throws Exception {
        login("13800000081");
        CreateEventRequest request = CreateEventRequest.Companion.buildInitEvent();
        request.setTitle("统计");
        // The event gets a single beneficiary; the revenue table later shows the creator's and the
        // platform's shares of the sales.
        request.setBeneficiaries(Collections.singletonList(new BeneficiaryRequest(null, null, 3, 1000)));
        event = await(ApiModel.getInstance().createEvent(request, null));
        for (int i = 0; i < 2; i++) {
            // Each photo is uploaded like a real one: fetch a certificate, upload the file with
            // its key and token, then set the photo's state to "1".
            GetPhotoResult cert = await(ApiModel.getInstance().getPhotoCertificate(event, null, null, null, 10, 10, "jpg"));
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p" + i + ".jpg");
            // Writing "photo 0" and "photo 1" gives the two files different contents, so the
            // downloaded bytes can be matched against one of them.
            Files.write(file.toPath(), ("photo " + i).getBytes(StandardCharsets.UTF_8));
            await(ApiModel.getInstance().uploadCover(file, cert.getPhoto_key(), cert.getToken(), cert.getUuid()));
            await(ApiModel.getInstance().updatePhotoState(cert.getUuid(), "1"));
            photos[i] = cert.getUuid();
            keys[i] = cert.getPhoto_key();
        }
        // Amounts are in cents: 1200 and 800 on day 5, at 10:00 and 15:00, and 500 on day 20, for
        // 2500 in all.
        backend().recordSale(event, "c1", 1200, at(5, 10), photos[0]);
        backend().recordSale(event, "c2", 800, at(5, 15), photos[1]);
        backend().recordSale(event, "c1", 500, at(20, 9), photos[0]);
    }

    @Test
    public void journalByMonthOpensTheDay() {
        StatisticsActivity screen = start(StatisticsActivity.class, new Intent().putExtra("event_uid", event));
        TextView money = screen.findViewById(R.id.tv_data_picture_money);
        // 12 + 8 + 5 = 25.00 is the event total; the list starts with two entries.
        idleUntil(() -> "25.00".contentEquals(money.getText()) && data(screen).size() == 2);

        screen.findViewById(R.id.ll_data_statistics).performClick();
        // The month/day switch is a popup window, found through the application shadow rather than
        // through the activity's views.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_popup_month).performClick();
        // The wait ends only once the rows have been replaced by JournalMonthBean entries, because
        // the old list also has two rows.
        idleUntil(() -> data(screen).size() == 2 && data(screen).get(0) instanceof JournalMonthBean);
        assertEquals("2024年03月", ((TextView) screen.findViewById(R.id.tv_data)).getText().toString());
        JournalMonthBean fifth = (JournalMonthBean) data(screen).get(1);
        assertEquals("2024-03-05", fifth.getDate());
        // Row 1 is day 5, whose receipt is 1200 + 800 = 2000 cents.
        assertEquals(2000.0, fifth.getReceipt(), 0);

        // row lays the list out first, because a RecyclerView that has not been laid out has no
        // view holders to click.
        row(screen, 1).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        // The day screen receives the start of day 5 (midnight) as a Date extra, which at(5, 0)
        // reproduces.
        assertEquals(at(5, 0), ((Date) next.getSerializableExtra("date")).getTime());
        StatisticsDayActivity day = start(StatisticsDayActivity.class, next);
        // The day screen shows only day 5's sales: 12 + 8 = 20.00.
        idleUntil(() -> "20.00".contentEquals(((TextView) day.findViewById(R.id.tv_data_picture_money)).getText()));
        idleUntil(() -> data(day).size() == 2);
        // Day rows put the 15:00 sale of 800 before the 10:00 sale of 1200.
        assertEquals(800.0, ((JournalDayBean) data(day).get(0)).getAmount(), 0);
    }

    @Test
    public void dayArrowsMoveByOneDayButNotPastToday() {
        StatisticsDayActivity day = start(StatisticsDayActivity.class,
                new Intent().putExtra("event_uid", event).putExtra("date", new Date(at(6, 0))));
        TextView date = day.findViewById(R.id.tv_data);
        // Day 6 has no sales, so the screen settles on 0.00 before the arrow is pressed.
        idleUntil(() -> "0.00".contentEquals(((TextView) day.findViewById(R.id.tv_data_picture_money)).getText()));
        // The up arrow steps back one day, from 6 to 5, which has the two sales.
        day.findViewById(R.id.iv_data_up).performClick();
        idleUntil(() -> data(day).size() == 2);
        assertEquals("2024年03月05日", date.getText().toString());

        // Without a date extra the day screen shows today, and the down arrow must leave the label
        // unchanged because there is no later day to show.
        StatisticsDayActivity today = start(StatisticsDayActivity.class, new Intent().putExtra("event_uid", event));
        String shown = ((TextView) today.findViewById(R.id.tv_data)).getText().toString();
        today.findViewById(R.id.iv_data_down).performClick();
        assertEquals(shown, ((TextView) today.findViewById(R.id.tv_data)).getText().toString());
    }

    @Test
    public void revenueTableSharesTheSales() {
        StatisticsDataActivity screen = start(StatisticsDataActivity.class, new Intent().putExtra("uuid", event));
        DataGridView<?> grid = screen.findViewById(R.id.data_view);
        // The grid's second child is the body; its first child holds one row per party.
        idleUntil(() -> grid.getChildCount() == 2);
        ViewGroup rows = (ViewGroup) ((ViewGroup) grid.getChildAt(1)).getChildAt(0);
        assertEquals(2, rows.getChildCount());
        // The sales total 25 yuan: the creator's row gets 22.5 (90%) and is credited with both
        // photos, and the platform gets 2.5 (10%).
        assertArrayEquals(new String[]{"创建人", "13800000081", "2张", "22.5元", "90%"}, cells(rows.getChildAt(0)));
        assertArrayEquals(new String[]{"平台", "", "0张", "2.5元", "10%"}, cells(rows.getChildAt(1)));
    }

    @Test
    public void photoJournalDownloadsTheStoredPhoto() throws Exception {
        StatisticsImageActivity screen = start(StatisticsImageActivity.class, new Intent()
                .putExtra("event_uid", event).putExtra("year", 2024).putExtra("month", 3).putExtra("day", 5));
        idleUntil(() -> data(screen).size() == 2);
        // Row 0 is the photo of the later 15:00 sale, photos[1], which is why keys[1] is compared
        // below.
        row(screen, 0).findViewById(R.id.iv_select_image).performClick();
        StatisticImagePreviewActivity preview = start(StatisticImagePreviewActivity.class, shadowOf(screen).getNextStartedActivity());
        idleUntil(() -> preview.findViewById(R.id.tv_v_image_save) != null);
        File pictures = preview.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The app's pictures directory is marked as mounted so that saving does not stop at a
        // storage state check.
        ShadowEnvironment.setExternalStorageState(pictures, Environment.MEDIA_MOUNTED);
        preview.findViewById(R.id.tv_v_image_save).performClick();
        idleUntil(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
        File[] saved = pictures.listFiles();
        assertEquals(1, saved.length);
        // The single saved file must equal, byte for byte, what the backend stores under that
        // photo's key.
        assertArrayEquals(backend().storedObject(keys[1]), Files.readAllBytes(saved[0].toPath()));
    }

    /**
     * Time in milliseconds of the given day and hour of the test month in the default time zone;
     * clear() zeroes the minutes, seconds and milliseconds, so at(5, 0) is exactly midnight.
     */
    private static long at(int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, Calendar.MARCH, day, hour, 0);
        return c.getTimeInMillis();
    }


    /**
     * Points the intent at the activity class and runs it through setup, so callers can pass
     * intents without a component, including ones recorded from another screen.
     */
    private static <A extends Activity> A start(Class<A> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /**
     * The image journal screen keeps its list under a different view id from the other statistics
     * screens.
     */
    private static RecyclerView list(Activity screen) {
        return screen.findViewById(screen instanceof StatisticsImageActivity ? R.id.rv_s_image_content : R.id.rv_data);
    }

    /**
     * Every list here uses a BaseQuickAdapter, whose data list is what the screen is showing.
     */
    private static List<?> data(Activity screen) {
        return ((BaseQuickAdapter<?, ?>) list(screen).getAdapter()).getData();
    }

    private static View row(Activity screen, int position) {
        RecyclerView list = list(screen);
        // Measures and lays out the list at a fixed 1080×1920 so that RecyclerView binds view
        // holders; without this, findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Returns the text of every cell after the first child of the row, so a row of six children
     * gives five strings.
     */
    private static String[] cells(View row) {
        ViewGroup cells = (ViewGroup) row;
        String[] text = new String[cells.getChildCount() - 1];
        for (int i = 1; i < cells.getChildCount(); i++) text[i - 1] = ((TextView) cells.getChildAt(i)).getText().toString();
        return text;
    }
}
