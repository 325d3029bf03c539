/*
 * Runs one Sony event poll and downloads objects according to what the poll reported. The poll is
 * SonyCheckEventCommand, whose decodeData sets the static notRequest and readPhoto flags that exec
 * reads next. If notRequest is set, exec stops. If readPhoto is set, it fetches info and data for
 * handle -16383 and then does the same for -16382; otherwise it fetches only -16382. Each step
 * runs only after the previous one answered OK, and a failure is only logged.
 */
package com.fenrivio.ptp.ptp.commands.sony;

import android.util.Log;

import com.fenrivio.ptp.ptp.PtpAction;
import com.fenrivio.ptp.ptp.PtpCamera;
import com.fenrivio.ptp.ptp.PtpConstants;
import com.fenrivio.ptp.ptp.commands.Command;
import com.fenrivio.ptp.ptp.commands.SonyCamera;

public class SonyEventAction implements PtpAction {

    final SonyCamera camera;
    public static int count;
    /**
     * Shared by every instance and set by SonyCheckEventCommand.decodeData; true sends exec down
     * the handle -16383 download path.
     */
    public static boolean readPhoto;
    /**
     * Rewritten on each decoded poll; when true, exec returns right after the poll without
     * requesting any object.
     */
    public static boolean notRequest;


    public SonyEventAction(SonyCamera camera) {
        this.camera = camera;
    }

    @Override
    public void exec(PtpCamera.IO io) {
        SonyCheckEventCommand event = new SonyCheckEventCommand(camera);
        io.handleCommand(event);
        if (event.getResponseCode() == PtpConstants.Response.OK) {
            if (SonyEventAction.notRequest){
                Log.d("SonyInfo", "索尼相机在看回放");
                return;
            }
            if (SonyEventAction.readPhoto){
                SonyGetObjectInfoCommand objectInfoCommand = new SonyGetObjectInfoCommand(camera, -16383);
                io.handleCommand(objectInfoCommand);

                if (objectInfoCommand.getResponseCode() == PtpConstants.Response.OK) {
                    // The info from the previous step is passed on because SonyGetObjectCommand
                    // reads its filename to decide whether to decode the data as a JPEG.
                    SonyGetObjectCommand command = new SonyGetObjectCommand(camera, -16383, objectInfoCommand.getObjectInfo());
                    io.handleCommand(command);

                    if (command.getResponseCode() == PtpConstants.Response.OK) {
                        Log.d("SonyInfo", "SonyCheckEventCommand Add 成功");
                        // readPhoto is cleared only after the image data came back OK. If the
                        // download fails, the flag stays true and the next poll repeats the -16383
                        // fetch.
                        SonyEventAction.readPhoto = false;
                        SonyGetObjectInfoCommand infoHandler = new SonyGetObjectInfoCommand(camera, -16382);
                        io.handleCommand(infoHandler);

                        if (infoHandler.getResponseCode() == PtpConstants.Response.OK) {
                            // A null ObjectInfo works here because SonyGetObjectCommand reads the
                            // info only for handle -16383.
                            Command objectHandler = new SonyGetObjectCommand(camera, -16382, null);
                            io.handleCommand(objectHandler);

                            if (objectHandler.getResponseCode() == PtpConstants.Response.OK) {
                                Log.d("SonyInfo", "SonyCheckEventCommand 成功");

                            } else {
                                Log.d("SonyInfo", "SonyGetObjectCommand 失败");
                            }

                        } else {
                            Log.d("SonyInfo", "SonyGetObjectInfoCommand 失败");
                        }
                    } else {
                        Log.d("SonyInfo", "SonyGetObjectCommand 失败");
                    }
                } else {
                    Log.d("SonyInfo", "SonyGetObjectInfoCommand Add 失败");
                }

            } else {

                SonyGetObjectInfoCommand infoHandler = new SonyGetObjectInfoCommand(camera, -16382);
                io.handleCommand(infoHandler);

                if (infoHandler.getResponseCode() == PtpConstants.Response.OK) {
                    Command objectHandler = new SonyGetObjectCommand(camera, -16382, null);
                    io.handleCommand(objectHandler);

                    if (objectHandler.getResponseCode() == PtpConstants.Response.OK) {
                        Log.d("SonyInfo", "SonyCheckEventCommand 成功");

                    } else {
                        Log.d("SonyInfo", "SonyGetObjectCommand SonyObjectHandleNormal 失败");
                    }

                } else {
                    Log.d("SonyInfo", "SonyGetObjectInfoCommand SonyObjectHandleNormal 失败");
                }

            }
        } else {
            Log.d("SonyInfo", "SonyCheckEventCommand 失败");
        }
    }



    @Override
    public void reset() {

    }
}
