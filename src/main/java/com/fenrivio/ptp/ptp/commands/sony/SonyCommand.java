/*
 * Base for Sony commands; it only narrows the constructor to a SonyCamera.
 */
package com.fenrivio.ptp.ptp.commands.sony;

import com.fenrivio.ptp.ptp.commands.Command;
import com.fenrivio.ptp.ptp.commands.SonyCamera;

public abstract class SonyCommand extends Command {

    public SonyCommand(SonyCamera camera) {
        super(camera);
    }
}
