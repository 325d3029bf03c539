/*
 * Fetches one Nikon live view frame and finds where the JPEG starts inside the data. It decodes
 * the JPEG into a LiveViewData, which the caller may supply for reuse.
 */
package com.fenrivio.ptp.ptp.commands.nikon;

import android.graphics.BitmapFactory;

import com.fenrivio.ptp.ptp.NikonCamera;
import com.fenrivio.ptp.ptp.PtpConstants;
import com.fenrivio.ptp.ptp.model.LiveViewData;

import java.nio.ByteBuffer;

/** Nikon's live view image: a model dependent header, then a JPEG frame decoded into the reused data. */
public class NikonGetLiveViewImageCommand extends NikonCommand {
    private final LiveViewData data;

    public NikonGetLiveViewImageCommand(NikonCamera camera, LiveViewData reuse) {
        super(camera);
        // Passing the previous frame's holder reuses it, while null creates a new one.
        this.data = reuse != null ? reuse : new LiveViewData();
    }

    @Override
    public void encodeCommand(ByteBuffer buf) {
        encodeCommand(buf, PtpConstants.Operation.NikonGetLiveViewImage);
    }

    @Override
    protected void decodeData(ByteBuffer buf, int length) {
        byte[] a = buf.array();
        // Scans from the data's start to index length, and i + 1 < length keeps the two-byte check
        // in range. If no marker is found, no frame is reported.
        for (int i = buf.position(); i + 1 < length; i++) {
            if ((a[i] & 0xff) == 0xff && (a[i + 1] & 0xff) == 0xd8) { // JPEG start of image
                data.bitmap = BitmapFactory.decodeByteArray(a, i, length - i);
                camera.onLiveViewReceived(data);
                return;
            }
        }
    }
}
