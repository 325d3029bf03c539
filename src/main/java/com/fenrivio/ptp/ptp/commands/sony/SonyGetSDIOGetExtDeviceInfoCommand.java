/*
 * Sends Sony opcode 0x9202 with the single parameter 200. Any response other than OK is reported
 * to the camera as a session initialization error. Only the response code is checked here.
 */
package com.fenrivio.ptp.ptp.commands.sony;

import com.fenrivio.ptp.ptp.PtpCamera;
import com.fenrivio.ptp.ptp.PtpConstants;
import com.fenrivio.ptp.ptp.commands.SonyCamera;

import java.nio.ByteBuffer;

public class SonyGetSDIOGetExtDeviceInfoCommand extends SonyCommand {

    public SonyGetSDIOGetExtDeviceInfoCommand(SonyCamera camera) {
        super(camera);
    }

    @Override
    public void exec(PtpCamera.IO io) {
        io.handleCommand(this);
        if (responseCode != PtpConstants.Response.OK)
            camera.onPtpError(String.format("Couldn't initialize session! Setting extended event info failed, error code %s", responseCode));
    }

    @Override
    public void encodeCommand(ByteBuffer buf) {
        encodeCommand(buf, 0x9202, 200);
    }

}
