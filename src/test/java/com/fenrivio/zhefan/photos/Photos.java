/*
 * Builds test data through the app's ApiModel as whichever user is logged in at each call,
 * blocking on each call with await. A photo takes three calls in order: a certificate naming the
 * event and capture time, an upload of the bytes with the certificate's key, token and uuid, and a
 * state update for that uuid. The other helpers open the event page and the select screen the way
 * the app does, and read or tap the select grid by photo uuid.
 */
package com.fenrivio.zhefan.photos;

import static com.fenrivio.zhefan.AppTestSupport.await;
import static com.fenrivio.zhefan.AppTestSupport.idleUntil;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrivio.zhefan.R;
import com.fenrivio.zhefan.api.ApiModel;
import com.fenrivio.zhefan.api.request.CreateEventRequest;
import com.fenrivio.zhefan.api.result.GetPhotoResult;
import com.fenrivio.zhefan.api.result.Photo;
import com.fenrivio.zhefan.live.PictureLiveActivity;
import com.fenrivio.zhefan.select.SelectImageActivity;
import com.fenrivio.zhefan.select.adapter.SelectImageAdapter;
import com.fenrivio.zhefan.select.bean.SelectImageBean;


import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test steps of this area: an event and its photos made through the app's own ApiModel. */
final class Photos {

    private Photos() {
    }


    /** A new event of the logged-in user, with these photographers; returns its uuid. */
    static String event(String title, String... photographers) {
        CreateEventRequest request = new CreateEventRequest();
        request.setTitle(title);
        // A fixed price; the remaining request fields keep their defaults.
        request.setPhoto_price(200);
        request.setPhotographers(Arrays.asList(photographers));
        // await blocks until the call completes and yields its result, the new event's uuid.
        return await(ApiModel.getInstance().createEvent(request, null));
    }

    /** A file with these bytes, as a picker or camera would leave it. */
    static File file(byte[] bytes) throws Exception {
        // A fresh temp file per call, so photos never share a path.
        File file = File.createTempFile("photo", ".jpg");
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** Uploads a photo taken at capturedAt to the event as the logged-in user; returns its uuid. */
    static String photo(String event, String capturedAt, byte[] bytes) throws Exception {
        // capturedAt is "yyyy-MM-dd HH:mm:ss" text, which the event page groups by half hour.
        GetPhotoResult cert = await(ApiModel.getInstance().getPhotoCertificate(event, capturedAt, null, null, 10, 10, "jpg"));
        // The upload needs the certificate's key and token, so it must follow the certificate
        // call.
        await(ApiModel.getInstance().uploadCover(file(bytes), cert.getPhoto_key(), cert.getToken(), cert.getUuid()));
        // Last, the photo's state is updated by the same uuid, after its bytes are stored.
        await(ApiModel.getInstance().updatePhotoState(cert.getUuid(), "1"));
        return cert.getUuid();
    }

    /** The event page of this event, once its photos are shown. */
    static PictureLiveActivity openEvent(String event) {
        PictureLiveActivity page = Robolectric.buildActivity(PictureLiveActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PictureLiveActivity.class).putExtra("uuid", event)).setup().get();
        // Non-empty once the first title and photo have arrived.
        idleUntil(() -> !page.getLiveDetails().isEmpty());
        return page;
    }

    /** The select screen as the event page's select button opens it. */
    static SelectImageActivity openSelect(String event) {
        PictureLiveActivity page = openEvent(event);
        page.findViewById(R.id.tv_picture_live_image_select).performClick();
        // The select screen is built from the intent the button recorded, as the system would have
        // started it.
        Intent intent = shadowOf(page).getNextStartedActivity();
        return Robolectric.buildActivity(SelectImageActivity.class, intent).setup().get();
    }

    /** The photos of the select grid, in order. */
    static List<Photo> grid(SelectImageActivity select) {
        List<Photo> photos = new ArrayList<>();
        RecyclerView grid = select.findViewById(R.id.rv_select_content);
        for (SelectImageBean row : ((SelectImageAdapter) grid.getAdapter()).getData()) {
            // Rows that carry no Photo are skipped, so indexes here differ from adapter positions.
            if (row.getData() instanceof Photo) {
                photos.add((Photo) row.getData());
            }
        }
        return photos;
    }

    static List<String> uuids(List<Photo> photos) {
        List<String> uuids = new ArrayList<>();
        for (Photo photo : photos) {
            // Order follows the given list.
            uuids.add(photo.getUuid());
        }
        return uuids;
    }

    /** Taps the select mark of this photo in the grid. */
    static void tick(SelectImageActivity select, String uuid) {
        RecyclerView grid = select.findViewById(R.id.rv_select_content);
        List<SelectImageBean> rows = ((SelectImageAdapter) grid.getAdapter()).getData();
        for (int i = 0; i < rows.size(); i++) {
            // The row index is the adapter position, so the holder found is that photo's cell; it
            // exists only while the row is laid out.
            if (rows.get(i).getData() instanceof Photo && uuid.equals(((Photo) rows.get(i).getData()).getUuid())) {
                grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.iv_image_selected).performClick();
            }
        }
        // Idling runs what the tap posted before the caller checks the selection.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Opens the grid's filter popup and picks the option with this id. */
    static void filter(SelectImageActivity select, int optionId) {
        RecyclerView grid = select.findViewById(R.id.rv_select_content);
        // The filter control sits in the cell at position 0.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_select_type).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(optionId).performClick();
        // Runs the filtering the chosen option posted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
