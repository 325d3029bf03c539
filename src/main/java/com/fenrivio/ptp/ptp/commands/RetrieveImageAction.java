/*
 * Runs two commands in sequence on one handle: the info fetch decides whether to download, and the
 * download's bitmap and bytes go to the camera with the info's filename. A busy device at either
 * step hands this whole action back to the camera. A later run therefore starts again from the
 * info fetch.
 */
package com.fenrivio.ptp.ptp.commands;

import com.fenrivio.ptp.ptp.PtpAction;
import com.fenrivio.ptp.ptp.PtpCamera;
import com.fenrivio.ptp.ptp.PtpConstants;

/** GetObjectInfo, then GetObject for a JPEG, handed to the camera as a captured picture. */
public class RetrieveImageAction implements PtpAction {
    private final PtpCamera camera;
    private final int objectHandle;

    public RetrieveImageAction(PtpCamera camera, int objectHandle) {
        this.camera = camera;
        this.objectHandle = objectHandle;
    }

    @Override
    public void exec(PtpCamera.IO io) {
        GetObjectInfoCommand getInfo = new GetObjectInfoCommand(camera, objectHandle);
        io.handleCommand(getInfo);
        if (getInfo.getResponseCode() == PtpConstants.Response.DeviceBusy) {
            camera.onDeviceBusy(this, true);
            return;
        }
        if (getInfo.getResponseCode() != PtpConstants.Response.OK) {
            // Other failures end silently, without any callback.
            return;
        }
        // Only pictures are downloaded: a RAW file or a folder would not decode
        int format = getInfo.getObjectInfo().objectFormat;
        if (format != PtpConstants.ObjectFormat.ExifJpeg && format != PtpConstants.ObjectFormat.Jfif) {
            return;
        }
        GetObjectCommand getObject = new GetObjectCommand(camera, objectHandle);
        io.handleCommand(getObject);
        if (getObject.getResponseCode() == PtpConstants.Response.DeviceBusy) {
            camera.onDeviceBusy(this, true);
        } else if (getObject.getResponseCode() == PtpConstants.Response.OK) {
            // The bitmap can be null when decoding failed or ran out of memory; the bytes are
            // passed either way.
            camera.onPictureReceived(objectHandle, getInfo.getObjectInfo().filename, null, getObject.getBitmap(),
                    getObject.getBytes(), false);
        }
    }

    /**
     * Nothing to clear, since each run creates fresh commands.
     */
    @Override
    public void reset() {
    }
}
