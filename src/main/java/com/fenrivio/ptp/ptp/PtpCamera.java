/*
 * Drives one camera over a PtpUsbConnection from a single worker thread. work() queues
 * OpenSession, then loops taking actions from the queue and running them through io, which frames
 * each Command into containers, sends them on bulk OUT and feeds bulk IN containers back to it
 * until the response. The public on… methods are invoked by commands on that same thread. They
 * record state such as the session flag, device info and property values, forward to the volatile
 * CameraListener, or queue follow-up commands. Stopping is cooperative: shutdown or the first
 * error sets a flag, and the worker then closes the session, notifies both listeners and closes
 * the USB connection.
 */
package com.fenrivio.ptp.ptp;

import android.graphics.Bitmap;
import android.util.Log;

import com.fenrivio.ptp.ptp.commands.Command;
import com.fenrivio.ptp.ptp.commands.GetDevicePropDescCommand;
import com.fenrivio.ptp.ptp.commands.GetObjectInfoCommand;
import com.fenrivio.ptp.ptp.commands.OpenSessionCommand;
import com.fenrivio.ptp.ptp.commands.RetrieveImageAction;
import com.fenrivio.ptp.ptp.commands.SimpleCommand;
import com.fenrivio.ptp.ptp.model.DeviceInfo;
import com.fenrivio.ptp.ptp.model.DevicePropDesc;
import com.fenrivio.ptp.ptp.model.LiveViewData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A PTP camera. One worker thread opens the session, runs the queued actions and, whenever the queue is
 * idle, checks for events. As is, it is a plain PTP camera: ObjectAdded events come on the interrupt
 * endpoint; vendor cameras override what differs.
 */
public class PtpCamera implements Camera {

    /** Runs one command on the worker: command container, optional data out, then data in and the response. */
    public interface IO {
        /**
         * Implemented by the private handleCommand below; the worker passes this to every action
         * it runs.
         */
        void handleCommand(Command command);
    }

    private static final String TAG = "PtpCamera";
    /**
     * Milliseconds for each bulk transfer; a send that times out fails the command through
     * onPtpError.
     */
    private static final int TRANSFER_TIMEOUT = 5000;
    /**
     * How long the worker waits on an empty queue before treating it as idle and checking for
     * events.
     */
    private static final int IDLE_MS = 200;
    /**
     * Milliseconds to wait on the interrupt endpoint in each idle check.
     */
    private static final int EVENT_TIMEOUT = 100;
    /**
     * Pause before a busy action is requeued; it blocks the worker, so nothing else runs
     * meanwhile.
     */
    private static final int BUSY_RETRY_MS = 100;

    /**
     * Any thread may add to it; only the worker takes from it, one action at a time in FIFO order.
     */
    protected final LinkedBlockingQueue<PtpAction> queue = new LinkedBlockingQueue<>();
    /**
     * Maps a PTP property code to the code the listener sees; filled by addPropertyMapping, and
     * only mapped properties reach the listener.
     */
    protected final Map<Integer, Integer> ptpToVirtualProperty = new HashMap<>();
    protected final Set<Integer> ptpInternalProperties = new HashSet<>();
    /**
     * Last value seen per PTP property code, read back by getPtpProperty.
     */
    private final Map<Integer, Integer> ptpProperties = new HashMap<>();
    protected DeviceInfo deviceInfo;
    protected boolean histogramSupported;

    private final PtpUsbConnection connection;
    private final WorkerListener workerListener;
    private volatile CameraListener listener;
    private final Thread worker = new Thread(this::work, "PtpCamera");
    private final IO io = this::handleCommand;
    /**
     * Set by shutdown and onPtpError from any thread; volatile so the worker sees it at its next
     * loop, at most IDLE_MS later when idle.
     */
    private volatile boolean stopping;
    /**
     * Package-visible so PtpService can tell whether to re-report onCameraStarted.
     */
    volatile boolean sessionOpen;
    /**
     * Touched only by handleCommand on the worker.
     */
    private int transactionId;
    /**
     * Volatile because the setter runs on the caller's thread while the worker reads it.
     */
    private volatile int capturedPictureSampleSize = 1;

