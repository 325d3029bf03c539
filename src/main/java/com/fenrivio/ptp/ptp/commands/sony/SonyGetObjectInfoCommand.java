/*
 * Requests the info record for one object handle with opcode 0x1008 and keeps the parsed
 * ObjectInfo for the caller. The handle is fixed at construction. decodeData parses the whole data
 * phase into a new ObjectInfo, which getObjectInfo returns until reset clears it. The record is
 * logged only for handle -16383.
 */
package com.fenrivio.ptp.ptp.commands.sony;

import android.util.Log;

import com.fenrivio.ptp.ptp.PtpCamera;
import com.fenrivio.ptp.ptp.PtpConstants;
import com.fenrivio.ptp.ptp.commands.Command;
import com.fenrivio.ptp.ptp.model.ObjectInfo;

import java.nio.ByteBuffer;

public class SonyGetObjectInfoCommand extends Command {

    // out
    private final int outObjectHandle;
    private final String TAG = SonyGetObjectInfoCommand.class.getSimpleName();
    // in
    private ObjectInfo inObjectInfo;

    public SonyGetObjectInfoCommand(PtpCamera camera, int objectHandle) {
        super(camera);
        outObjectHandle = objectHandle;
    }

    public ObjectInfo getObjectInfo() {
        return inObjectInfo;
    }

    @Override
    public void exec(PtpCamera.IO io) {
        io.handleCommand(this);
        // The DeviceBusy hand-off happens only through exec; SonyEventAction calls
        // io.handleCommand directly and skips it.
        if (responseCode == PtpConstants.Response.DeviceBusy)
            camera.onDeviceBusy(this, true);
    }

    @Override
    public void reset() {
        super.reset();
        inObjectInfo = null;
    }

    @Override
    public void encodeCommand(ByteBuffer buf) {
        encodeCommand(buf, 0x1008, outObjectHandle);
    }

    @Override
    protected void decodeData(ByteBuffer buf, int len) {
        ObjectInfo objectInfo = new ObjectInfo(buf, len);
        inObjectInfo = objectInfo;
        if (outObjectHandle == -16383){
            Log.d("SonyInfo ObjectInfo", inObjectInfo.toString());
        }
    }
}
