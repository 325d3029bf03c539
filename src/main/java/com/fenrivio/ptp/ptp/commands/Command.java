/*
 * Makes a PTP operation runnable from the worker queue. exec hands the command to the camera's IO,
 * which has it encode its command container and optional data container, then passes each incoming
 * container to receive until the response comes. Subclasses implement encodeCommand, usually
 * through the helper that takes a code and parameters, and override decodeData to parse payloads.
 * responseCode and transactionId are set on the worker, and reset clears the code so a busy
 * command can be sent again.
 */
package com.fenrivio.ptp.ptp.commands;

import com.fenrivio.ptp.ptp.PtpAction;
import com.fenrivio.ptp.ptp.PtpCamera;
import com.fenrivio.ptp.ptp.PtpConstants;

import java.nio.ByteBuffer;

/**
 * One PTP transaction: a command container, an optional data phase and the response. The camera's IO
 * sends and reads the containers; subclasses encode the command and decode the data.
 */
public abstract class Command implements PtpAction {

    protected final PtpCamera camera;
    protected int responseCode;
    protected int transactionId;

    public Command(PtpCamera camera) {
        this.camera = camera;
    }

    @Override
    public void exec(PtpCamera.IO io) {
        io.handleCommand(this);
    }

    public abstract void encodeCommand(ByteBuffer buf);

    /** A command container: length, type, code, transaction id, then the u32 parameters. */
    protected void encodeCommand(ByteBuffer buf, int code, int... params) {
        // Length in bytes: the 12-byte header plus 4 per parameter, e.g. two parameters give 20.
        buf.putInt(12 + 4 * params.length);
        buf.putShort((short) PtpConstants.Type.Command);
        buf.putShort((short) code);
        buf.putInt(transactionId);
        for (int param : params) {
            buf.putInt(param);
        }
    }

    public boolean hasDataToSend() {
        return false;
    }

    /** Writes the data container sent to the device after the command, when hasDataToSend. */
    public void encodeData(ByteBuffer buf) {
    }

    /** The device's data; buf stands at the payload (index 12) and length counts the whole container. */
    protected void decodeData(ByteBuffer buf, int length) {
    }

    /** Takes one whole container read from the device, from index 0 of buf. Returns true for the response. */
    public boolean receive(ByteBuffer buf, int length) {
        // Type is the u16 at offset 4; Command or Event containers fall through and return false,
        // so IO keeps reading.
        int type = buf.getShort(4) & 0xffff;
        if (type == PtpConstants.Type.Data) {
            // The reads above use absolute indexes and leave position alone, so it is set to the
            // payload start explicitly.
            buf.position(12);
            decodeData(buf, length);
        } else if (type == PtpConstants.Type.Response) {
            // The response code is the u16 at offset 6; response parameters are not kept.
            responseCode = buf.getShort(6) & 0xffff;
            return true;
        }
        return false;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setTransactionId(int transactionId) {
        this.transactionId = transactionId;
    }

    @Override
    public void reset() {
        // transactionId is left as it is, since IO assigns a fresh one on every send.
        responseCode = 0;
    }
}
