/*
 * Polls a Nikon camera for pending events with opcode 0x90C7 and forwards three kinds of event to
 * the camera object. exec sends this command itself through the IO handler. When the data arrives,
 * decodeData reads a 16-bit count, then that many records, each a 16-bit event code and a 32-bit
 * value. It logs every record and dispatches the known codes to camera callbacks.
 */
package com.fenrivio.ptp.ptp.commands.nikon;

import android.util.Log;

import com.fenrivio.ptp.ptp.NikonCamera;
import com.fenrivio.ptp.ptp.PtpCamera;
import com.fenrivio.ptp.ptp.PtpConstants;

import java.nio.ByteBuffer;

public class NikonEventCheckCommand extends NikonCommand {

    private static final String TAG = NikonEventCheckCommand.class.getSimpleName();

    public NikonEventCheckCommand(NikonCamera camera) {
        super(camera);
    }

    @Override
    public void exec(PtpCamera.IO io) {
        io.handleCommand(this);
    }

    @Override
    public void encodeCommand(ByteBuffer buf) {
        encodeCommand(buf, 0x90C7);
    }

    @Override
    protected void decodeData(ByteBuffer buf, int len) {
        int numberOfEvents = buf.getShort();
        while (numberOfEvents-- > 0) {
            int event = (int)buf.getShort();
            int value = buf.getInt();
            Log.i(TAG, String.format("event %s value %s(%04x)",
                    PtpConstants.eventToString(event),
                    PtpConstants.propertyToString(value), value));
            // Only these three codes reach the camera; any other event is logged and then dropped
            // by the empty default branch.
            switch (event) {
                case 0x4002:
                    camera.onEventObjectAdded(value);
                    break;
                case 0x4006:
                    camera.onEventDevicePropChanged(value);
                    break;
                case 0x400d:
                    camera.onEventCaptureComplete();
                    break;
                default:
            }
        }
    }
}
