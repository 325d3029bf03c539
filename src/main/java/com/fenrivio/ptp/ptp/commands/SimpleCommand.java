/*
 * Sends an operation code chosen by the caller, with no parameters. It adds no data handling of
 * its own.
 */
package com.fenrivio.ptp.ptp.commands;

import com.fenrivio.ptp.ptp.PtpCamera;

import java.nio.ByteBuffer;

/** An operation without parameters or data. */
public class SimpleCommand extends Command {
    private final int operation;

    public SimpleCommand(PtpCamera camera, int operation) {
        super(camera);
        this.operation = operation;
    }

    @Override
    public void encodeCommand(ByteBuffer buf) {
        encodeCommand(buf, operation);
    }
}
