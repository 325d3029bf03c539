/*
 * Declares what the rest of the app uses to drive a camera, and the three callback interfaces it
 * reports through. PtpCamera implements it. retrievePicture only queues work, and the result
 * reaches CameraListener later on the worker thread, so a listener that updates views has to post
 * to the main thread itself. PtpService registers as the WorkerListener so it can drop its camera
 * reference when the worker ends. The picture callback is layered: the worker calls the
 * six-argument onCapturedPictureReceived, and its default forwards to the five-argument form, so a
 * listener overrides whichever of the two it needs.
 */
package com.fenrivio.ptp.ptp;

import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import com.fenrivio.ptp.ptp.model.LiveViewData;

/**
 * A camera connected over USB/PTP. Listener callbacks arrive on the camera's worker thread.
 */
public interface Camera {

    /**
     * The model string from the device info, or null until device info has been received.
     */
    String getDeviceName();

    int getVendorId();

    /** Queues GetObjectInfo and GetObject; the picture arrives in onCapturedPictureReceived. */
    void retrievePicture(int objectHandle);

    /** BitmapFactory inSampleSize for retrieved pictures. */
    void setCapturedPictureSampleSize(int sampleSize);

    /**
     * All but the four default methods are abstract, so an implementor must provide every one of
     * them.
     */
    interface CameraListener {
        void onCameraStarted(Camera camera);

        void onCameraStopped(Camera camera);

        void onNoCameraFound();

        void onError(String message);

        /**
         * Property codes here are the virtual codes PtpCamera maps from PTP codes; a PTP property
         * with no mapping never arrives here.
         */
        void onPropertyChanged(int property, int value);

        void onPropertyStateChanged(int property, boolean enabled);

        void onPropertyDescChanged(int property, int[] values);

        void onLiveViewStarted();

        void onLiveViewStopped();

        void onLiveViewData(LiveViewData data);

        void onFocusStarted();

        void onFocusEnded(boolean hasFocused);

        void onFocusPointsChanged();

        void onBulbStarted();

        void onBulbStopped();

        void onBulbExposureTime(int seconds);

        void onObjectAdded(int objectHandle, int objectFormat);

        default void onCapturedPictureReceived(int objectHandle, String filename, Bitmap thumbnail, Bitmap bitmap,
                                               byte[] rawData) {
        }

        /** The camera always calls this one; by default it passes on to the five-argument form. */
        default void onCapturedPictureReceived(int objectHandle, String filename, Bitmap thumbnail, Bitmap bitmap,
                                               byte[] rawData, boolean isSony) {
            onCapturedPictureReceived(objectHandle, filename, thumbnail, bitmap, rawData);
        }

        /** A Sony camera was found; its session is about to open. */
        default void onSony(UsbDevice device, UsbDeviceConnection connection) {
        }

        /** Connecting did not happen (no permission), so the next initialize may try again at once. */
        default void onCameraConnectClean() {
        }
    }

    interface WorkerListener {
        /** The camera's worker thread has ended and its connection is closed. */
        void onWorkerEnded(Camera camera);
    }

    interface RetrieveImageListener {
        void onImageRetrieved(int objectHandle, Bitmap image);
    }
}
