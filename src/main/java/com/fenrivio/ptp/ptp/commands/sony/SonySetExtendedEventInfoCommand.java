/*
 * A camera command that encodes 0x9201 with 2 as the next argument. Run through its own exec, it
 * sends itself via the IO and reports any responseCode other than 8193 to the camera as a PTP
 * error.
 */
package com.fenrivio.ptp.ptp.commands.sony;

import com.fenrivio.ptp.ptp.PtpCamera;
import com.fenrivio.ptp.ptp.commands.SonyCamera;

import java.nio.ByteBuffer;

public class SonySetExtendedEventInfoCommand extends SonyCommand {

    public SonySetExtendedEventInfoCommand(SonyCamera camera) {
        super(camera);
    }

    @Override
    public void exec(PtpCamera.IO io) {
        io.handleCommand(this);
        if (responseCode != 8193) {
            camera.onPtpError(String.format("Couldn't initialize session! Setting extended " +
                    "event info failed, error code %s", responseCode));
        }
    }

    @Override
    public void encodeCommand(ByteBuffer buffer) {
        encodeCommand(buffer, 0x9201, 2, 0, 0);
    }
}
