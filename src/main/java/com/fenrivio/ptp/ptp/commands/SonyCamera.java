/*
 * Adapts PtpCamera for a vendor's bodies: once the session opens, it gathers the device's
 * supported property codes, maps some codes to virtual property numbers and queues descriptor
 * requests for them. Event handling runs on two paths. A background thread reads raw packets from
 * the USB connection and counts its passes, while queueEventCheck adds a SonyEventAction to the
 * queue only after that count passes five. Closing the session stops the thread and resets the
 * static flags on SonyEventAction.
 */
package com.fenrivio.ptp.ptp.commands;

import android.util.Log;

import com.fenrivio.ptp.ptp.Camera;
import com.fenrivio.ptp.ptp.FocusPoint;
import com.fenrivio.ptp.ptp.PacketUtil;
import com.fenrivio.ptp.ptp.PtpAction;
import com.fenrivio.ptp.ptp.PtpCamera;
import com.fenrivio.ptp.ptp.PtpUsbConnection;
import com.fenrivio.ptp.ptp.commands.sony.SonyEventAction;
import com.fenrivio.ptp.ptp.commands.sony.SonyOpenSessionAction;
import com.fenrivio.ptp.ptp.model.DevicePropDesc;
import com.fenrivio.ptp.ptp.model.LiveViewData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SonyCamera extends PtpCamera {

    String TAG = "SonyCamera";
    private Set<Integer> supportedOperations;
    /**
     * Always empty, so the merge loop in onSessionOpened adds no codes.
     */
    private final int[] vendorPropCodes = new int[0];

    /**
     * Keeps the polling thread's loop running; onSessionClosed clears it, which lets the thread
     * exit once its current read returns.
     */
    private boolean startEvent = true;
    private final PtpUsbConnection ptpUsbConnection;

    public SonyCamera(PtpUsbConnection ptpUsbConnection, Camera.CameraListener callback, Camera.WorkerListener workerListener) {
        super(ptpUsbConnection, callback, workerListener);
        this.histogramSupported = false;
        Log.d(TAG, "SonyCamera");
        this.ptpUsbConnection = ptpUsbConnection;
    }

    /**
     * Code 20493 gets a descriptor request whenever the device lists it, separately from the loop
     * below, even though it is not among the mapped codes.
     */
    private void onPropertyCodesReceived(Set<Integer> supportedPropertyCodes) {

        if (supportedPropertyCodes.contains(20493)) {
            queue.add(new GetDevicePropDescCommand(this, 20493));
        }
        Log.d(TAG, "onPropertyCodesReceived");
        addPropertyMapping(2, 20487);
        addPropertyMapping(3, 20495);
        addPropertyMapping(4, 20485);

        addPropertyMapping(5, 20494);

        addPropertyMapping(6, 20481);

        addPropertyMapping(9, 20490);

        addPropertyMapping(11, 20491);

        addPropertyMapping(12, 20508);

        addPropertyMapping(16, 20496);

        // A code gets a descriptor request only if the device reports it and it appears in
        // ptpToVirtualProperty or ptpInternalProperties; mapped codes the device lacks are never
        // queried.
        for (Integer propertyCode : supportedPropertyCodes) {

            if (ptpToVirtualProperty.containsKey(propertyCode) || ptpInternalProperties.contains(propertyCode)) {
                queue.add(new GetDevicePropDescCommand(this, propertyCode));

            }
        }
    }

    @Override
    public void onSessionOpened() {
        super.onSessionOpened();

        Log.d("SonyInfo", "onSessionOpened");
        Log.d("SonyInfo", "getProductId-->" + getProductId());
        Log.d("SonyInfo","song相机已成功开启");
        // A set, so a code the device lists twice is queued once; a null deviceInfo or a null
        // property array just leaves the set empty.
        Set<Integer> propertyCodes = new HashSet<>();
        if (deviceInfo != null) {

            if (deviceInfo.devicePropertiesSupported != null) {
                for (int i = 0; i < deviceInfo.devicePropertiesSupported.length; i++) {
                    propertyCodes.add(deviceInfo.devicePropertiesSupported[i]);
                }
            }
        }

        for (int vendorPropCode : this.vendorPropCodes) {
            propertyCodes.add(vendorPropCode);
        }

        onPropertyCodesReceived(propertyCodes);


        Log.d("SonyInfo", "开始监听sony相机");

    }

    @Override
    protected void openSession() {
        Log.d(TAG, "openSession");
        queue.add(new SonyOpenSessionAction(this));
    }

    @Override
    public void onSessionClosed() {
        super.onSessionClosed();
        startEvent=false;
        SonyEventAction.readPhoto=false;
        SonyEventAction.notRequest=false;
        SonyEventAction.count=0;
    }

    // Polls the camera for event packets on a background thread until the session closes
    public void queueSonyEventCheck() {
        // The counter restarts here, so queueEventCheck holds back SonyEventAction until the count
        // climbs to six again.
        startEvent = true;
        SonyEventAction.count = 0;
      new Thread() {
          @Override
          public void run() {
              while (startEvent) {
                  int inMax = ptpUsbConnection.getMaxPacketInSize();
                  // Sized to the larger of the in and out packet sizes, so it always holds the
                  // inMax bytes requested below; a fresh buffer is made on every pass.
                  ByteBuffer inBb = ByteBuffer.allocate(Math.max(ptpUsbConnection.getMaxPacketInSize(), ptpUsbConnection.getMaxPacketOutSize()));
                  inBb.order(ByteOrder.LITTLE_ENDIAN);
                  inBb.position(0);
                  // A result of zero or less counts as no data, and only the counter advances.
                  int code = ptpUsbConnection.bulkSonyTransferIn(inBb.array(), inMax, 500);
                  if(code>0){

                      PacketUtil.logHexdump("SonyInfo", inBb.array(), 16);
                      String outCode = PacketUtil.hexDumpDataOnlyToString(inBb.array(), 0,2);
                      Log.d("SonyInfo", "开始打印 code --> " + outCode.split(" ")[0] + outCode.split(" ")[1]);

                  }
                  // Counts every pass, timeouts included, so the count tracks polling passes
                  // rather than packets received.
                  SonyEventAction.count++;

              }
          }
      }.start();


    }

    @Override
    protected void queueEventCheck() {
        // With count at 5 nothing is queued; at 6 or more a new SonyEventAction is added on each
        // call.
        if (SonyEventAction.count > 5)
            queue.add(new SonyEventAction(this));

    }

    public void onEventObjectAdded(int objectHandle){
        Log.d(TAG, "onEventObjectAdded");
    }
    /**
     * Valid only after onOperationCodesReceived has stored the set; until then the field is null.
     */
    public boolean hasSupportForOperation(int operationCode) {
        Log.d(TAG, "hasSupportForOperation");
        return this.supportedOperations.contains(operationCode);
    }


    /**
     * Left empty, as are setLiveView, setLiveViewAfArea, driveLens and focus, so these requests
     * have no effect on this camera.
     */
    @Override
    public void getLiveViewPicture(LiveViewData data) {

    }

    @Override
    public void onDeviceBusy(PtpAction action, boolean fromEvent) {
        super.onDeviceBusy(action, fromEvent);

    }

    @Override
    public void onPropertyDescChanged(int propertyCode, DevicePropDesc devicePropertyDesc) {
        super.onPropertyDescChanged(propertyCode, devicePropertyDesc);
        Log.d(TAG, "onPropertyDescChanged");
    }

    @Override
    public void onPropertyChanged(int propertyCode, int previousValue, int newValue) {
        super.onPropertyChanged(propertyCode, previousValue, newValue);
        Log.d(TAG, "onPropertyChanged");
    }



    @Override
    protected void onOperationCodesReceived(Set<Integer> supportedOperations) {
        this.supportedOperations = supportedOperations;
        Log.d(TAG, "onOperationCodesReceived");
    }

    @Override
    public int getVendorId() {
        return 1356;
    }

    @Override
    protected boolean isBulbCurrentShutterSpeed() {
        return false;
    }
    @Override
    public void setLiveView(boolean enable) {

    }

    @Override
    public void setLiveViewAfArea(float x, float y) {

    }
    @Override
    public void driveLens(int positionType, int drivePos) {

    }
    /**
     * Returns false for every code, so no property is reported as settable.
     */
    @Override
    public boolean isSettingPropertyPossible(int propertyCode) {
        return false;
    }
    @Override
    public void focus() {

    }

    /**
     * Returns null rather than an empty list, so callers must check for null.
     */
    @Override
    public List<FocusPoint> getFocusPoints() {
        return null;
    }
}
