/*
 * Turns an attached USB device into a running PtpCamera. initialize either re-announces an
 * existing camera or picks a device, registers one receiver for permission replies and detach
 * broadcasts, and connects at once or after the user grants permission. connect finds an interface
 * with the three endpoint kinds, claims it, wraps it in a PtpUsbConnection and starts the camera
 * subclass for its vendor. The service holds at most one camera; the field is cleared by
 * onWorkerEnded or by shutdown, which lets a later initialize connect again.
 */
package com.fenrivio.ptp.ptp;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

import com.fenrivio.ptp.ptp.commands.SonyCamera;

/**
 * Finds a USB camera, asks for permission, opens it and starts the camera for its vendor. One per process.
 */
public class PtpService implements Camera.WorkerListener {

    public static class Singleton {
        /**
         * The first call creates the instance; the service takes its context later in initialize,
         * not here.
         */
        private static PtpService instance;

        public static synchronized PtpService getInstance(Context context) {
            if (instance == null) {
                instance = new PtpService();
            }
            return instance;
        }
    }

    private static final String TAG = "PtpService";
    private static final String ACTION_USB_PERMISSION = "com.fenrivio.ptp.USB_PERMISSION";

    private Context context;
    /**
     * Given to every camera this service creates, and passed on to a running one by
     * setCameraListener.
     */
    private volatile Camera.CameraListener listener;
    /**
     * Volatile because onWorkerEnded clears it from the camera's worker thread while other threads
     * read it.
     */
    private volatile PtpCamera camera;
    /**
     * The device the camera came from; detach broadcasts for any other device are ignored.
     */
    private UsbDevice device;
    private boolean receiverRegistered;

