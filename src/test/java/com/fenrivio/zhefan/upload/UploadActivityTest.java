/*
 * Robolectric tests that drive the upload screen from a created event through picking photos,
 * uploading, deleting, retrying and the camera path, then check the queue and what the backend
 * stored. Each test opens the screen with a freshly created event and feeds it photos, either by
 * running the real picker or by answering the picker request with a ready-made result. setUp
 * registers the fake media store, clears its static picture list, logs in and routes binds of
 * UploadImageService to one created instance. Every activity built through track is kept in
 * screens so tearDown can destroy it along with the services.
 */
package com.fenrivio.zhefan.upload;

import static com.fenrivio.zhefan.AppTestSupport.await;
import static com.fenrivio.zhefan.AppTestSupport.backend;
import static com.fenrivio.zhefan.AppTestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrivio.ptp.standin.FakeCamera;

import com.fenrivio.zhefan.AppTestSupport;
import com.fenrivio.zhefan.R;
import com.fenrivio.zhefan.api.ApiModel;
import com.fenrivio.zhefan.api.request.CreateEventRequest;
import com.fenrivio.zhefan.select.NineSelectImageActivity;
import com.fenrivio.zhefan.select.SelectBigActivity;
import com.fenrivio.zhefan.select.adapter.NineSelectImageAdapter;
import com.fenrivio.zhefan.service.CameraService;
import com.fenrivio.zhefan.service.FileUUidBean;
import com.fenrivio.zhefan.service.UploadImageService;
import com.fenrivio.zhefan.service.UploadState;
import com.fenrivio.zhefan.service.event.CameraImageAddFileEvent;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;


import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * Every test in the class runs with FakeCamera.Connection as a shadow; only the camera test plugs
 * a camera in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeCamera.Connection.class)
