/*
 * Lists the supported heart-rate device kinds with integer codes; UNKNOWN uses -1.
 */
package com.norvevan.hrmonitor.connection;

public enum DeviceType {
    UNKNOWN(-1),
    ANT(1),
    MIBAND(10),
    MIBAND2(11),
    WEAR(20);

    private final int code;

    DeviceType(int code) {
        this.code = code;
    }
}
