/*
 * Switches live view on or off in two steps. First it sets property 53683 to 1 or 0, unless that
 * property already holds the requested value. Then it sets or clears the value-2 bit in property
 * 53680 and reports the result to the camera. A response of 8217 hands the action to onDeviceBusy,
 * and any other response besides 8193 raises a warning.
 */
package com.fenrivio.ptp.ptp.commands.eos;

import com.fenrivio.ptp.ptp.EosCamera;
import com.fenrivio.ptp.ptp.PtpAction;
import com.fenrivio.ptp.ptp.PtpCamera;

public class EosSetLiveViewAction implements PtpAction {

    private final EosCamera camera;
    private final boolean enabled;

    @Override
    public void reset() {

    }

    public EosSetLiveViewAction(EosCamera camera, boolean enabled) {

        this.camera = camera;
        this.enabled = enabled;
    }

    @Override
    public void exec(PtpCamera.IO io) {

        int liveViewOpenMode = this.camera.getPtpProperty(53683);
        EosSetPropertyCommand setPropertyCommand;
        // Skips the write when enabling with the mode already at 1, or disabling with it already
        // at 0; any other stored value, such as 2, gets overwritten.
        if ((!this.enabled || liveViewOpenMode == 1) && (this.enabled || liveViewOpenMode == 0)) {

        } else {
            setPropertyCommand = new EosSetPropertyCommand(this.camera, 53683, this.enabled ? 1 : 0);
            io.handleCommand(setPropertyCommand);
            if (setPropertyCommand.getResponseCode() == 8217) {

                // Returns before the flag step, so 53680 is left unchanged.
                this.camera.onDeviceBusy(this, true);
                return;
            }

            if (setPropertyCommand.getResponseCode() != 8193) {
                this.camera.onPtpWarning("Couldn't open live view");
                return;
            }
        }

        int flags = this.camera.getPtpProperty(53680);
        if (this.enabled) {
            flags |= 2;
        } else {
            // -3 equals ~2, so only the value-2 bit is cleared: flags 7 become 5 here, while
            // enabling turns 5 into 7.
            flags &= -3;
        }

        setPropertyCommand = new EosSetPropertyCommand(this.camera, 53680, flags);
        io.handleCommand(setPropertyCommand);
        if (setPropertyCommand.getResponseCode() == 8217) {

            this.camera.onDeviceBusy(this, true);
        } else {

            if (setPropertyCommand.getResponseCode() == 8193) {
                if (!this.enabled) {

                    // Listeners hear of the change only after the flag write returns 8193.
                    this.camera.onLiveViewStopped();
                } else {
                    this.camera.onLiveViewStarted();
                }
            } else {

                this.camera.onPtpWarning("Couldn't open live view");
            }
        }
    }
}
