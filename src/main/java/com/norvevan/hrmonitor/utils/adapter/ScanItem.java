/*
 * Lets a scan list entry report its view type by calling back into a factory.
 */
package com.norvevan.hrmonitor.utils.adapter;

public interface ScanItem {
    int accept(DeviceViewFactory factory);
}
