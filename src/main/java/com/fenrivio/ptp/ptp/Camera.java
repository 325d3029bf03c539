package com.fenrivio.ptp.ptp;
// TEMP-PLACEHOLDER: replaced by the ptp branch at merge
public interface Camera {
}
