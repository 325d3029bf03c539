/*
 * Robolectric tests of the PTP camera stack, in two tiers. The container tests encode bytes for a
 * single command, or feed bytes to one, with no camera. The device tests plug a FakeCamera in,
 * start PtpService and watch it through a Recorder listener. The Recorder's latches and semaphore
 * bring each callback back to the test thread, and its onObjectAdded asks the camera to fetch
 * every new object, which ends in onCapturedPictureReceived. Every started service is shut down,
 * inside the test or by unplug, so the singleton service is stopped before the next test runs.
 */
package com.fenrivio.ptp.ptp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.fenrivio.ptp.ptp.commands.Command;
import com.fenrivio.ptp.ptp.commands.GetObjectInfoCommand;
import com.fenrivio.ptp.ptp.commands.SonyCamera;
import com.fenrivio.ptp.ptp.commands.sony.SonyGetSDIOGetExtDeviceInfoCommand;
import com.fenrivio.ptp.ptp.commands.sony.SonySetPcModeCommand;
import com.fenrivio.ptp.ptp.model.LiveViewData;
import com.fenrivio.ptp.standin.FakeCamera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

import static java.util.concurrent.TimeUnit.SECONDS;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = FakeCamera.Connection.class)
public class PtpCameraTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Recorder recorder = new Recorder();
    /**
     * Stays null in tests that never start the service, so unplug has nothing to shut down.
     */
    private PtpService ptp;

    @After
    public void unplug() throws InterruptedException {
        if (ptp != null) {
            ptp.shutdown();
            // Waits up to 5 s for onCameraStopped so the next test does not begin while this
            // camera still runs; a timeout here is not reported.
            recorder.stopped.await(5, SECONDS);
        }
    }

    @Test
    public void commandContainerCarriesLengthTypeCodeTransactionAndParameters() {
        // No camera is needed just to encode a command.
        Command command = new SonyGetSDIOGetExtDeviceInfoCommand(null);
        command.setTransactionId(7);
        ByteBuffer buf = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
        command.encodeCommand(buf);
        // Little-endian fields: length 16, container type 1, code 0x9202, transaction 7, then one
        // parameter 0xc8.
        assertEquals("10 00 00 00 01 00 02 92 07 00 00 00 c8 00 00 00 ",
                PacketUtil.hexDumpDataOnlyToString(buf.array(), 0, buf.position()));
    }

    @Test
    public void dataContainerIsDecodedAndResponseEndsTheTransaction() {
        ByteBuffer data = ByteBuffer.allocate(77).order(ByteOrder.LITTLE_ENDIAN);
        // Data container header: length 77, type 2, code 0x1008, transaction 1; the object info
        // then starts with a 4-byte storage id and the 2-byte format 0x3801.
        data.putInt(77).putShort((short) 2).putShort((short) 0x1008).putInt(1).putInt(0x10001).putShort((short) 0x3801);
        // The filename field sits 64 bytes in: 12 header bytes plus 52 bytes of earlier
        // object-info fields, which stay zero.
        data.position(64);
        // A PTP string: a count of 6 characters including the terminator, then UTF-16
        // little-endian characters, ending exactly at byte 77 (64 + 1 + 12).
        data.put((byte) 6);
        for (char c : "A.JPG\0".toCharArray()) {
            data.putChar(c);
        }
        GetObjectInfoCommand command = new GetObjectInfoCommand(null, 1);
        // The data phase alone does not finish the command; only the response container does.
        assertFalse(command.receive(data, 77));
        assertTrue(command.receive(response(PtpConstants.Response.OK), 12));
        assertEquals(PtpConstants.Response.OK, command.getResponseCode());
        assertEquals("A.JPG", command.getObjectInfo().filename);
        assertEquals(0x3801, command.getObjectInfo().objectFormat);
    }

    @Test
    public void nonOkResponseIsReportedAsError() {
        SonyCamera camera = new SonyCamera(null, recorder, null);
        // The lambda stands in for the transport and answers with a 12-byte response carrying
        // 0x2002.
        new SonySetPcModeCommand(camera).exec(command -> command.receive(response(0x2002), 12));
        // The error text gives the response code in decimal: 0x2002 is 8194.
        assertTrue(recorder.error, recorder.error.endsWith("error code 8194"));
    }

    @Test
    public void vendorIdChoosesTheCamera() throws InterruptedException {
        // Each vendor id is paired with the camera class at the same index; the last id expects
        // the generic PtpCamera.
        int[] vendorIds = {0x054C, 0x04B0, 0x04A9, 0x1234};
        Class<?>[] cameras = {SonyCamera.class, NikonCamera.class, EosCamera.class, PtpCamera.class};
        for (int i = 0; i < vendorIds.length; i++) {
            // A fresh Recorder for each vendor, because its start and stop latches count down only
            // once.
            recorder = new Recorder();
            plugInAndStart(vendorIds[i]);
            assertEquals(cameras[i], recorder.camera.getClass());
            // Each camera is shut down and its stop awaited before the next vendor is plugged in.
            ptp.shutdown();
            assertTrue(recorder.stopped.await(5, SECONDS));
        }
    }

    @Test
    public void sonyCameraDeliversTheShot() throws InterruptedException {
        assertShotDelivered(0x054C, true);
    }

    @Test
    public void nikonCameraDeliversTheShotsItReportsToCheckEvents() throws InterruptedException {
        assertShotDelivered(0x04B0, false);
    }

    @Test
    public void plainPtpCameraDeliversTheShot() throws InterruptedException {
        assertShotDelivered(0x1234, false);
    }

    /** Two shots, one after the other, each delivered whole. */
    private void assertShotDelivered(int vendorId, boolean sony) throws InterruptedException {
        FakeCamera camera = plugInAndStart(vendorId);
        for (int shot = 1; shot <= 2; shot++) {
            // A 40000-byte payload seeded by the shot number, so the two shots differ yet repeat
            // from run to run.
            byte[] jpeg = new byte[40000];
            new Random(shot).nextBytes(jpeg);
            camera.takePicture(jpeg);
            // One permit is released per delivered picture, after the Recorder has stored its
            // fields.
            assertTrue(recorder.pictures.tryAcquire(15, SECONDS));
            assertArrayEquals(jpeg, recorder.raw);
            // The expected names run DSC00001.JPG, then DSC00002.JPG.
            assertEquals("DSC0000" + shot + ".JPG", recorder.filename);
            assertEquals(sony, recorder.sony);
        }
    }

    private FakeCamera plugInAndStart(int vendorId) throws InterruptedException {
        FakeCamera camera = FakeCamera.plugIn(context, vendorId);
        // Kept in the field so unplug can shut it down if the test fails midway.
        ptp = PtpService.Singleton.getInstance(context);
        ptp.setCameraListener(recorder);
        // The service reports its start through the listener; the 5-s wait fails the test if that
        // never comes.
        ptp.initialize(context, new Intent());
        assertTrue(recorder.started.await(5, SECONDS));
        return camera;
    }

    /**
     * A PTP response container: length 12, type 3, the given code, transaction 1.
     */
    private static ByteBuffer response(int code) {
        return ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).putInt(12).putShort((short) 3)
                .putShort((short) code).putInt(1);
    }

    /** Retrieves every added object, as the app's camera service does. */
    static class Recorder implements Camera.CameraListener {
        /**
         * One-shot latches for start and stop, so one Recorder serves a single run of the service.
         */
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch stopped = new CountDownLatch(1);
        final Semaphore pictures = new Semaphore(0);
        /**
         * Volatile so values written in callbacks are seen by the test thread.
         */
        volatile Camera camera;
        volatile String error;
        volatile String filename;
        volatile byte[] raw;
        volatile boolean sony;

        @Override
        public void onCameraStarted(Camera camera) {
            this.camera = camera;
            started.countDown();
        }

        @Override
        public void onCameraStopped(Camera camera) {
            stopped.countDown();
        }

        @Override
        public void onError(String message) {
            error = message;
        }

        @Override
        public void onObjectAdded(int objectHandle, int objectFormat) {
            // Relies on onCameraStarted having set camera; fetching the object leads to
            // onCapturedPictureReceived.
            camera.retrievePicture(objectHandle);
        }

        @Override
        public void onCapturedPictureReceived(int objectHandle, String filename, Bitmap thumbnail, Bitmap bitmap,
                                              byte[] rawData, boolean isSony) {
            this.filename = filename;
            raw = rawData;
            sony = isSony;
            // Released last, so a test that gets the permit finds this picture's fields already
            // set.
            pictures.release();
        }

        // @formatter:off
        @Override public void onNoCameraFound() { }
        /**
         * Callbacks these tests do not observe are left empty.
         */
        @Override public void onPropertyChanged(int property, int value) { }
        @Override public void onPropertyStateChanged(int property, boolean enabled) { }
        @Override public void onPropertyDescChanged(int property, int[] values) { }
        @Override public void onLiveViewStarted() { }
        @Override public void onLiveViewStopped() { }
        @Override public void onLiveViewData(LiveViewData data) { }
        @Override public void onFocusStarted() { }
        @Override public void onFocusEnded(boolean hasFocused) { }
        @Override public void onFocusPointsChanged() { }
        @Override public void onBulbStarted() { }
        @Override public void onBulbStopped() { }
        @Override public void onBulbExposureTime(int seconds) { }
        // @formatter:on
    }
}
