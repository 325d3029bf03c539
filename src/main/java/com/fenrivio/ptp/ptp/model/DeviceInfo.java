/*
 * Parses the DeviceInfo dataset field by field from the buffer's position. It keeps supported
 * operations and properties, manufacturer and model.
 */
package com.fenrivio.ptp.ptp.model;

import com.fenrivio.ptp.ptp.PacketUtil;

import java.nio.ByteBuffer;

/** The PTP DeviceInfo dataset; only the fields the camera uses are kept. */
public class DeviceInfo {
    public int[] operationsSupported;
    public int[] devicePropertiesSupported;
    public String manufacturer;
    public String model;

    /**
     * Every field is read in dataset order, discarded ones included, because each read advances
     * the buffer. Reading stops after model, and length is not used.
     */
    public DeviceInfo(ByteBuffer b, int length) {
        b.getShort(); // standard version
        b.getInt(); // vendor extension id
        b.getShort(); // vendor extension version
        PacketUtil.readString(b); // vendor extension description
        b.getShort(); // functional mode
        operationsSupported = PacketUtil.readU16Array(b);
        PacketUtil.readU16Array(b); // events supported
        devicePropertiesSupported = PacketUtil.readU16Array(b);
        PacketUtil.readU16Array(b); // capture formats
        PacketUtil.readU16Array(b); // image formats
        manufacturer = PacketUtil.readString(b);
        model = PacketUtil.readString(b);
    }
}
