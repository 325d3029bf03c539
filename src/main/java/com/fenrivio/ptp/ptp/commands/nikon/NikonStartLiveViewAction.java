/*
 * Starts live view on a Nikon camera and notifies the camera once it stops reporting busy. It
 * sends 0x9201, then polls 0x90C8, like the live-view image action. It ends by calling
 * camera.onLiveViewStarted instead of requesting a frame.
 */
package com.fenrivio.ptp.ptp.commands.nikon;

import com.fenrivio.ptp.ptp.NikonCamera;
import com.fenrivio.ptp.ptp.PtpAction;
import com.fenrivio.ptp.ptp.PtpCamera;
import com.fenrivio.ptp.ptp.PtpConstants;
import com.fenrivio.ptp.ptp.commands.SimpleCommand;

public class NikonStartLiveViewAction implements PtpAction {
    private final NikonCamera camera;

    public NikonStartLiveViewAction(NikonCamera camera) {
        this.camera = camera;
    }

    @Override
    public void exec(PtpCamera.IO io) {
        // start live view
        SimpleCommand captureCommand = new SimpleCommand(camera, 0x9201);
        io.handleCommand(captureCommand);
        if (captureCommand.getResponseCode() != PtpConstants.Response.OK)
            return;

        // wait until the device reports ready
        SimpleCommand deviceStatusCommand = new SimpleCommand(camera, 0x90C8);
        int tries = 0;
        // The loop ends after ten DeviceBusy replies, on the first OK, or on any other response.
        // Only OK triggers onLiveViewStarted, so a camera still busy after roughly three seconds
        // is never reported as started.
        while (tries < 10) {
            try { Thread.sleep(300); } catch (InterruptedException ignored) {}
            deviceStatusCommand.reset();
            io.handleCommand(deviceStatusCommand);
            if (deviceStatusCommand.getResponseCode() == PtpConstants.Response.DeviceBusy)
                tries++;
            else if (deviceStatusCommand.getResponseCode() == PtpConstants.Response.OK) {
                camera.onLiveViewStarted();
                break;
            }
            else
                break;
        }
    }

    @Override
    public void reset() {

    }
}