    public PtpCamera(PtpUsbConnection connection, CameraListener listener, WorkerListener workerListener) {
        this.connection = connection;
        this.listener = listener;
        this.workerListener = workerListener;
    }

    /** Starts the worker, once the camera (with its subclass fields) is constructed. */
    public void start() {
        worker.start();
    }

    /** The worker ends after its current action, then closes the session and the connection. */
    public void shutdown() {
        // Does not interrupt the worker, so an action in progress, which may span several transfer
        // timeouts, finishes first.
        stopping = true;
    }

    void setListener(CameraListener listener) {
        this.listener = listener;
    }

    private void work() {
        // Only queues OpenSession, so it runs as the loop's first action as long as nothing was
        // queued before start().
        openSession();
        while (!stopping) {
            PtpAction action;
            try {
                // An interrupt ends the loop but still runs the close-down steps below.
                action = queue.poll(IDLE_MS, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                break;
            }
            if (action != null) {
                action.exec(io);
            } else if (sessionOpen) {
                queueEventCheck();
            }
        }
        // CloseSession is sent only if the session opened; if the link has already failed, its
        // error is just logged because stopping is already set.
        if (sessionOpen) {
            handleCommand(new SimpleCommand(this, PtpConstants.Operation.CloseSession));
        }
        onSessionClosed();
        CameraListener l = listener;
        if (l != null) {
            l.onCameraStopped(this);
        }
        // Runs after onCameraStopped, so PtpService forgets this camera only once the listener has
        // been told; closing the connection comes last.
        workerListener.onWorkerEnded(this);
        connection.close();
    }

    private void handleCommand(Command command) {
        // OpenSession goes with transaction id 0, the session's transactions then count from 1
        transactionId = command instanceof OpenSessionCommand ? 0 : transactionId + 1;
        // For example, OpenSession gets 0 and the next three commands get 1, 2 and 3.
        command.setTransactionId(transactionId);
        // 512 bytes holds the 12-byte header plus parameters; the data container must fit too,
        // since the same buffer is reused for it.
        ByteBuffer out = ByteBuffer.allocate(512).order(ByteOrder.LITTLE_ENDIAN);
        command.encodeCommand(out);
        // On a failed send onPtpError has already stopped the camera, and the command never gets a
        // receive call.
        if (!send(out)) {
            return;
        }
        if (command.hasDataToSend()) {
            // clear() rewinds position to 0 so the data container overwrites the command
            // container; send uses position as the length.
            out.clear();
            command.encodeData(out);
            if (!send(out)) {
                return;
            }
        }
        // Data containers go to the command and may repeat; the loop ends only on a response
        // container or a read failure. Containers of any other type are handed to receive too,
        // which returns false for them.
        while (true) {
            ByteBuffer in = readContainer();
            if (in == null) {
                onPtpError("Couldn't read from the camera");
                return;
            }
            if (command.receive(in, in.getInt(0))) {
                return;
            }
        }
    }

    private boolean send(ByteBuffer out) {
        // A short or failed transfer, which returns a negative value, counts as an error; only the
        // bytes up to position are sent.
        if (connection.bulkTransferOut(out.array(), out.position(), TRANSFER_TIMEOUT) == out.position()) {
            return true;
        }
        onPtpError("Couldn't send to the camera");
        return false;
    }

    /** One whole container from bulk IN, from index 0 of the buffer; zero length packets are skipped. */
    private ByteBuffer readContainer() {
        // At least 16384 bytes, or one max packet if that is larger, so most containers arrive in
        // a single transfer.
        ByteBuffer in = ByteBuffer.allocate(Math.max(16384, connection.getMaxPacketInSize())).order(ByteOrder.LITTLE_ENDIAN);
        int n;
        do {
            n = connection.bulkTransferIn(in.array(), 0, in.capacity(), TRANSFER_TIMEOUT);
        } while (n == 0);
        // Fewer than 12 bytes cannot hold a container header (length, type, code, transaction id).
        if (n < 12) {
            return null;
        }
        // Declared length of the whole container, header included; e.g. 12 for a response with no
        // parameters.
        int length = in.getInt(0);
        // A larger container gets a buffer of exactly its length with the bytes already read
        // copied in; position is left at n, but readers use absolute indexes or set it themselves.
        if (length > in.capacity()) {
            in = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN).put(in.array(), 0, n);
        }
        // Reads the rest into the array at offset n until the declared length is reached; e.g. a
        // 100000-byte container with 16384 bytes in the first read needs 83616 more.
        while (n < length) {
            int read = connection.bulkTransferIn(in.array(), n, length - n, TRANSFER_TIMEOUT);
            // A zero read just loops again; only a negative result gives up.
            if (read < 0) {
                return null;
            }
            n += read;
        }
        return in;
    }

