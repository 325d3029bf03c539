/*
 * Opens a session with a Sony camera by running a fixed chain of seven commands through the given
 * IO. Each command is sent only if the one before it returned 8193. The chain runs OpenSession and
 * GetDeviceInfo, then three commands built on 0x9201 with two SonyGetSDIOGetExtDeviceInfoCommand
 * requests between them, and queues an event check on the camera before the last two. A full run
 * ends in camera.onSessionOpened(). An 8222 reply to OpenSession skips the rest, and any other
 * failure ends in one onPtpError call plus an error log.
 */
package com.fenrivio.ptp.ptp.commands.sony;

import android.util.Log;

import com.fenrivio.ptp.ptp.PtpAction;
import com.fenrivio.ptp.ptp.PtpCamera;
import com.fenrivio.ptp.ptp.commands.Command;
import com.fenrivio.ptp.ptp.commands.GetDeviceInfoCommand;
import com.fenrivio.ptp.ptp.commands.OpenSessionCommand;
import com.fenrivio.ptp.ptp.commands.SonyCamera;

public class SonyOpenSessionAction implements PtpAction {
    final SonyCamera camera;

    public SonyOpenSessionAction(SonyCamera camera) {
        this.camera = camera;
    }

    @Override
    public void exec(PtpCamera.IO io) {
        // 1. OpenSession
        OpenSessionCommand openSession = new OpenSessionCommand(camera);
        io.handleCommand(openSession);

        // Each later step is nested inside the previous step's check. A code other than 8193 at
        // any depth falls out to the shared failure report after these blocks.
        if (openSession.getResponseCode() == 8193) {
            // 2. GetDeviceInfo
            Command getDeviceInfo = new GetDeviceInfoCommand(camera);
            io.handleCommand(getDeviceInfo);

            if (getDeviceInfo.getResponseCode() == 8193) {
                // 3. SetPCMode
                Command setPcMode = new SonySetPcModeCommand(camera);
                io.handleCommand(setPcMode);

                if (setPcMode.getResponseCode() == 8193) {
                    // 4. SetExtendedEventInfo
                    Command setExtendedEventInfo = new SonySetExtendedEventInfoCommand(camera);
                    io.handleCommand(setExtendedEventInfo);

                    if (setExtendedEventInfo.getResponseCode() == 8193) {
                        // 5. GetSDIOGetExtDeviceInfoCommand
                        Command sdioGetExtDeviceInfoCommand = new SonyGetSDIOGetExtDeviceInfoCommand(camera);
                        io.handleCommand(sdioGetExtDeviceInfoCommand);

                        if (sdioGetExtDeviceInfoCommand.getResponseCode() == 8193) {
                            // 6. event check
                            camera.queueSonyEventCheck();

                            // 7. SetPcMode
                            Command setPcMode2 = new SonySetPcModeCommandTwo(camera);
                            io.handleCommand(setPcMode2);

                            if (setPcMode2.getResponseCode() == 8193) {
                                // 8. sdioGetExtDeviceInfoCommand
                                Command sdioGetExtDeviceInfoCommand2 = new SonyGetSDIOGetExtDeviceInfoCommand(camera);
                                io.handleCommand(sdioGetExtDeviceInfoCommand2);

                                if (sdioGetExtDeviceInfoCommand2.getResponseCode() == 8193) {
                                    camera.onSessionOpened();
                                    return;
                                }

                            }
                        }

                    }
                }
            }
            // Reached when OpenSession returned 8193 but a later step did not. The message is the
            // same whichever step stopped the chain.
            camera.onPtpError("Couldn't open SONY CAMERA! Open session command " +
                    "failed with error code ");
            Log.e("SongInfo", "索尼相机开启失败");

        } else if (openSession.getResponseCode() == 8222) {
            // session already open
            camera.onSessionOpened();
        } else {
            camera.onPtpError("Couldn't open SONY CAMERA! Open session command " +
                    "failed with error code ");
            Log.e("SongInfo", "索尼相机开启失败");
        }
    }

    /**
     * There is nothing to clear, because the action holds only the camera given to its constructor
     * and each exec builds new command objects.
     */
    @Override
    public void reset() {

    }
}
