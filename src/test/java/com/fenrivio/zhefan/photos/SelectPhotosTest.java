/*
 * Covers bulk actions on the select screen: deleting ticked photos, marking a photo free, and how
 * deletion is limited when the user is a photographer rather than the event owner. Photos are
 * created through the Photos helpers and ticked with tick. Deletion always goes through
 * confirmDelete, which opens and confirms the delete dialog, before the test waits until the grid
 * has shrunk.
 */
package com.fenrivio.zhefan.photos;

import static com.fenrivio.zhefan.AppTestSupport.backend;
import static com.fenrivio.zhefan.AppTestSupport.idleUntil;
import static com.fenrivio.zhefan.AppTestSupport.login;
import static com.fenrivio.zhefan.photos.Photos.grid;
import static com.fenrivio.zhefan.photos.Photos.tick;
import static com.fenrivio.zhefan.photos.Photos.uuids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import androidx.fragment.app.DialogFragment;

import com.fenrivio.zhefan.MessageDialog;
import com.fenrivio.zhefan.R;
import com.fenrivio.zhefan.live.PictureLiveActivity;
import com.fenrivio.zhefan.select.SelectImageActivity;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectPhotosTest {

    /**
     * Deleting takes two steps: the delete bar opens a dialog tagged "deleteImageList", and only
     * its yes button removes the ticked photos; the wait covers the pending fragment transaction.
     */
    private static void confirmDelete(SelectImageActivity select) {
        select.findViewById(R.id.ll_del).performClick();
        idleUntil(() -> select.getSupportFragmentManager().findFragmentByTag("deleteImageList") != null);
        ((DialogFragment) select.getSupportFragmentManager().findFragmentByTag("deleteImageList"))
                .requireView().findViewById(R.id.tv_delete_image_yes).performClick();
    }

    @Test
    public void deletesSelectedPhotosAndSetsOneFree() throws Exception {
        login("13822220001");
        String event = Photos.event("篮球赛");
        String a = Photos.photo(event, "2024-05-01 10:00:00", new byte[]{1});
        String b = Photos.photo(event, "2024-05-01 10:01:00", new byte[]{2});
        String c = Photos.photo(event, "2024-05-01 10:02:00", new byte[]{3});
        // The event page is opened before the select screen so that the test can check that
        // deletions made in the select screen also reach the page's list.
        PictureLiveActivity page = Photos.openEvent(event);
        SelectImageActivity select = Photos.openSelect(event);
        // The grid lists photos newest first, so c (latest time) comes before b and a.
        assertEquals(Arrays.asList(c, b, a), uuids(grid(select)));

        tick(select, a);
        tick(select, b);
        confirmDelete(select);
        idleUntil(() -> grid(select).size() == 1);
        assertEquals(Collections.singletonList(c), uuids(grid(select)));
        // The same removal has to appear on the event page opened earlier, not just in the grid.
        assertEquals(Collections.singletonList(c), uuids(page.getPhotoLists()));

        tick(select, c);
        select.findViewById(R.id.ll_free_q).performClick();
        // The free action leaves the photo in the grid and changes only its free flag to 1.
        idleUntil(() -> grid(select).size() == 1 && grid(select).get(0).getFree() == 1);
    }

    @Test
    public void aPhotographerDeletesOnlyTheirOwnPhotosOfTheSelection() throws Exception {
        // The photographer logs in once first so that the backend has a uuid for them; the owner
        // then creates the event naming that uuid.
        login("13822220003");
        String photographer = backend().userUuid("13822220003");
        login("13822220002");
        String event = Photos.event("足球赛", photographer);
        String owners = Photos.photo(event, "2024-05-01 10:00:00", new byte[]{5});
        // Logging in again switches the session, so `own` is uploaded by the photographer while
        // `owners` stays the owner's.
        login("13822220003");
        String own = Photos.photo(event, "2024-05-01 10:01:00", new byte[]{6});
        SelectImageActivity select = Photos.openSelect(event);

        tick(select, own);
        tick(select, owners);
        // Both photos are ticked, but only the photographer's own photo may go: one photo remains
        // and a MessageDialog is left on screen.
        confirmDelete(select);
        idleUntil(() -> grid(select).size() == 1);
        assertEquals(Collections.singletonList(owners), uuids(grid(select)));
        assertNotNull(select.getSupportFragmentManager().findFragmentByTag(MessageDialog.TAG));
    }
}
