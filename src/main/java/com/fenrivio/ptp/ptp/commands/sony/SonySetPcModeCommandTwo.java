/*
 * Identical to SonySetPcModeCommand, including its error message, except that encodeCommand passes
 * 3 where that class passes 1. SonyOpenSessionAction sends it as the sixth step of its chain.
 */
package com.fenrivio.ptp.ptp.commands.sony;

import com.fenrivio.ptp.ptp.PtpCamera;
import com.fenrivio.ptp.ptp.commands.SonyCamera;

import java.nio.ByteBuffer;

public class SonySetPcModeCommandTwo extends SonyCommand {

    public SonySetPcModeCommandTwo(SonyCamera camera) {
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
        encodeCommand(buffer, 0x9201, 3, 0, 0);
    }
}