    protected void openSession() {
        // Queued rather than run directly, so it goes through the same worker loop and transaction
        // numbering.
        queue.add(new OpenSessionCommand(this));
    }

    public void onSessionOpened() {
        // From here the idle loop starts checking for events.
        sessionOpen = true;
        CameraListener l = listener;
        if (l != null) {
            l.onCameraStarted(this);
        }
    }

    public void onSessionClosed() {
        // Stops further event checks; work() calls it once its loop ends.
        sessionOpen = false;
    }

    public void onDeviceInfoReceived(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
        // Boxed into a set so subclasses can test for an operation code with contains().
        Set<Integer> operations = new HashSet<>();
        for (int operation : deviceInfo.operationsSupported) {
            operations.add(operation);
        }
        onOperationCodesReceived(operations);
    }

    /** For vendor cameras that look at the operations the device supports. */
    protected void onOperationCodesReceived(Set<Integer> operations) {
    }

    /**
     * Always false in plain PTP; subclasses may override it.
     */
    protected boolean isBulbCurrentShutterSpeed() {
        return false;
    }

    /** Plain PTP: reads an event container from the interrupt endpoint if one comes within a short wait. */
    protected void queueEventCheck() {
        // Runs on the worker whenever the queue stayed empty, and blocks for up to EVENT_TIMEOUT,
        // so an idle round takes up to IDLE_MS + EVENT_TIMEOUT = 300 ms.
        ByteBuffer b = ByteBuffer.allocate(connection.getMaxPacketInSize()).order(ByteOrder.LITTLE_ENDIAN);
        int n = connection.bulkSonyTransferIn(b.array(), b.capacity(), EVENT_TIMEOUT);
        // An event container holds a u32 length, u16 type, u16 event code and u32 transaction id,
        // then its first parameter at index 12, which for ObjectAdded is the handle; 16 bytes are
        // needed to hold it. Other events are ignored.
        if (n >= 16 && b.getShort(4) == PtpConstants.Type.Event
                && (b.getShort(6) & 0xffff) == PtpConstants.Event.ObjectAdded) {
            onEventObjectAdded(b.getInt(12));
        }
    }

    /** Asks for the new object's info, which reports it with its format to onObjectAdded. */
    public void onEventObjectAdded(int objectHandle) {
        // Queued, not run, because this is called on the worker in the middle of another step.
        queue.add(new GetObjectInfoCommand(this, objectHandle));
    }

    public void onObjectAdded(int objectHandle, int objectFormat) {
        CameraListener l = listener;
        if (l != null) {
            l.onObjectAdded(objectHandle, objectFormat);
        }
    }

    public void onEventDevicePropChanged(int property) {
        // Fetches the property's whole description rather than just its value.
        queue.add(new GetDevicePropDescCommand(this, property));
    }

    public void onEventCaptureComplete() {
        Log.i(TAG, "capture complete");
    }

    /**
     * With requeue, the action is cleared and put at the back of the queue after the pause, so
     * other queued actions run before the retry; without requeue it is dropped.
     */
    public void onDeviceBusy(PtpAction action, boolean requeue) {
        Log.i(TAG, "device busy");
        if (requeue) {
            action.reset();
            try {
                // An interrupt only cuts the pause short; the action is still requeued.
                Thread.sleep(BUSY_RETRY_MS);
            } catch (InterruptedException ignored) {
            }
            queue.add(action);
        }
    }

