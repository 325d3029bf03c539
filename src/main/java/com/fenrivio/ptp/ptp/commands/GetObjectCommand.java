/*
 * Downloads one object by handle, using the handle as the GetObject parameter. The data phase is
 * copied out of the buffer and a bitmap is decoded from the copy. Callers read both through the
 * getters after the command has run, and reset clears them so the instance can run again.
 */
package com.fenrivio.ptp.ptp.commands;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.fenrivio.ptp.ptp.PtpCamera;
import com.fenrivio.ptp.ptp.PtpConstants;

import java.nio.ByteBuffer;
import java.util.Arrays;

/** Downloads an object's bytes and decodes them with the camera's captured picture sample size. */
public class GetObjectCommand extends Command {
    private final int objectHandle;
    private byte[] bytes;
    private Bitmap bitmap;

    public GetObjectCommand(PtpCamera camera, int objectHandle) {
        super(camera);
        this.objectHandle = objectHandle;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public void encodeCommand(ByteBuffer buf) {
        encodeCommand(buf, PtpConstants.Operation.GetObject, objectHandle);
    }

    @Override
    protected void decodeData(ByteBuffer buf, int length) {
        // Copies from the current position up to index length of the backing array, so the bytes
        // outlive the buffer.
        bytes = Arrays.copyOfRange(buf.array(), buf.position(), length);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 4 decodes a quarter of the width and height, a sixteenth of the pixels.
        options.inSampleSize = camera.getCapturedPictureSampleSize();
        // Running out of memory is only logged. The bytes stay usable and bitmap keeps its prior
        // value, which is null on a fresh or reset command.
        try {
            // Data that doesn't decode as an image gives a null bitmap, while bytes still holds
            // the download.
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        } catch (OutOfMemoryError e) {
            Log.w("GetObjectCommand", "picture too large to decode: " + e);
        }
    }

    @Override
    public void reset() {
        super.reset();
        bytes = null;
        bitmap = null;
    }
}
