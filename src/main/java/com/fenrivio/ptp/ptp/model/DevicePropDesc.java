/*
 * Holds one device property description decoded from a ByteBuffer: its code, data type, read-only
 * flag, factory default, current value and allowed values. decode reads fields in order from the
 * buffer's current position and advances it, choosing width and signedness from the data type. The
 * allowed values come either from an enumeration read by PacketUtil or from a min/max/step range
 * expanded into every step. After decode, description is never null, though it may be empty.
 */
package com.fenrivio.ptp.ptp.model;

import android.util.Log;

import com.fenrivio.ptp.ptp.PacketUtil;

import java.nio.ByteBuffer;

public class DevicePropDesc {
    public int code;
    public boolean readOnly;

    public int currentValue; // 当前值
    public int factoryDefault; // 默认值
    public int datatype;
    public int[] description;

    public DevicePropDesc(){

    }

    public DevicePropDesc(ByteBuffer bb, int operation) {
        decode(bb, operation);
    }

    public void decode(ByteBuffer bb, int operation) {
        this.code = bb.getShort() & 0xffff;
        this.datatype = bb.getShort() & 0xffff;
        // readOnly is true only when this byte is 0, so any nonzero byte marks the property as
        // writable.
        this.readOnly = bb.get() == 0;
        // The switch has no default branch. For any other data type, nothing after this byte is
        // read and currentValue and factoryDefault keep their earlier values.
        switch (datatype) {
            case 0x1:
            case 0x2:
                this.factoryDefault = bb.get() & 0xFF;
                this.currentValue = bb.get() & 0xFF;

                // A form flag of 2 reads an enumeration and 1 reads a range. Any other flag leaves
                // description empty.
                int formFlag = bb.get();
                if (formFlag == 2) {
                    description = PacketUtil.readU8Enumeration(bb);
                } else if (formFlag == 1) {
                    // These bounds are read as signed bytes without masking, so a byte of 0xC8
                    // gives -56 rather than 200.
                    int min = bb.get();
                    int max = bb.get();
                    int step = bb.get();
                    // Only strictly increasing bounds are expanded. When min equals max, the pair
                    // is logged and description stays empty.
                    if (max > min) {
                        description = buildRange(min, max, step);
                    }else{
                        Log.e("090909","--max--min--"+max+"---"+min);
                    }
                }
                break;
            case 0x3:
                // Type 3 keeps the sign from getShort, so 0xFFFF reads as -1.
                this.factoryDefault = bb.getShort();
                this.currentValue = bb.getShort();

                int formFlag2 = bb.get();
                if (formFlag2 == 2) {
                    description = PacketUtil.readS16Enumeration(bb);
                } else if (formFlag2 == 1) {
                    int min = bb.getShort();
                    int max = bb.getShort();
                    int step = bb.getShort();
                    description = buildRange(min, max, step);
                }
                break;
            case 0x4:
                // Type 4 masks to 0..65535, so the same 0xFFFF reads as 65535.
                this.factoryDefault = bb.getShort() & 0xffff;
                this.currentValue = bb.getShort() & 0xffff;

                int formFlag3 = bb.get();
                if (formFlag3 == 2) {
                    description = PacketUtil.readU16Enumeration(bb);
                } else if (formFlag3 == 1) {
                    int min = bb.getShort() & 0xffff;
                    int max = bb.getShort() & 0xffff;
                    int step = bb.getShort() & 0xffff;
                    description = buildRange(min, max, step);
                }
                break;
            case 0x5:
            case 0x6:
                // Types 5 and 6 read 32-bit ints with no masking, and only the enumeration form
                // fills description.
                this.factoryDefault = bb.getInt();
                this.currentValue = bb.getInt();
                if (bb.get() == 2) {
                    description = PacketUtil.readU32Enumeration(bb);
                } /* no range for long values! */
                break;
        }
        if(description==null){
            description = new int[]{};
        }
    }

    /**
     * Lists min, min+step, and so on up to the last value not above max. For example, min 0, max
     * 10, step 3 gives length 10/3+1 = 4 and the values 0, 3, 6, 9. It returns null for a step of
     * zero or less, or for max below min, and decode then replaces that null with an empty array.
     */
    private static int[] buildRange(int min, int max, int step) {
        if (step <= 0 || max < min) {
            return null;
        }
        int[] values = new int[(max - min) / step + 1];
        for (int i = 0; i < values.length; i++) {
            values[i] = min + i * step;
        }
        return values;
    }
}
