/*
 * Downloads one object from a Sony camera with opcode 0x1009. For handle -16383 with a JPEG
 * filename, it decodes the data into a Bitmap and passes it to the camera. The caller supplies the
 * ObjectInfo from an earlier info request. decodeData reads the filename only for handle -16383,
 * so other handles may pass null. getBitmap, getBytes and isOutOfMemoryError return the results
 * until reset clears them.
 */
package com.fenrivio.ptp.ptp.commands.sony;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.fenrivio.ptp.ptp.PtpCamera;
import com.fenrivio.ptp.ptp.PtpConstants;
import com.fenrivio.ptp.ptp.commands.Command;
import com.fenrivio.ptp.ptp.model.ObjectInfo;

import java.nio.ByteBuffer;

public class SonyGetObjectCommand extends Command {

    // out
    private final int objectHandle;
    public ObjectInfo objectInfo;

    // in
    private Bitmap inBitmap;
    private byte[] bytes;

    private boolean outOfMemoryError;
    private final BitmapFactory.Options options;
    public String filePath;

    private static final String TAG = SonyGetObjectCommand.class.getSimpleName();

    public SonyGetObjectCommand(PtpCamera camera, int objectHandle, ObjectInfo objectInfo) {
        super(camera);
        this.objectHandle = objectHandle;
        this.objectInfo = objectInfo;
        options = new BitmapFactory.Options();
    }

    public Bitmap getBitmap() {
        return inBitmap;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public boolean isOutOfMemoryError() {
        return outOfMemoryError;
    }

    @Override
    public void exec(PtpCamera.IO io) {
        io.handleCommand(this);
        if (responseCode == PtpConstants.Response.DeviceBusy)
            camera.onDeviceBusy(this, true);
    }

    @Override
    public void reset() {
        super.reset();
        inBitmap = null;
        bytes = null;
        outOfMemoryError = false;
    }

    @Override
    public void encodeCommand(ByteBuffer buf) {
        encodeCommand(buf, 0x1009, objectHandle);
    }

    @Override
    protected void decodeData(ByteBuffer buf, int len) {
        super.decodeData(buf, len);
        if (objectHandle == (-16383)){
            // The check accepts only four exact spellings, so a name such as photo.Jpg is
            // downloaded but never decoded or reported.
            if (objectInfo.filename.endsWith(".jpg") || objectInfo.filename.endsWith(".JPG") ||
                    objectInfo.filename.endsWith(".jpeg") || objectInfo.filename.endsWith(".JPEG")) {
                Log.e("SonyGetObjectCommand", "decodeData");

                // image data follows the 12 byte container header
                int length = len - 12;
                try {
                    bytes = new byte[length];
                    System.arraycopy(buf.array(), 12, bytes, 0, length);

                    inBitmap = BitmapFactory.decodeByteArray(buf.array(), 12, length, options);

                } catch (RuntimeException e) {
                    Log.i(TAG, "exception on decoding picture : " + e.toString());
                } catch (OutOfMemoryError ignored) {
                    System.gc();
                    outOfMemoryError = true;
                }

                // The camera is notified in every case, including after a RuntimeException, where
                // the flag is false but inBitmap may still be null.
                if (!isOutOfMemoryError()) {
                    camera.onPictureReceived(objectHandle, objectInfo.filename, null, inBitmap, getBytes(), true);
                }else {
                    camera.onPictureReceived(objectHandle, objectInfo.filename, null, null, getBytes(), true);
                }
            }
        }
    }

}
