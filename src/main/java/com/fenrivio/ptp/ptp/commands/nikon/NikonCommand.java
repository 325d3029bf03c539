/*
 * Base for Nikon commands; it only narrows the constructor to a NikonCamera.
 */
package com.fenrivio.ptp.ptp.commands.nikon;

import com.fenrivio.ptp.ptp.NikonCamera;
import com.fenrivio.ptp.ptp.commands.Command;

public abstract class NikonCommand extends Command {

    public NikonCommand(NikonCamera camera) {
        super(camera);
    }
}
