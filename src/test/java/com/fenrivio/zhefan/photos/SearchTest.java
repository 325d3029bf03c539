/*
 * Exercises the four ways the select screen narrows an event's grid: by a selfie, by a face tapped
 * in the photo viewer, by an upload period, and by a photo's number. Each test logs in as its own
 * user, creates an event with photos through the Photos helpers, and tells the backend which faces
 * each photo shows before it opens the select screen. It then drives the filter dialog or viewer
 * through Robolectric and waits with idleUntil until the grid holds the expected count. Only then
 * does it compare uuids as sets, or as a list when a single photo is expected.
 */
package com.fenrivio.zhefan.photos;

import static com.fenrivio.zhefan.AppTestSupport.await;
import static com.fenrivio.zhefan.AppTestSupport.backend;
import static com.fenrivio.zhefan.AppTestSupport.idleUntil;
import static com.fenrivio.zhefan.AppTestSupport.login;
import static com.fenrivio.zhefan.photos.Photos.filter;
import static com.fenrivio.zhefan.photos.Photos.grid;
import static com.fenrivio.zhefan.photos.Photos.uuids;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrivio.zhefan.R;
import com.fenrivio.zhefan.api.ApiModel;
import com.fenrivio.zhefan.select.SelectImageActivity;
import com.fenrivio.zhefan.select.SelectViewPagerActivity;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Waits until the fragment manager holds a fragment under this tag, because the filter dialogs
     * are shown through a transaction that has not run yet when the click returns; the cast
     * assumes the tag names a DialogFragment.
     */
    private static DialogFragment dialog(SelectImageActivity select, String tag) {
        idleUntil(() -> select.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) select.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Builds a set from the uuids so that assertions ignore the order in which the grid lists
     * search results.
     */
    private static HashSet<String> set(String... uuids) {
        return new HashSet<>(Arrays.asList(uuids));
    }

    @Test
    public void findsPhotosByASelfie() throws Exception {
        login("13833330001");
        String event = Photos.event("马拉松");
        String alice = Photos.photo(event, "2024-05-01 08:00:00", new byte[]{11});
        String bob = Photos.photo(event, "2024-05-01 08:01:00", new byte[]{12});
        String both = Photos.photo(event, "2024-05-01 08:02:00", new byte[]{13});
        // Photo `both` carries two faces, so it must turn up in a search for either person.
        backend().setFaces(alice, "alice");
        backend().setFaces(bob, "bob");
        backend().setFaces(both, "alice", "bob");
        byte[] selfie = {99, 98};
        // The backend keys the selfie by its content id, so only these exact bytes match "alice";
        // the file written from them later must hold the same bytes.
        backend().setFaces(BackendStandIn.contentId(selfie), "alice");
        SelectImageActivity select = Photos.openSelect(event);

        filter(select, R.id.tv_face);
        // The start button of the face dialog is what launches the picture picker whose listener
        // is called next.
        dialog(select, "FindFaceFragment").requireView().findViewById(R.id.tv_start).performClick();
        LocalMedia picked = new LocalMedia();
        picked.setRealPath(Photos.file(selfie).getPath());
        // Hands the selfie to the picker library's static result listener directly, in place of
        // choosing it in the picker's own screen.
        PictureSelectionConfig.listener.onResult(Collections.singletonList(picked));
        // Alice appears on `alice` and `both` but not on `bob`, so a count of 2 means the search
        // has replaced the grid.
        idleUntil(() -> grid(select).size() == 2);
        assertEquals(set(alice, both), new HashSet<>(uuids(grid(select))));
    }

    @Test
    public void aFaceInTheViewerFindsThatPersonsPhotos() throws Exception {
        login("13833330002");
        String event = Photos.event("接力赛");
        String alice = Photos.photo(event, "2024-05-01 08:00:00", new byte[]{21});
        String bob = Photos.photo(event, "2024-05-01 08:01:00", new byte[]{22});
        String both = Photos.photo(event, "2024-05-01 08:02:00", new byte[]{23});
        backend().setFaces(alice, "alice");
        backend().setFaces(bob, "bob");
        backend().setFaces(both, "alice", "bob");
        SelectImageActivity select = Photos.openSelect(event);
        RecyclerView grid = select.findViewById(R.id.rv_select_content);
        // The activity started by tapping the image cell is rebuilt from the recorded intent
        // below, since Robolectric does not start it on its own.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_select_image).performClick();
        SelectViewPagerActivity viewer = Robolectric.buildActivity(SelectViewPagerActivity.class,
                shadowOf(select).getNextStartedActivity()).setup().get();
        assertEquals(both, viewer.getShowPhoto().getUuid());

        RecyclerView faces = viewer.findViewById(R.id.rv_avatar);
        // Waits for both faces of the shown photo and for the avatar list to have laid out its
        // second row before clicking it.
        idleUntil(() -> viewer.getFaceList().size() == 2 && faces.findViewHolderForAdapterPosition(1) != null);
        faces.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The face search updates the viewer's list and the select screen's grid, so the test
        // waits for both to reach 2 before comparing them.
        idleUntil(() -> viewer.getImageList().size() == 2 && grid(select).size() == 2);
        // The second avatar is bob here, and bob appears on `bob` and `both`.
        assertEquals(set(bob, both), new HashSet<>(uuids(viewer.getImageList())));
        assertEquals(set(bob, both), new HashSet<>(uuids(grid(select))));
    }

    @Test
    public void findsThePhotosOfATimePeriod() throws Exception {
        login("13833330003");
        String event = Photos.event("跳远");
        Photos.photo(event, "2024-05-01 08:00:00", new byte[]{31});
        // Sleeping just over a second before starting a new period leaves a gap of at least a
        // second between the first upload and the period start.
        Thread.sleep(1100);
        await(ApiModel.getInstance().periodEvent(event));
        // This photo's time string is earlier than the first photo's, yet the test expects it
        // alone in the new period, so the period groups photos by when they were added rather than
        // by that string.
        String inPeriod = Photos.photo(event, "2024-05-01 07:00:00", new byte[]{32});
        SelectImageActivity select = Photos.openSelect(event);

        filter(select, R.id.tv_time);
        RecyclerView periods = dialog(select, "FindTimeFragment").requireView().findViewById(R.id.rec_content);
        idleUntil(() -> periods.findViewHolderForAdapterPosition(1) != null);
        // Row 1 of the period list is the newer period, which holds only `inPeriod`.
        periods.findViewHolderForAdapterPosition(1).itemView.performClick();
        idleUntil(() -> grid(select).size() == 1);
        assertEquals(Collections.singletonList(inPeriod), uuids(grid(select)));
    }

    @Test
    public void findsAPhotoByItsCode() throws Exception {
        login("13833330004");
        String event = Photos.event("跳高");
        Photos.photo(event, "2024-05-01 08:00:00", new byte[]{41});
        String wanted = Photos.photo(event, "2024-05-01 08:01:00", new byte[]{42});
        Photos.photo(event, "2024-05-01 08:02:00", new byte[]{43});
        SelectImageActivity select = Photos.openSelect(event);
        // The number a user types is taken from the middle grid entry's id, so a match proves the
        // search found one specific photo of the three.
        long code = grid(select).get(1).getId();

        filter(select, R.id.tv_num);
        // The number search dialog is registered under the same tag as the time dialog.
        DialogFragment find = dialog(select, "FindTimeFragment");
        ((EditText) find.requireView().findViewById(R.id.et_sn_num)).setText(String.valueOf(code));
        find.requireView().findViewById(R.id.tv_commit).performClick();
        idleUntil(() -> grid(select).size() == 1);
        assertEquals(Collections.singletonList(wanted), uuids(grid(select)));
    }
}
