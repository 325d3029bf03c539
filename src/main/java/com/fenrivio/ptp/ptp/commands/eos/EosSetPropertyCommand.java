/*
 * Sets one Canon EOS property. The request carries no parameters, hasDataToSend makes a data phase
 * follow, and that phase is written here with the property and value.
 */
package com.fenrivio.ptp.ptp.commands.eos;

import com.fenrivio.ptp.ptp.EosCamera;
import com.fenrivio.ptp.ptp.PtpConstants;
import com.fenrivio.ptp.ptp.commands.Command;

import java.nio.ByteBuffer;

/** Canon EOS SetDevicePropValue: the data phase carries size 12, the property and its value. */
public class EosSetPropertyCommand extends Command {
    private final int property;
    private final int value;

    public EosSetPropertyCommand(EosCamera camera, int property, int value) {
        super(camera);
        this.property = property;
        this.value = value;
    }

    @Override
    public void encodeCommand(ByteBuffer buf) {
        encodeCommand(buf, PtpConstants.Operation.EosSetDevicePropValue);
    }

    @Override
    public boolean hasDataToSend() {
        return true;
    }

    @Override
    public void encodeData(ByteBuffer buf) {
        // 24 is the whole container: a 12-byte header (length 4, type 2, code 2, transaction id 4)
        // plus three 4-byte ints.
        buf.putInt(24);
        buf.putShort((short) PtpConstants.Type.Data);
        buf.putShort((short) PtpConstants.Operation.EosSetDevicePropValue);
        buf.putInt(transactionId);
        buf.putInt(12);
        buf.putInt(property);
        buf.putInt(value);
    }
}
