package com.fenrivio.ptp.ptp;

/** An autofocus point. The plain PTP core reports none. */
public class FocusPoint {
}
