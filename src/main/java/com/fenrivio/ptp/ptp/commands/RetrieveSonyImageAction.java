/*
 * Fetches one camera object as a Bitmap by running three commands in order through the supplied
 * IO: an event check, an object-info request for the handle, then an object download that fills a
 * file path. Each step runs only when the previous command's response code is 8193. Any other code
 * logs a message and ends exec without calling the listener. On success the downloaded file is
 * decoded and passed to the listener together with the handle.
 */
package com.fenrivio.ptp.ptp.commands;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.fenrivio.ptp.ptp.Camera;
import com.fenrivio.ptp.ptp.PtpAction;
import com.fenrivio.ptp.ptp.PtpCamera;
import com.fenrivio.ptp.ptp.commands.sony.SonyCheckEventCommand;
import com.fenrivio.ptp.ptp.commands.sony.SonyGetObjectCommand;
import com.fenrivio.ptp.ptp.commands.sony.SonyGetObjectInfoCommand;

public class RetrieveSonyImageAction implements PtpAction {
    private final Camera.RetrieveImageListener listener;
    private final int objectHandle;

    String actId;
    String sepId;

    private final PtpCamera camera;

    private int qualty;



    /**
     * The camera given here must be a SonyCamera, because exec casts it to build the event-check
     * command.
     */
    public RetrieveSonyImageAction(PtpCamera camera, Camera.RetrieveImageListener listener, int objectHandle) {
        this.camera = camera;
        this.listener = listener;
        this.objectHandle = objectHandle;
    }

    @Override
    public void exec(PtpCamera.IO io) {

        Log.d("SonyInfo","开始普通读取");
            SonyCheckEventCommand sonyCheckEventCommand = new SonyCheckEventCommand((SonyCamera) camera);
            io.handleCommand(sonyCheckEventCommand);
            if (sonyCheckEventCommand.getResponseCode() == 8193) {
                SonyGetObjectInfoCommand getObjectInfoCommand = new SonyGetObjectInfoCommand(this.camera, this.objectHandle);
                io.handleCommand(getObjectInfoCommand);
                if (getObjectInfoCommand.getResponseCode() == 8193) {

                    // The object info from the previous command is passed in, so this step relies
                    // on the info request having succeeded.
                    SonyGetObjectCommand getObjectCommand = new SonyGetObjectCommand(this.camera, this.objectHandle, getObjectInfoCommand.getObjectInfo());
                    io.handleCommand(getObjectCommand);
                    if (getObjectCommand.getResponseCode() == 8193) {

                            if(getObjectCommand.filePath!=null){
                                getObjectInfoCommand.getObjectInfo();
                                // BitmapFactory.decodeFile returns null when the file cannot be
                                // decoded, so the listener can receive a null bitmap.
                                Bitmap bitmap = BitmapFactory.decodeFile(getObjectCommand.filePath);
                                listener.onImageRetrieved(this.objectHandle, bitmap);
                            }else
                                Log.d("SonyInfo", "exec: RetrieveSonyImageAction:filePath 为空");


                    } else {
                        Log.d("SonyInfo", "exec: RetrieveSonyImageAction: 读取照片失败了");
                    }
                } else {
                    Log.d("SonyInfo", "exec: RetrieveSonyImageAction: 读取照片信息失败了");
                }
            }else
                Log.d("SonyInfo", "exec: RetrieveSonyImageAction:sonyCheckEventCommand 失败了");
    }

    /**
     * Has no body, so running exec again repeats all three commands from the start.
     */
    @Override
    public void reset() {

    }
}
