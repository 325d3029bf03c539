package com.fenrivio.ptp.standin;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for a USB camera (a device, which a test machine has none of). It answers PTP containers on its
 * bulk endpoints and sends events on its interrupt endpoint, behind Robolectric's USB shadows: {@link Connection}
 * replaces the UsbDeviceConnection shadow (use {@code @Config(shadows = FakeCamera.Connection.class)}) and
 * ShadowUsbManager lists the device with permission granted. A Sony (vendor 0x054C) answers Sony's vendor
 * operations and offers a shot at handle 0xFFFFC001 through its 0x9209 property blob; a Nikon (0x04B0) keeps
 * its ObjectAdded events until the app polls them with CheckEvents (0x90C7); any other camera announces a shot
 * with an ObjectAdded event on the interrupt endpoint.
 */
public class FakeCamera {

    private static final int SONY = 0x054C;
    private static final int SONY_SHOT = 0xFFFFC001;
    private static final int NIKON = 0x04B0;
    private static volatile FakeCamera current;

    private final int vendorId;
    private final UsbDevice device;
    private final LinkedBlockingQueue<byte[]> bulkIn = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<byte[]> events = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<Integer> nikonAdded = new LinkedBlockingQueue<>();
    private byte[] reading;
    private int readPos;
    private final Map<Integer, byte[]> objects = new ConcurrentHashMap<>();
    private int shots;

    /** Attaches a camera of this vendor, with permission granted, in place of any attached before. */
    public static FakeCamera plugIn(Context context, int vendorId) {
        ShadowUsbManager usb = Shadow.extract(context.getSystemService(Context.USB_SERVICE));
        if (current != null) {
            usb.removeUsbDevice(current.device);
        }
        current = new FakeCamera(vendorId);
        usb.addOrUpdateUsbDevice(current.device, true);
        return current;
    }