    /** The first error stops the camera and goes to the listener; later ones are only logged. */
    public void onPtpError(String message) {
        Log.e(TAG, message);
        // Errors after stopping, such as from CloseSession on a dead link, are only logged, so the
        // listener hears at most one onError per camera.
        if (stopping) {
            return;
        }
        stopping = true;
        CameraListener l = listener;
        if (l != null) {
            l.onError(message);
        }
    }

    public void onPtpWarning(String message) {
        Log.w(TAG, message);
    }

    protected void addPropertyMapping(int virtualProperty, int ptpProperty) {
        // Keyed by PTP code, so mapping a second virtual code to the same PTP code replaces the
        // first.
        ptpToVirtualProperty.put(ptpProperty, virtualProperty);
    }

    public void onPropertyDescChanged(int property, DevicePropDesc desc) {
        // Stored even for unmapped properties, so getPtpProperty also works for internal ones.
        ptpProperties.put(property, desc.currentValue);
        Integer virtualProperty = ptpToVirtualProperty.get(property);
        CameraListener l = listener;
        if (virtualProperty != null && l != null) {
            l.onPropertyDescChanged(virtualProperty, desc.description);
        }
    }

    public void onPropertyChanged(int property, int previousValue, int newValue) {
        ptpProperties.put(property, newValue);
        Integer virtualProperty = ptpToVirtualProperty.get(property);
        CameraListener l = listener;
        if (virtualProperty != null && l != null) {
            l.onPropertyChanged(virtualProperty, newValue);
        }
    }

    /** The property's last known value, 0 before any. */
    public int getPtpProperty(int property) {
        Integer value = ptpProperties.get(property);
        // A stored value of 0 cannot be told apart from a property never seen.
        return value != null ? value : 0;
    }

    public void onPictureReceived(int objectHandle, String filename, Bitmap thumbnail, Bitmap bitmap, byte[] rawData,
                                  boolean isSony) {
        CameraListener l = listener;
        if (l != null) {
            l.onCapturedPictureReceived(objectHandle, filename, thumbnail, bitmap, rawData, isSony);
        }
    }

    public void onLiveViewStarted() {
        CameraListener l = listener;
        if (l != null) {
            l.onLiveViewStarted();
        }
    }

    public void onLiveViewRestarted() {
        // A restart is reported to the listener as a plain start.
        onLiveViewStarted();
    }

    public void onLiveViewStopped() {
        CameraListener l = listener;
        if (l != null) {
            l.onLiveViewStopped();
        }
    }

    public void onLiveViewReceived(LiveViewData data) {
        CameraListener l = listener;
        if (l != null) {
            l.onLiveViewData(data);
        }
    }

    @Override
    public String getDeviceName() {
        // Null until onDeviceInfoReceived has run.
        return deviceInfo != null ? deviceInfo.model : null;
    }

    @Override
    public int getVendorId() {
        return connection.getVendorId();
    }

    public int getProductId() {
        return connection.getProductId();
    }

    @Override
    public void retrievePicture(int objectHandle) {
        queue.add(new RetrieveImageAction(this, objectHandle));
    }

    @Override
    public void setCapturedPictureSampleSize(int sampleSize) {
        // Applies to pictures decoded after this call; 1, the initial value, means full
        // resolution.
        capturedPictureSampleSize = sampleSize;
    }

    public int getCapturedPictureSampleSize() {
        return capturedPictureSampleSize;
    }

    // Plain PTP has no standard operations for live view, focus or the lens; vendor cameras override these.

    public void setLiveView(boolean enabled) {
    }

    public void getLiveViewPicture(LiveViewData data) {
    }

    public void setLiveViewAfArea(float x, float y) {
    }

    public void driveLens(int positionType, int drivePos) {
    }

    /**
     * False in plain PTP, so no property counts as settable.
     */
    public boolean isSettingPropertyPossible(int property) {
        return false;
    }

    public void focus() {
    }

    public List<FocusPoint> getFocusPoints() {
        // An immutable empty list; callers must not add to it.
        return Collections.emptyList();
    }
}
