/*
 * Requests the description of one device property, with the property code as the single parameter.
 * The parsed description goes back to the camera under that same code.
 */
package com.fenrivio.ptp.ptp.commands;

import com.fenrivio.ptp.ptp.PtpCamera;
import com.fenrivio.ptp.ptp.PtpConstants;
import com.fenrivio.ptp.ptp.model.DevicePropDesc;

import java.nio.ByteBuffer;

public class GetDevicePropDescCommand extends Command {
    /**
     * Kept so the reply is reported under the property that was asked for.
     */
    private final int property;

    public GetDevicePropDescCommand(PtpCamera camera, int property) {
        super(camera);
        this.property = property;
    }

    @Override
    public void encodeCommand(ByteBuffer buf) {
        encodeCommand(buf, PtpConstants.Operation.GetDevicePropDesc, property);
    }

    @Override
    protected void decodeData(ByteBuffer buf, int length) {
        camera.onPropertyDescChanged(property, new DevicePropDesc(buf, length));
    }
}
