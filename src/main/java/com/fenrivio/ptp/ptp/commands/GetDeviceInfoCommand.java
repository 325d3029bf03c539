/*
 * Asks the camera for its DeviceInfo dataset and passes the parsed result to the camera. This is
 * how the session learns which operations and properties the camera supports.
 */
package com.fenrivio.ptp.ptp.commands;

import com.fenrivio.ptp.ptp.PtpCamera;
import com.fenrivio.ptp.ptp.PtpConstants;
import com.fenrivio.ptp.ptp.model.DeviceInfo;

import java.nio.ByteBuffer;

public class GetDeviceInfoCommand extends Command {

    public GetDeviceInfoCommand(PtpCamera camera) {
        super(camera);
    }

    @Override
    public void encodeCommand(ByteBuffer buf) {
        encodeCommand(buf, PtpConstants.Operation.GetDeviceInfo);
    }

    @Override
    protected void decodeData(ByteBuffer buf, int length) {
        camera.onDeviceInfoReceived(new DeviceInfo(buf, length));
    }
}
