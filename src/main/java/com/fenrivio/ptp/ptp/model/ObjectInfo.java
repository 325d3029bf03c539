/*
 * Parses the ObjectInfo dataset from the buffer, keeping format, compressed size and filename. It
 * jumps over the fixed-size fields between them.
 */
package com.fenrivio.ptp.ptp.model;

import com.fenrivio.ptp.ptp.PacketUtil;

import java.nio.ByteBuffer;

/** The PTP ObjectInfo dataset, read from the buffer's position; only the fields the camera uses are kept. */
public class ObjectInfo {
    public int objectFormat;
    public int objectCompressedSize;
    public String filename;

    public ObjectInfo(ByteBuffer b, int length) {
        b.getInt(); // storage id
        // Masked so the 16-bit code reads unsigned: 0x8000 gives 32768, not -32768.
        objectFormat = b.getShort() & 0xffff;
        b.getShort(); // protection status
        objectCompressedSize = b.getInt();
        // thumb format, size, width, height; image width, height, bit depth; parent; association type and
        // description; sequence number
        b.position(b.position() + 40);
        filename = PacketUtil.readString(b);
    }

    @Override
    public String toString() {
        return "ObjectInfo " + filename + " format " + Integer.toHexString(objectFormat) + " size " + objectCompressedSize;
    }
}
