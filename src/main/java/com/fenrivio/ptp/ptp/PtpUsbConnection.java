/*
 * Wraps an open UsbDeviceConnection and the three endpoints PtpService chose, and carries the
 * device's vendor and product IDs. The camera moves raw bytes through it without touching the
 * Android USB types. Each transfer returns the bytes moved, or a negative value on failure or
 * timeout, as bulkTransfer does.
 */
package com.fenrivio.ptp.ptp;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

/** The USB side of a PTP camera: bulk OUT for commands and data, bulk IN for data and responses, interrupt IN for events. */
public class PtpUsbConnection {
    private final UsbDeviceConnection connection;
    private final UsbEndpoint bulkOut;
    private final UsbEndpoint bulkIn;
    private final UsbEndpoint interruptIn;
    private final int vendorId;
    private final int productId;

    public PtpUsbConnection(UsbDeviceConnection connection, UsbEndpoint bulkOut, UsbEndpoint bulkIn,
                            UsbEndpoint interruptIn, int vendorId, int productId) {
        this.connection = connection;
        this.bulkOut = bulkOut;
        this.bulkIn = bulkIn;
        this.interruptIn = interruptIn;
        this.vendorId = vendorId;
        this.productId = productId;
    }

    public int getVendorId() {
        return vendorId;
    }

    public int getProductId() {
        return productId;
    }

    public int getMaxPacketInSize() {
        // Max packet size of bulk IN, which PtpCamera uses to size its read buffers.
        return bulkIn.getMaxPacketSize();
    }

    public int getMaxPacketOutSize() {
        return bulkOut.getMaxPacketSize();
    }

    public int bulkTransferOut(byte[] buffer, int length, int timeout) {
        return connection.bulkTransfer(bulkOut, buffer, length, timeout);
    }

    public int bulkTransferIn(byte[] buffer, int offset, int length, int timeout) {
        // Writes from offset in the buffer, which lets PtpCamera fill a large container piece by
        // piece.
        return connection.bulkTransfer(bulkIn, buffer, offset, length, timeout);
    }

    /** Reads the interrupt (event) endpoint: bytes read, or below 0 when nothing came within the timeout. */
    public int bulkSonyTransferIn(byte[] buffer, int length, int timeout) {
        return connection.bulkTransfer(interruptIn, buffer, length, timeout);
    }

    public void close() {
        // Closing also releases the claimed interface; every transfer afterwards fails.
        connection.close();
    }
}
