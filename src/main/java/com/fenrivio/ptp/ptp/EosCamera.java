/*
 * Only the constructor is defined. PtpService picks this class by vendor ID, and all behaviour
 * comes from PtpCamera unchanged.
 */
package com.fenrivio.ptp.ptp;

/** Canon EOS. Nothing in the code polls EOS's vendor events, so it waits for plain PTP events. */
public class EosCamera extends PtpCamera {

    public EosCamera(PtpUsbConnection connection, CameraListener listener, WorkerListener workerListener) {
        super(connection, listener, workerListener);
    }
}
