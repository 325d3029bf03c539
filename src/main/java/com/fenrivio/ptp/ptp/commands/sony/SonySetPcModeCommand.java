/*
 * Same shape as SonySetExtendedEventInfoCommand, but it encodes 0x9201 with 1 as the next
 * argument. Its exec sends the command through the IO and passes any response code other than 8193
 * to camera.onPtpError.
 */
package com.fenrivio.ptp.ptp.commands.sony;

import com.fenrivio.ptp.ptp.PtpCamera;
import com.fenrivio.ptp.ptp.commands.SonyCamera;

import java.nio.ByteBuffer;

public class SonySetPcModeCommand extends SonyCommand {

    public SonySetPcModeCommand(SonyCamera camera) {
        super(camera);
    }

    @Override
    public void exec(PtpCamera.IO io) {
        io.handleCommand(this);
        if (responseCode != 8193) {
            camera.onPtpError(String.format("Couldn't initialize session! setting PC Mode " +
                    "failed, error code %s", responseCode));
        }
    }

    @Override
    public void encodeCommand(ByteBuffer buffer) {
        encodeCommand(buffer, 0x9201, 1, 0, 0);
    }
}
