/*
 * Enumerates sport kinds, each paired with a fixed integer code.
 */
package com.norvevan.hrmonitor.activity;

public enum Sport {
    RUNNING(0),
    BIKING(1),
    OTHER(2),
    ORIENTEERING(3),
    WALKING(4);

    final int code;

    Sport(int val) {
        code = val;
    }

}
