/*
 * Single callback method that code invokes to signal that an operation has finished.
 */
package com.norvevan.hrmonitor.utils.callbacks;

public interface Callback {
    void onComplete();
}
