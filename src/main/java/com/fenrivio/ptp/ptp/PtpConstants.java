/*
 * Holds the numeric codes the camera code sends or compares against, grouped by kind into nested
 * classes of int constants. It also has two helpers that turn an event or property code back into
 * its constant name for logging. The lookup works by reflection over a nested class's public
 * fields, so a constant added there becomes printable with no other change.
 */
package com.fenrivio.ptp.ptp;

import java.lang.reflect.Field;

/** Codes from PTP (ISO 15740) and the USB still image class. */
public final class PtpConstants {

    /**
     * Vendor IDs PtpService uses both to accept a device as a camera and to choose the camera
     * subclass.
     */
    public static final int SonyVendorId = 0x054C;
    public static final int NikonVendorId = 0x04B0;
    public static final int CanonVendorId = 0x04A9;

    public static final class Type {
        /**
         * Container types, read as the u16 at offset 4 of every container.
         */
        public static final int Command = 1;
        public static final int Data = 2;
        public static final int Response = 3;
        public static final int Event = 4;
    }

    public static final class Operation {
        public static final int GetDeviceInfo = 0x1001;
        public static final int OpenSession = 0x1002;
        public static final int CloseSession = 0x1003;
        public static final int GetObjectInfo = 0x1008;
        public static final int GetObject = 0x1009;
        public static final int GetDevicePropDesc = 0x1014;
        /**
         * Vendor operation codes sit in the 0x9000 range, beside the standard 0x1000 ones.
         */
        public static final int NikonGetLiveViewImage = 0x9203;
        public static final int EosSetDevicePropValue = 0x9110;
    }

    public static final class Response {
        public static final int OK = 0x2001;
        public static final int DeviceBusy = 0x2019;
        public static final int SessionAlreadyOpen = 0x201E;
    }

    public static final class Event {
        /**
         * ObjectAdded is the only event PtpCamera's own idle check reacts to.
         */
        public static final int ObjectAdded = 0x4002;
        public static final int DevicePropChanged = 0x4006;
        public static final int CaptureComplete = 0x400D;
    }

    public static final class Property {
        public static final int BatteryLevel = 0x5001;
        public static final int WhiteBalance = 0x5005;
        public static final int FNumber = 0x5007;
        public static final int FocusMode = 0x500A;
        public static final int ExposureMeteringMode = 0x500B;
        public static final int ExposureTime = 0x500D;
        public static final int ExposureProgramMode = 0x500E;
        public static final int ExposureIndex = 0x500F;
        public static final int ExposureBiasCompensation = 0x5010;
        public static final int FocusMeteringMode = 0x501C;
    }

    public static final class ObjectFormat {
        public static final int ExifJpeg = 0x3801;
        public static final int Jfif = 0x3808;
    }

    public static String eventToString(int code) {
        return constantToString(Event.class, code);
    }

    public static String propertyToString(int code) {
        return constantToString(Property.class, code);
    }

    /** The constant's name, or the code in hex when there is none. */
    private static String constantToString(Class<?> constants, int code) {
        // getFields returns only public fields, so a constant must stay public static to be found;
        // if two constants share a value, whichever getFields lists first wins.
        for (Field f : constants.getFields()) {
            try {
                if (f.getInt(null) == code) {
                    return f.getName();
                }
            } catch (IllegalAccessException ignored) {
            }
        }
        // An undefined code such as 0x4fff prints as "0x4fff": lowercase, at least four hex
        // digits.
        return String.format("0x%04x", code);
    }

    private PtpConstants() {
    }
}
