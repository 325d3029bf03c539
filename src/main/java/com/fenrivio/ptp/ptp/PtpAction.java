/*
 * Lets the worker queue plain commands and multi-step actions alike.
 */
package com.fenrivio.ptp.ptp;

/** A unit of work run on the camera's worker thread. */
public interface PtpAction {

    void exec(PtpCamera.IO io);

    /** Clears results so the action can be queued again. */
    void reset();
}
