/*
 * Starts live view on a Nikon camera, waits until it is ready, then fetches one live-view frame
 * into the caller-supplied LiveViewData. exec runs three steps in order over the same IO: opcode
 * 0x9201, repeated 0x90C8 status polls, then NikonGetLiveViewImageCommand. It calls
 * camera.onLiveViewRestarted just before the image request. The reuse object is passed unchanged
 * to the image command.
 */
package com.fenrivio.ptp.ptp.commands.nikon;

import com.fenrivio.ptp.ptp.NikonCamera;
import com.fenrivio.ptp.ptp.PtpAction;
import com.fenrivio.ptp.ptp.PtpCamera;
import com.fenrivio.ptp.ptp.PtpConstants;
import com.fenrivio.ptp.ptp.commands.SimpleCommand;
import com.fenrivio.ptp.ptp.model.LiveViewData;

public class NikonGetLiveViewImageAction implements PtpAction {
    private final NikonCamera camera;
    private final LiveViewData reuse;

    public NikonGetLiveViewImageAction(NikonCamera camera, LiveViewData reuse) {
        this.camera = camera;
        this.reuse = reuse;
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
        // Only DeviceBusy replies count toward the limit, so at most ten busy answers are
        // tolerated, about three seconds of 300 ms sleeps. OK fetches the image; any other code
        // ends the wait with no image and no callback.
        while (tries < 10) {
            try { Thread.sleep(300); } catch (InterruptedException ignored) {}
            deviceStatusCommand.reset();
            io.handleCommand(deviceStatusCommand);
            if (deviceStatusCommand.getResponseCode() == PtpConstants.Response.DeviceBusy)
                tries++;
            else if (deviceStatusCommand.getResponseCode() == PtpConstants.Response.OK) {
                camera.onLiveViewRestarted();
                // device is ready, get and parse the LiveViewImage
                NikonGetLiveViewImageCommand imageCommand = new NikonGetLiveViewImageCommand(camera, reuse);
                io.handleCommand(imageCommand);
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