    /**
     * Handles both the permission reply and ACTION_USB_DEVICE_DETACHED, told apart by the intent's
     * action.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            UsbDevice d = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (ACTION_USB_PERMISSION.equals(intent.getAction())) {
                // A denial or a missing device starts no camera; onCameraConnectClean lets the app
                // call initialize again.
                if (d != null && intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    connect(d);
                } else if (listener != null) {
                    listener.onCameraConnectClean();
                }
            } else if (d != null && d.equals(device) && camera != null) {
                // Detaching only asks the camera to stop; its worker then closes the connection
                // and clears camera through onWorkerEnded.
                camera.shutdown();
            }
        }
    };

    public void setCameraListener(Camera.CameraListener listener) {
        this.listener = listener;
        if (camera != null) {
            // The running camera reports to the new listener from its next callback on.
            camera.setListener(listener);
        }
    }

    /** Connects the camera in the intent's EXTRA_DEVICE, or the first one attached. A running camera is reported again. */
    public void initialize(Context context, Intent intent) {
        PtpCamera c = camera;
        // While a camera exists this never connects again; onCameraStarted is re-sent only once
        // the session is open, and before that the worker sends it itself.
        if (c != null) {
            if (c.sessionOpen && listener != null) {
                listener.onCameraStarted(c);
            }
            return;
        }
        // The application context, so the receiver registration outlives the calling component.
        this.context = context.getApplicationContext();
        UsbManager usbManager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);
        UsbDevice d = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        // With no device in the intent, the first attached device that isCamera accepts is used,
        // in the order UsbManager lists them.
        if (d == null) {
            for (UsbDevice attached : usbManager.getDeviceList().values()) {
                if (isCamera(attached)) {
                    d = attached;
                    break;
                }
            }
        }
        if (d == null) {
            if (listener != null) {
                listener.onNoCameraFound();
            }
            return;
        }
        // Registered once and kept until shutdown, so repeated initialize calls do not stack
        // receivers.
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            // API 33 and later require an export flag on runtime receivers; a not-exported
            // receiver still gets system broadcasts and this package's own permission intent.
            if (Build.VERSION.SDK_INT >= 33) {
                this.context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                this.context.registerReceiver(receiver, filter);
            }
            receiverRegistered = true;
        }
        if (usbManager.hasPermission(d)) {
            connect(d);
        } else {
            Intent permission = new Intent(ACTION_USB_PERMISSION).setPackage(this.context.getPackageName());
            // API 31 and later require a mutability flag; it must be mutable so UsbManager can add
            // EXTRA_DEVICE and EXTRA_PERMISSION_GRANTED to the reply.
            int flags = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
            usbManager.requestPermission(d, PendingIntent.getBroadcast(this.context, 0, permission, flags));
        }
    }

    private static boolean isCamera(UsbDevice d) {
        int vendorId = d.getVendorId();
        // Any device from the three listed vendors counts whatever its interfaces; others need a
        // still image class interface.
        if (vendorId == PtpConstants.SonyVendorId || vendorId == PtpConstants.NikonVendorId
                || vendorId == PtpConstants.CanonVendorId) {
            return true;
        }
        for (int i = 0; i < d.getInterfaceCount(); i++) {
            if (d.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_STILL_IMAGE) {
                return true;
            }
        }
        return false;
    }

    private void connect(UsbDevice d) {
        // Guards against a permission reply that arrives after a camera has already started.
        if (camera != null) {
            return;
        }
        UsbDeviceConnection connection = ((UsbManager) context.getSystemService(Context.USB_SERVICE)).openDevice(d);
        if (connection == null) {
            // openDevice returns null when the device cannot be opened, e.g. if it is already
            // gone.
            onConnectError("Couldn't open the USB device");
            return;
        }
        // The first interface with bulk OUT, bulk IN and interrupt IN endpoints, as the still image class has
        for (int i = 0; i < d.getInterfaceCount(); i++) {
            UsbInterface usbInterface = d.getInterface(i);
            UsbEndpoint out = null, in = null, event = null;
            for (int e = 0; e < usbInterface.getEndpointCount(); e++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(e);
                boolean isIn = endpoint.getDirection() == UsbConstants.USB_DIR_IN;
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (isIn) {
                        in = endpoint;
                    } else {
                        out = endpoint;
                    }
                } else if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_INT && isIn) {
                    event = endpoint;
                }
            }
            // Interfaces missing any of the three endpoints are skipped; if an interface has
            // several of one kind, the last one listed is used.
            if (out == null || in == null || event == null) {
                continue;
            }
            // force=true disconnects a kernel driver holding the interface; if the claim still
            // fails, no later interface is tried.
            if (!connection.claimInterface(usbInterface, true)) {
                break;
            }
            PtpUsbConnection ptpConnection = new PtpUsbConnection(connection, out, in, event, d.getVendorId(), d.getProductId());
            // Set before the worker starts, so a detach broadcast can be matched as soon as the
            // camera exists.
            device = d;
            camera = createCamera(d, connection, ptpConnection);
            camera.start();
            return;
        }
        // Reached when no interface qualifies or the claim failed; the connection is closed since
        // no camera owns it.
        connection.close();
        onConnectError("Couldn't claim a PTP interface");
    }

    private PtpCamera createCamera(UsbDevice d, UsbDeviceConnection connection, PtpUsbConnection ptpConnection) {
        switch (d.getVendorId()) {
            case PtpConstants.SonyVendorId:
                if (listener != null) {
                    // Called before the SonyCamera is built and started, so the listener gets the
                    // raw connection before the session opens.
                    listener.onSony(d, connection);
                }
                return new SonyCamera(ptpConnection, listener, this);
            case PtpConstants.NikonVendorId:
                return new NikonCamera(ptpConnection, listener, this);
            case PtpConstants.CanonVendorId:
                return new EosCamera(ptpConnection, listener, this);
            default:
                // Any other vendor reaches here only through a still image interface and gets the
                // plain PTP camera.
                return new PtpCamera(ptpConnection, listener, this);
        }
    }

    private void onConnectError(String message) {
        Log.e(TAG, message);
        if (listener != null) {
            listener.onError(message);
        }
    }

    @Override
    public void onWorkerEnded(Camera ended) {
        // Compares identity, so an old camera that ends after a new one took its place does not
        // clear the new one.
        if (camera == ended) {
            camera = null;
        }
    }

    /** Stops the camera (its worker closes the session and reports onCameraStopped) and stops listening for USB. */
    public void shutdown() {
        PtpCamera c = camera;
        // Cleared right away, so a following initialize connects anew instead of re-reporting the
        // camera that is stopping.
        camera = null;
        if (c != null) {
            c.shutdown();
        }
        if (receiverRegistered) {
            // Registered only once initialize got that far, and context is always set by then.
            context.unregisterReceiver(receiver);
            receiverRegistered = false;
        }
    }
}
