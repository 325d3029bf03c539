/*
 * Sends Sony opcode 0x9209 and scans the reply for two property entries, publishing the results
 * through static flags on SonyEventAction. decodeData turns the payload into a space-separated hex
 * dump and finds each entry by splitting on its byte pattern. SonyEventAction reads the flags
 * right after the exchange.
 */
package com.fenrivio.ptp.ptp.commands.sony;

import android.util.Log;

import com.fenrivio.ptp.ptp.PacketUtil;
import com.fenrivio.ptp.ptp.PtpCamera;
import com.fenrivio.ptp.ptp.PtpConstants;
import com.fenrivio.ptp.ptp.commands.SonyCamera;

import java.nio.ByteBuffer;

public class SonyCheckEventCommand extends SonyCommand {

    private static final String TAG = "SonyCheckEventCommand";

    public SonyCheckEventCommand(SonyCamera camera) {
        super(camera);
    }

    @Override
    public void exec(PtpCamera.IO io) {
        Log.d(TAG,"SonyCheckEventCommand exec");
        io.handleCommand(this);
        if (responseCode == PtpConstants.Response.DeviceBusy) {
            Log.d(TAG,"onDeviceBusy");
            camera.onDeviceBusy(this, false);
        }
        if (responseCode == PtpConstants.Response.OK){
            Log.d(TAG,"SonyCheckEventCommand done");
        }
    }

    @Override
    public void encodeCommand(ByteBuffer buf) {
        encodeCommand(buf, 0x9209);
    }

    @Override
    protected void decodeData(ByteBuffer buf, int len) {
        String data = PacketUtil.hexDumpDataOnlyToString(buf.array(), 0, len);
        Log.d(TAG,"data --- > "+data);
        // property 0xd221: only "01" lets the event action request objects
        String[] hasPhoto = data.split("21 d2 02 00 ");
        if (hasPhoto.length>1){
            // The value is the fourth token after the marker. For a dump that continues "21 d2 02
            // 00 aa bb cc 01 ...", it picks "01" and clears notRequest. Any other token, or a
            // missing marker, sets notRequest.
            String codeZongHe = hasPhoto[1].split(" ")[3];
            if (codeZongHe.equals("01")){
                SonyEventAction.notRequest = false;
            }else {
                SonyEventAction.notRequest = true;
            }
        }else {
            SonyEventAction.notRequest = true;
        }

        // property 0xd215: "80" marks a new photo to read
        Log.d(TAG,"hasPhotoData --- > "+data);
        String[] hasPhotoData = data.split("15 d2 04 00 00 01 00 00 ");
        if (hasPhotoData.length <= 1) {
            return;
        }
        // Here the value is the second token after the marker. A match only ever sets readPhoto
        // and this code never clears it, so the flag stays true until SonyEventAction resets it.
        String code = hasPhotoData[1].split(" ")[1];
        Log.d(TAG,"code --- > "+code);
        if (code.equals("80")){
            Log.d(TAG,"拍照片啦");
            SonyEventAction.readPhoto = true;
        }
    }

}
