/*
 * Connects to a camera through a shared PTP service and shows the camera's device name and the
 * thumbnail of each received picture. onStart registers this activity as the service's camera
 * listener and initializes the service with the launching intent. onStop unregisters it and shuts
 * the service down only when the activity is finishing. Callbacks that touch views post their work
 * through runOnUiThread. The camera field is set when a camera starts and cleared when it stops,
 * and onObjectAdded uses it to request each new object.
 */
package com.fenrivio.zhefan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrivio.ptp.ptp.Camera;
import com.fenrivio.ptp.ptp.PtpService;
import com.fenrivio.ptp.ptp.model.LiveViewData;
import com.fenrivio.zhefan.base.BaseActivity;

public class CameraActivity1 extends BaseActivity implements Camera.CameraListener {

    /**
     * Ids for the managed-dialog API; dismissDialog is called with DIALOG_NO_CAMERA once a camera
     * starts.
     */
    private static final int DIALOG_PROGRESS = 0x1;
    private static final int DIALOG_NO_CAMERA = 0x2;
    private PtpService ptp;
    /**
     * Null until onCameraStarted runs and again after onCameraStopped.
     */
    private Camera camera;
    private ImageView ivCamera;
    private TextView tvName;
    private boolean isInResume;
    /**
     * True between onStart and onStop; onNewIntent reads it to decide whether to reinitialize.
     */
    private boolean isInStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avtivity_camera);
        tvName = (TextView) findViewById(R.id.camera_name);
        ivCamera = (ImageView) findViewById(R.id.iv_camera);

        // The same service instance is used by every lifecycle method below.
        ptp = PtpService.Singleton.getInstance(this);


    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // onStart was not called if this activity is already running.
        if (isInStart) {
            ptp.initialize(this, intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        isInStart = true;

        // The listener is set before initialize so callbacks raised during initialization reach
        // this activity.
        ptp.setCameraListener(this);
        ptp.initialize(this, getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        isInResume = true;

    }

    @Override
    protected void onPause() {
        super.onPause();
        isInResume = false;

    }

    @Override
    protected void onStop() {
        super.onStop();

        isInStart = false;
        // Cleared on every stop so no callbacks reach a stopped activity; the connection is shut
        // down only when finishing, so a stop that is not a finish keeps it.
        ptp.setCameraListener(null);
        if (this.isFinishing()) {
            ptp.shutdown();
        }
    }

    @Override
    public void onCameraStarted(Camera c) {
        // Stored on the calling thread right away, not inside the posted Runnable, so
        // onObjectAdded can use it without waiting for the UI thread.
        this.camera = c;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // dismissDialog throws IllegalArgumentException if that dialog was never
                    // shown, which is ignored here.
                    dismissDialog(DIALOG_NO_CAMERA);
                } catch (IllegalArgumentException ex) {
                }
                tvName.setText(c.getDeviceName());


            }
        });
    }


    @Override
    public void onCameraStopped(Camera c) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toast("相机停止运行");
                // Clears keep-screen-on alone; the other window flags stay as they are.
                getWindow().setFlags(0,
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });

        // Cleared immediately, while the toast and flag change run later on the UI thread.
        this.camera = null;

    }

    @Override
    public void onNoCameraFound() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvName.setText("没有找到相机");
            }
        });

    }

    @Override
    public void onPropertyChanged(int property, int value) {

    }

    @Override
    public void onPropertyDescChanged(int property, int[] values) {

    }

    @Override
    public void onPropertyStateChanged(int property, boolean enable) {

    }

    @Override
    public void onLiveViewStarted() {

    }

    @Override
    public void onLiveViewStopped() {

    }

    @Override
    public void onLiveViewData(LiveViewData data) {

    }

    @Override
    public void onFocusStarted() {

    }

    @Override
    public void onFocusEnded(boolean hasFocused) {

    }

    @Override
    public void onFocusPointsChanged() {

    }

    @Override
    public void onObjectAdded(int handle, int format) {
        // Needs camera to be set already; the format argument is not checked.
        camera.retrievePicture(handle);
    }

    @Override
    public void onError(final String mensaje) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null or empty message falls back to the generic error text.
                tvName.setText(TextUtils.isEmpty(mensaje) ? "相机出错" : mensaje);
            }
        });

    }

    @Override
    public void onBulbStarted() {

    }

    @Override
    public void onBulbStopped() {

    }

    @Override
    public void onBulbExposureTime(int seconds) {

    }

    @Override
    public void onCapturedPictureReceived(final int objectHandle, final String filename, final Bitmap thumbnail,
                                          Bitmap bitmap, byte[] rawImage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toast("收到图片");
                // Only the thumbnail is shown; the full bitmap and raw bytes are ignored, and a
                // null thumbnail leaves the previous image.
                if (thumbnail != null) {
                    ivCamera.setImageBitmap(thumbnail);
                }
            }
        });

    }
}
