/*
 * Static helpers that decode the variable-length parts of PTP datasets from a ByteBuffer and
 * render raw bytes as hex for logging. They rely on the caller having set the buffer to little
 * endian, as PtpCamera does. Each reader consumes exactly its bytes and leaves the position after
 * them, so a dataset is decoded field by field in order. None checks remaining(), so a short
 * buffer ends in BufferUnderflowException.
 */
package com.fenrivio.ptp.ptp;

import android.util.Log;

import java.nio.ByteBuffer;

/** Reading PTP datasets (little endian) and dumping packets. */
public final class PacketUtil {

    /** Each byte as two lowercase hex digits and one space, e.g. "0c 00 00 00 ". */
    public static String hexDumpDataOnlyToString(byte[] a, int offset, int length) {
        StringBuilder sb = new StringBuilder(length * 3);
        for (int i = offset; i < offset + length; i++) {
            // Masking turns a negative byte such as -1 into 255, so it prints as ff rather than
            // ffffffff.
            sb.append(String.format("%02x ", a[i] & 0xff));
        }
        return sb.toString();
    }

    public static void logHexdump(String tag, byte[] a, int length) {
        Log.i(tag, hexDumpDataOnlyToString(a, 0, length));
    }

    // Enumeration forms of a property description: a u16 count, then the values.

    public static int[] readU8Enumeration(ByteBuffer b) {
        // The count is masked to 0..65535, and each value is widened unsigned, so a byte 0xff
        // gives 255.
        int[] a = new int[b.getShort() & 0xffff];
        for (int i = 0; i < a.length; i++) {
            a[i] = b.get() & 0xff;
        }
        return a;
    }

    public static int[] readS16Enumeration(ByteBuffer b) {
        int[] a = new int[b.getShort() & 0xffff];
        for (int i = 0; i < a.length; i++) {
            // No mask here: values stay signed, so 0xffff reads as -1.
            a[i] = b.getShort();
        }
        return a;
    }

    public static int[] readU16Enumeration(ByteBuffer b) {
        int[] a = new int[b.getShort() & 0xffff];
        for (int i = 0; i < a.length; i++) {
            a[i] = b.getShort() & 0xffff;
        }
        return a;
    }

    public static int[] readU32Enumeration(ByteBuffer b) {
        int[] a = new int[b.getShort() & 0xffff];
        for (int i = 0; i < a.length; i++) {
            a[i] = b.getInt();
        }
        return a;
    }

    /** A dataset array of u16: a u32 count, then the values. */
    public static int[] readU16Array(ByteBuffer b) {
        // The count is read signed, so a count of 0x80000000 or more gives a negative size and
        // throws NegativeArraySizeException.
        int[] a = new int[b.getInt()];
        for (int i = 0; i < a.length; i++) {
            a[i] = b.getShort() & 0xffff;
        }
        return a;
    }

    /** A PTP string: u8 count of UTF-16LE chars including the terminating NUL (0 = empty), then the chars. */
    public static String readString(ByteBuffer b) {
        int n = b.get() & 0xff;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            // getChar reads two bytes in the buffer's order, so a little-endian buffer yields
            // UTF-16LE units; NUL units, the terminator included, are dropped.
            char c = b.getChar();
            if (c != 0) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private PacketUtil() {
    }
}
