/*
 * Fetches the ObjectInfo dataset for one handle. Run on its own, it also reports the new object,
 * or a busy device, to the camera. When it runs inside another action, that action reads the
 * result through getObjectInfo.
 */
package com.fenrivio.ptp.ptp.commands;

import com.fenrivio.ptp.ptp.PtpCamera;
import com.fenrivio.ptp.ptp.PtpConstants;
import com.fenrivio.ptp.ptp.model.ObjectInfo;

import java.nio.ByteBuffer;

public class GetObjectInfoCommand extends Command {
    private final int objectHandle;
    private ObjectInfo objectInfo;

    public GetObjectInfoCommand(PtpCamera camera, int objectHandle) {
        super(camera);
        this.objectHandle = objectHandle;
    }

    public ObjectInfo getObjectInfo() {
        return objectInfo;
    }

    /** Queued on its own for an ObjectAdded event, it reports the new object with its format. */
    @Override
    public void exec(PtpCamera.IO io) {
        io.handleCommand(this);
        // By now handleCommand has set responseCode and, if data came back, objectInfo. Response
        // codes other than these two end with no callback.
        if (responseCode == PtpConstants.Response.DeviceBusy) {
            camera.onDeviceBusy(this, true);
        } else if (responseCode == PtpConstants.Response.OK) {
            camera.onObjectAdded(objectHandle, objectInfo.objectFormat);
        }
    }

    @Override
    public void encodeCommand(ByteBuffer buf) {
        encodeCommand(buf, PtpConstants.Operation.GetObjectInfo, objectHandle);
    }

    @Override
    protected void decodeData(ByteBuffer buf, int length) {
        objectInfo = new ObjectInfo(buf, length);
    }

    @Override
    public void reset() {
        super.reset();
        objectInfo = null;
    }
}
