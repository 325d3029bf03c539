/*
 * Opens the PTP session and fetches the device info in the same run. onSessionOpened is therefore
 * reported only once the camera's capabilities are known.
 */
package com.fenrivio.ptp.ptp.commands;

import com.fenrivio.ptp.ptp.PtpCamera;
import com.fenrivio.ptp.ptp.PtpConstants;

import java.nio.ByteBuffer;

/** OpenSession with session id 1. The IO sends it with transaction id 0. */
public class OpenSessionCommand extends Command {

    public OpenSessionCommand(PtpCamera camera) {
        super(camera);
    }

    /** Queued on its own, it opens a plain PTP session: OpenSession, then GetDeviceInfo. */
    @Override
    public void exec(PtpCamera.IO io) {
        io.handleCommand(this);
        // An already open session counts as success, so reconnecting without closing still goes on
        // to GetDeviceInfo.
        if (responseCode == PtpConstants.Response.OK || responseCode == PtpConstants.Response.SessionAlreadyOpen) {
            GetDeviceInfoCommand getDeviceInfo = new GetDeviceInfoCommand(camera);
            io.handleCommand(getDeviceInfo);
            if (getDeviceInfo.getResponseCode() == PtpConstants.Response.OK) {
                camera.onSessionOpened();
                return;
            }
        }
        // Failure of either step ends here, and the message carries the OpenSession response code.
        camera.onPtpError(String.format("Couldn't open session, error code %s", responseCode));
    }

    @Override
    public void encodeCommand(ByteBuffer buf) {
        encodeCommand(buf, PtpConstants.Operation.OpenSession, 1);
    }
}