public class UploadActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers recorded by track before setup, so tearDown destroys each one even if a test
     * fails after building it.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Created in setUp; its binder answers the screen's bindService, so the screen and tearDown
     * deal with the same instance.
     */
    private ServiceController<UploadImageService> service;
    /**
     * Stays null except in the camera test, which is why tearDown checks it.
     */
    private ServiceController<CameraService> cameraService;
    /**
     * The picker intent the screen started; kept by picker() so receiveResult can hand the
     * picker's result back against that request.
     */
    private Intent picked;

    @Before
    public void setUp() {
        // Granted up front so the storage permission checks in the screen and picker pass without
        // a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // "media" is the MediaStore authority, so the app's media queries reach Media instead of
        // an empty provider.
        Robolectric.setupContentProvider(Media.class, "media");
        // The list is static and outlives a test, so it must be emptied before the next one adds
        // pictures.
        Media.pictures.clear();
        AppTestSupport.login("13900000006");
        service = Robolectric.buildService(UploadImageService.class).create();
        // Without this mapping the bind would get no binder and open() would wait on
        // getUploadBound forever.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, UploadImageService.class), service.get().onBind(null));
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            screen.destroy();
        }
        service.destroy();
        if (cameraService != null) {
            cameraService.destroy();
        }
    }

    @Test
    public void galleryPhotosReachTheBackendByteForByte() throws Exception {
        picture("a.jpg");
        picture("b.jpg");
        UploadActivity screen = open(createEvent(0));
        screen.findViewById(R.id.ll_phone).performClick();
        NineSelectImageActivity picker = picker(screen);
        RecyclerView grid = picker.findViewById(R.id.rv_select_content);
        // The select-all control in the first grid row picks both device pictures, as the size
        // check below shows.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_select_all).performClick();
        picker.findViewById(R.id.picture_tv_ok).performClick();
        // Robolectric does not pass results between separately built activities, so the picker's
        // result code and intent are delivered by hand.
        shadowOf(screen).receiveResult(picked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Copied at once because a finished upload leaves the screen's list, so the beans must be
        // kept before the queue drains.
        List<FileUUidBean> queued = new ArrayList<>(screen.getImageList());
        assertEquals(2, queued.size());
        idleUntil(() -> "上传完毕".contentEquals(screen.getNumTextView().getText()));
        for (FileUUidBean photo : queued) {
            // Each photo's file bytes must equal what the backend holds under that photo's SDK
            // key.
            assertArrayEquals(Files.readAllBytes(photo.file.toPath()), backend().storedObject(photo.getSdkKey()));
        }
    }

    @Test
    public void cardReaderOpensThePickerOnTheCardsFolderAndSelectsOnlyItsPictures() throws Exception {
        // the card's pictures are the newest, so the all-photos folder starts with one of them
        File card = new File(app.getFilesDir(), "storage/1234-ABCD");
        List<File> shots = new ArrayList<>();
        // Added first, so Media gives them the highest ids: with five pictures c1 gets 5, c2 4, c3
        // 3, while a.jpg and b.jpg get 2 and 1.
        for (String name : new String[]{"c1.jpg", "c2.jpg", "c3.jpg"}) {
            shots.add(picture("storage/1234-ABCD/DCIM/100CANON/" + name));
        }
        picture("a.jpg");
        picture("b.jpg");
        // A mounted, removable volume at the card path, which the screen's card-reader entry looks
        // for.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "card", card, "SD", Process.myUserHandle(), "mounted").setIsRemovable(true).build());
        UploadActivity screen = open(createEvent(0));
        screen.findViewById(R.id.ll_sd).performClick();
        NineSelectImageActivity picker = picker(screen);
        // The picker opens on the card's folder, named after the directory holding the shots.
        assertEquals("100CANON", ((TextView) picker.findViewById(R.id.tv_select_title)).getText().toString());
        RecyclerView grid = picker.findViewById(R.id.rv_select_content);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_select_all).performClick();
        picker.findViewById(R.id.picture_tv_ok).performClick();
        shadowOf(screen).receiveResult(picked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        List<File> queued = new ArrayList<>();
        for (FileUUidBean photo : screen.getImageList()) {
            queued.add(photo.file);
        }
        // Only the three card shots are queued; a.jpg and b.jpg in DCIM/Camera are not.
        assertEquals(3, queued.size());
        assertTrue(queued.containsAll(shots));
    }

    @Test
    public void waitingPhotoIsDroppedUploadedOneDeletedAndFailedOneRetried() throws Exception {
        // A limit of one photo, so of the three picked one uploads and another is refused.
        UploadActivity screen = open(createEvent(1));
        List<FileUUidBean> queued = pick(screen, picture("a.jpg"), picture("b.jpg"), picture("c.jpg"));
        // The screen lists photos newest first: picked as a, b, c, they come back as c, b, a.
        FileUUidBean c = queued.get(0), b = queued.get(1), a = queued.get(2);
        // Both big views are opened before anything changes, while c is at position 0 and a at
        // position 2.
        Intent bigC = tap(screen, 0), bigA = tap(screen, 2);
        // c is still waiting, so deleting it drops it from the list.
        confirmDelete(big(bigC));
        assertFalse(screen.getImageList().contains(c));
        SelectBigActivity uploaded = big(bigA);
        // b fails under the limit of one, leaving a as the uploaded photo shown in the second big
        // view.
        idleUntil(() -> b.getUploadState() == UploadState.ERROR);
        confirmDelete(uploaded);
        // Deleting the uploaded photo closes its big view once the delete has gone through.
        idleUntil(uploaded::isFinishing);
        // With c and a gone, b is the only photo left, at position 0, and its retry now succeeds.
        big(tap(screen, 0)).findViewById(R.id.iv_select_big_retry).performClick();
        idleUntil(() -> b.getUploadState() == UploadState.SUCCESS);
        assertArrayEquals(Files.readAllBytes(b.file.toPath()), backend().storedObject(b.getSdkKey()));
        assertEquals("", c.getSdkKey());
    }

    @Test
    public void refusedDeleteOfAnotherPhotographersPhotoShowsWhyOnTheBigView() throws Exception {
        UploadActivity screen = open(createEvent(0));
        pick(screen, picture("a.jpg"));
        SelectBigActivity uploaded = big(tap(screen, 0));
        idleUntil(() -> uploaded.getFileUuidBean().getUploadState() == UploadState.SUCCESS);
        // The photo was uploaded under the first account; the delete is tried as a different one.
        AppTestSupport.login("13900000016");
        confirmDelete(uploaded);
        idleUntil(() -> uploaded.getSupportFragmentManager().findFragmentByTag("MessageDialog") != null);
        DialogFragment message = (DialogFragment) uploaded.getSupportFragmentManager().findFragmentByTag("MessageDialog");
        // The dialog fragment is added before its view exists, so the title is read only after
        // both waits.
        idleUntil(() -> message.getView() != null);
        assertEquals("您不能删除他人的照片",
                ((TextView) message.requireView().findViewById(R.id.tv_delete_image_title)).getText().toString());
    }

    @Test
    public void limitWarningShowsOnceAndTheLimitRefusalShowsItAgain() throws Exception {
        UploadActivity screen = open(createEvent(1));
        // Under a limit of one, the photo listed first (b, picked last) is the one refused.
        FileUUidBean refused = pick(screen, picture("a.jpg"), picture("b.jpg")).get(0);
        idleUntil(() -> refused.getUploadState() == UploadState.ERROR);
        // Exactly one tip about nearing the limit (1/1) is started during the first round; the
        // null check proves there is no second.
        Intent tip = shadowOf(app).getNextStartedActivity();
        assertEquals("本任务照片数量即将到达上限（1/1）", tip.getStringExtra("message"));
        assertNull(shadowOf(app).getNextStartedActivity());
        // The tip screen is confirmed and destroyed here rather than tracked.
        ActivityController<TipMessageDialog> dialog = Robolectric.buildActivity(TipMessageDialog.class, tip).setup();
        dialog.get().findViewById(R.id.tv_task_success_yes).performClick();
        dialog.destroy();
        // Retrying the refused photo starts a new tip, this time the one saying the limit is
        // reached.
        big(tap(screen, 0)).findViewById(R.id.iv_select_big_retry).performClick();
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra("message").startsWith("本任务照片数量已经到达上限"));
    }

    @Test
    public void failedPhotoIsQueuedAgainTenSecondsAfterTheQueueRunsDry() throws Exception {
        UploadActivity screen = open(createEvent(0));
        // The file does not exist yet when picked, so the upload fails straight away.
        FileUUidBean photo = pick(screen, new File(app.getFilesDir(), "DCIM/Camera/late.jpg")).get(0);
        assertEquals(UploadState.ERROR, photo.getUploadState());
        // picture("late.jpg") writes to the same DCIM/Camera path, so the queued bean now points
        // at a real file.
        picture("late.jpg");
        // Ten seconds of main-looper time pass with the queue empty, which queues the failed photo
        // again.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        idleUntil(() -> photo.getUploadState() == UploadState.SUCCESS);
    }

    @Test
    public void pcLinkIsCopiedToTheClipboard() {
        String event = createEvent(0);
        UploadActivity screen = open(event);
        screen.findViewById(R.id.ll_pc).performClick();
        idleUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("copyUrlSuccessDialog") != null);
        ClipData clip = app.getSystemService(ClipboardManager.class).getPrimaryClip();
        // The clipboard holds the backend file URL for the event's manage path.
        assertEquals(backend().fileUrl("manage/" + event), clip.getItemAt(0).getText().toString());
    }

    @Test
    public void newPhotoPeriodStartsFromTheMoreMenu() {
        UploadActivity screen = open(createEvent(0));
        screen.findViewById(R.id.iv_upload_more).performClick();
        screen.getPopupWindow().getContentView().findViewById(R.id.iv_upload_more_time).performClick();
        // Runs the pending transaction so the period dialog can be found by its tag and its view
        // used.
        screen.getSupportFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("perioTimeDialog");
        dialog.requireView().findViewById(R.id.tv_delete_image_yes).performClick();
        idleUntil(() -> "已开启新的时段".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void cameraShotIsQueuedAndReachesTheBackendByteForByte() throws Exception {
        FakeCamera camera = FakeCamera.plugIn(app, 0x1234);
        UploadActivity screen = open(createEvent(0));
        // The screen starts CameraService itself; its start intent is taken from the started
        // services so the service is built with it.
        Intent start = shadowOf(app).getAllStartedServices().stream()
                .filter(i -> i.getComponent().getClassName().equals(CameraService.class.getName())).findFirst().get();
        // startCommand(0, 1) passes no flags and start id 1.
        cameraService = Robolectric.buildService(CameraService.class, start).create().startCommand(0, 1);
        TextView status = screen.getUploadImageAdapter().getHeaderLayout().findViewById(R.id.tv_upload_camera_status);
        idleUntil(() -> status.getVisibility() == View.VISIBLE);
        assertEquals("相机已连接，现在拍摄可立即上传", status.getText().toString());
        byte[] jpeg = Files.readAllBytes(picture("shot.jpg").toPath());
        // The shot never stays in the grid, so its bean is captured from the event the camera
        // service posts.
        Shots shots = new Shots();
        EventBus.getDefault().register(shots);
        camera.takePicture(jpeg);
        // a finished upload leaves the grid at once: the shot is taken as the camera service hands it on
        idleUntil(() -> "上传完毕".contentEquals(screen.getNumTextView().getText()));
        FileUUidBean shot = shots.queued.get(0);
        assertEquals(UploadState.SUCCESS, shot.getUploadState());
        assertArrayEquals(jpeg, backend().storedObject(shot.getSdkKey()));
        // The shot's local file is removed once it has uploaded.
        assertFalse(shot.file.exists());
    }

    /** What the camera service hands to the upload service. */
    public static class Shots {
        /**
         * A copy-on-write list lets the test read while the subscriber adds on whatever thread
         * posts the event.
         */
        final List<FileUUidBean> queued = new CopyOnWriteArrayList<>();

        /**
         * Default thread mode, so onShot runs on the thread that posts the event.
         */
        @Subscribe
        public void onShot(CameraImageAddFileEvent event) {
            queued.add(event.getFileUUidBean());
        }
    }

    /** The photos come back from the picker the upload screen opened, as its result intent carries them. */
    private List<FileUUidBean> pick(UploadActivity screen, File... files) {
        // The click makes the screen start the picker; that request is taken below and answered
        // directly, so no picker is built.
        screen.findViewById(R.id.ll_phone).performClick();
        List<LocalMedia> media = new ArrayList<>();
        for (File file : files) {
            LocalMedia picture = new LocalMedia();
            // Only the real path is set; that is what these tests need the screen to read.
            picture.setRealPath(file.getPath());
            media.add(picture);
        }
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                PictureSelector.putIntentResult(media));
        // A copy, so later changes to the screen's list do not change what the caller holds.
        return new ArrayList<>(screen.getImageList());
    }

    /** Taps a photo of the upload grid; returns the big view's intent it started. */
    private Intent tap(UploadActivity screen, int position) {
        UploadImageAdapter grid = screen.getUploadImageAdapter();
        // The adapter's click listener is called directly with the upload RecyclerView as the
        // view.
        grid.getOnItemClickListener().onItemClick(grid, screen.findViewById(R.id.rv_upload_content), position);
        return shadowOf(screen).getNextStartedActivity();
    }

    private SelectBigActivity big(Intent intent) {
        // Tracked, so tearDown destroys the big view too.
        return track(Robolectric.buildActivity(SelectBigActivity.class, intent)).get();
    }

    private static void confirmDelete(SelectBigActivity big) {
        big.findViewById(R.id.iv_select_big_delete).performClick();
        // The delete click adds the dialog in a pending transaction; running it makes the tag
        // lookup below find the dialog.
        big.getSupportFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) big.getSupportFragmentManager().findFragmentByTag("deleteImageForUpload");
        dialog.requireView().findViewById(R.id.tv_delete_image_yes).performClick();
    }

    /** The picker the upload screen started, with the device's pictures loaded. */
    private NineSelectImageActivity picker(UploadActivity screen) {
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        // The screen must ask for the picker with request code 188.
        assertEquals(188, started.requestCode);
        picked = started.intent;
        NineSelectImageActivity picker = track(Robolectric.buildActivity(NineSelectImageActivity.class, picked)).get();
        RecyclerView grid = picker.findViewById(R.id.rv_select_content);
        // Waits for both items and laid-out rows, since findViewHolderForAdapterPosition(0)
        // returns null until the rows exist.
        idleUntil(() -> grid.getAdapter().getItemCount() > 0 && grid.getChildCount() > 0);
        return picker;
    }

    private UploadActivity open(String event) {
        Intent intent = new Intent(app, UploadActivity.class).putExtra("eventUuid", event).putExtra("title", "运动会")
                .putExtra("avatarStr", "");
        UploadActivity screen = track(Robolectric.buildActivity(UploadActivity.class, intent)).get();
        // Tests act only after the screen has bound the upload service.
        idleUntil(screen::getUploadBound);
        return screen;
    }

    private <T extends Activity> ActivityController<T> track(ActivityController<T> controller) {
        // Recorded before setup, so a controller whose setup throws is still destroyed.
        screens.add(controller);
        return controller.setup();
    }

    /**
     * Tests that check the limit pass 1; the others pass 0 and upload several photos.
     */
    private String createEvent(long photoLimit) {
        CreateEventRequest request = new CreateEventRequest();
        request.setTitle("运动会");
        request.setPhoto_limit(photoLimit);
        // Blocks on the create call and returns the event uuid that open() puts in the intent.
        return await(ApiModel.getInstance().createEvent(request, null));
    }

    /** A JPEG file on the device, listed by the media store. */
    private File picture(String path) throws Exception {
        // Bare names go under DCIM/Camera; paths with a slash are used as given, relative to the
        // files dir.
        File file = new File(app.getFilesDir(), path.contains("/") ? path : "DCIM/Camera/" + path);
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        // One pixel at x = number of pictures so far is coloured, so every file differs; an
        // 8-pixel-wide image allows eight pictures per test, and five is the most here.
        image.setRGB(Media.pictures.size(), 1, 0xff8000);
        ImageIO.write(image, "jpg", file);
        // Listing the file makes Media return it on the next query.
        Media.pictures.add(file);
        return file;
    }

    /** The device's media store (Robolectric has none): lists the test's pictures, in the order added. */
    public static class Media extends ContentProvider {
        static final List<File> pictures = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns follow the caller's projection, in its order.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (File file : pictures) {
                Map<String, Object> row = new HashMap<>();
                // Newest gets the lowest index and so the highest id: of three pictures, the first
                // gets 3 and the last 1.
                row.put("_id", pictures.size() - pictures.indexOf(file));
                row.put("_data", file.getPath());
                row.put("mime_type", "image/jpeg");
                row.put("_size", file.length());
                // Files in the same directory share a bucket id, so the picker groups them into
                // one folder.
                row.put("bucket_id", file.getParent().hashCode());
                row.put("bucket_display_name", file.getParentFile().getName());
                row.put("_display_name", file.getName());
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // Any requested column not set in the row gets 8.
                    values[i] = row.getOrDefault(projection[i], 8);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        // @formatter:off
        @Override public boolean onCreate() { return true; }
        /**
         * Read-only: inserts, deletes and updates change nothing and return null or 0.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        // @formatter:on
    }
}
