/*
 * Replaces the interrupt-endpoint read in the idle step with a queued NikonEventCheckCommand, so
 * event polling becomes an ordinary transaction on the camera's worker queue.
 */
package com.fenrivio.ptp.ptp;

import com.fenrivio.ptp.ptp.commands.nikon.NikonEventCheckCommand;

/** Nikon: events are polled with the vendor operation CheckEvents instead of the interrupt endpoint. */
public class NikonCamera extends PtpCamera {

    public NikonCamera(PtpUsbConnection connection, CameraListener listener, WorkerListener workerListener) {
        super(connection, listener, workerListener);
    }

    @Override
    protected void queueEventCheck() {
        queue.add(new NikonEventCheckCommand(this));
    }
}