    private FakeCamera(int vendorId) {
        this.vendorId = vendorId;
        UsbInterface ptp = new UsbInterface(0, 0, "PTP", UsbConstants.USB_CLASS_STILL_IMAGE, 1, 1);
        ptp.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                new UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                new UsbEndpoint(0x83, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 8)});
        UsbConfiguration configuration = new UsbConfiguration(1, "PTP", 0, 0);
        configuration.setInterfaces(new UsbInterface[]{ptp});
        device = new UsbDevice.Builder("/dev/bus/usb/001/002", vendorId, 0x0001, 0, 0, 0, "Stand-in", "Camera", "1.0",
                new UsbConfiguration[]{configuration}, "1", false, false, false, false, false).build(new IUsbSerialReader.Default());
    }

    /** The shutter: the JPEG becomes a new object, announced the way this vendor does. */
    public void takePicture(byte[] jpeg) {
        String name = String.format("DSC%05d.JPG", ++shots);
        int handle = vendorId == SONY ? SONY_SHOT : shots;
        objects.put(handle, concat(objectInfo(name, jpeg.length), jpeg));
        if (vendorId == NIKON) {
            nikonAdded.add(handle);
        } else if (vendorId != SONY) {
            events.add(container(4, 0x4002, 0, le(handle)));
        }
    }

    /**
     * Every operation is answered whether or not OpenSession came first, and the session is never
     * tracked. Under the PTP standard, a responder refuses everything except GetDeviceInfo and
     * OpenSession with Session Not Open until a session is open.
     */
    private void command(byte[] c) {
        ByteBuffer b = ByteBuffer.wrap(c).order(ByteOrder.LITTLE_ENDIAN);
        int code = b.getShort(6) & 0xffff, tid = b.getInt(8), param = c.length >= 16 ? b.getInt(12) : 0;
        byte[] data = null;
        int response = 0x2001;
        byte[] object = objects.get(param);
        if (code == 0x1001) {
            data = deviceInfo();
        } else if (code == 0x1008 || code == 0x1009) { // GetObjectInfo, GetObject: info and object lie end to end
            if (object == null) {
                response = 0x2009;
            } else {
                int infoLength = ByteBuffer.wrap(object).order(ByteOrder.LITTLE_ENDIAN).getInt(0);
                data = code == 0x1008 ? copy(object, 4, infoLength) : copy(object, 4 + infoLength, object.length - 4 - infoLength);
                if (code == 0x1009 && param == SONY_SHOT) {
                    objects.remove(param);
                }
            }
        } else if (vendorId == SONY && code == 0x9202) {
            data = new byte[]{(byte) 0xc8, 0};
        } else if (vendorId == SONY && code == 0x9209) {
            int shot = objects.containsKey(SONY_SHOT) ? 0x80 : 0;
            // two property records: 0xD221 (01: objects may be requested), 0xD215 (0x80xx: a new shot)
            data = new byte[]{2, 0, 0, 0, 0, 0, 0, 0, 0x21, (byte) 0xd2, 2, 0, 1, 1, 0, 1,
                    0x15, (byte) 0xd2, 4, 0, 0, 1, 0, 0, 1, (byte) shot};
        } else if (vendorId == NIKON && code == 0x90C7) { // CheckEvents: a count, then (code, parameter) records
            ByteBuffer pending = buffer().putShort((short) 0);
            for (Integer handle; (handle = nikonAdded.poll()) != null; ) {
                pending.putShort((short) 0x4002).putInt(handle);
            }
            pending.putShort(0, (short) ((pending.position() - 2) / 6));
            data = copy(pending.array(), 0, pending.position());
        } else if (code != 0x1002 && code != 0x1003 && !(vendorId == SONY && code == 0x9201)) {
            response = 0x2005; // OperationNotSupported
        }
        if (data != null) {
            bulkIn.add(container(2, code, tid, data));
        }
        bulkIn.add(container(3, response, tid, new byte[0]));
    }

    private int transfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            byte[] c = copy(buffer, offset, length);
            // An operation starts only when one OUT transfer holds a whole container of the
            // command type. Any other write, such as a data phase from the host, is reported as
            // fully sent and then dropped.
            if (c.length >= 12 && c[4] == 1) {
                command(c);
            }
            return length;
        }
        // Both reads wait at most timeout milliseconds through poll, and poll returns at once for
        // 0. On Android, a bulkTransfer timeout of 0 waits without limit, but here the same call
        // returns -1 at once when nothing is queued.
        try {
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {
                byte[] event = events.poll(timeout, TimeUnit.MILLISECONDS);
                if (event == null) {
                    return -1;
                }
                System.arraycopy(event, 0, buffer, offset, event.length);
                return event.length;
            }
            synchronized (this) {
                if (reading == null && (reading = bulkIn.poll(timeout, TimeUnit.MILLISECONDS)) == null) {
                    return -1;
                }
                int n = Math.min(length, reading.length - readPos); // a read never runs into the next container
                System.arraycopy(reading, readPos, buffer, offset, n);
                readPos += n;
                if (readPos == reading.length) {
                    reading = null;
                    readPos = 0;
                }
                return n;
            }
        } catch (InterruptedException e) {
            return -1;
        }
    }

    private byte[] deviceInfo() {
        ByteBuffer b = buffer();
        b.putShort((short) 100).putInt(0).putShort((short) 0).put((byte) 0).putShort((short) 0);
        b.putInt(5).putShort((short) 0x1001).putShort((short) 0x1002).putShort((short) 0x1003)
                .putShort((short) 0x1008).putShort((short) 0x1009);
        b.putInt(1).putShort((short) 0x4002).putInt(0).putInt(0).putInt(1).putShort((short) 0x3801);
        string(b, "Stand-in");
        string(b, "Camera");
        string(b, "1.0");
        string(b, "1");
        return copy(b.array(), 0, b.position());
    }

    /** The ObjectInfo dataset, after its own length. */
    private static byte[] objectInfo(String name, int size) {
        ByteBuffer b = buffer();
        b.putInt(0x10001).putShort((short) 0x3801).putShort((short) 0).putInt(size).putShort((short) 0);
        b.position(b.position() + 38); // thumb and image sizes, parent, association, sequence number: all 0
        string(b, name);
        b.put(new byte[3]); // capture date, modification date, keywords: empty
        return concat(le(b.position()), copy(b.array(), 0, b.position()));
    }

    private static void string(ByteBuffer b, String s) {
        b.put((byte) (s.length() + 1));
        for (char ch : s.toCharArray()) {
            b.putChar(ch);
        }
        b.putChar((char) 0);
    }

    private static byte[] container(int type, int code, int tid, byte[] payload) {
        ByteBuffer b = ByteBuffer.allocate(12 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(12 + payload.length).putShort((short) type).putShort((short) code).putInt(tid).put(payload);
        return b.array();
    }

    private static ByteBuffer buffer() {
        return ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] le(int value) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }

    private static byte[] copy(byte[] a, int from, int length) {
        return Arrays.copyOfRange(a, from, from + length);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    /** The connection the app opens to the attached stand-in camera. */
    @Implements(UsbDeviceConnection.class)
    public static class Connection extends ShadowUsbDeviceConnection {

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            // Every connection reaches the camera most recently passed to plugIn, not the device
            // it was opened for, unlike a real UsbDeviceConnection. Before any plugIn, current is
            // null and the call throws a NullPointerException.
            return current.transfer(endpoint, buffer, 0, length, timeout);
        }

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
            return current.transfer(endpoint, buffer, offset, length, timeout);
        }
    }
}
