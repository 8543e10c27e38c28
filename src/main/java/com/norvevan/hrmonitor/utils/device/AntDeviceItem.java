/*
 * Holds an ANT+ scan result's display name and device number, and sends itself to visitAntDevice
 * to get its view type.
 */
package com.norvevan.hrmonitor.utils.device;

import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController;
import com.norvevan.hrmonitor.utils.adapter.DeviceViewFactory;
import com.norvevan.hrmonitor.utils.adapter.ScanItem;

public class AntDeviceItem implements ScanItem {
    private String name;
    private int number;

    public AntDeviceItem(AsyncScanController.AsyncScanResultDeviceInfo deviceInfo) {
        this.name = deviceInfo.getDeviceDisplayName();
        this.number = deviceInfo.getAntDeviceNumber();
    }

    @Override
    public int accept(DeviceViewFactory factory) {
        return factory.visitAntDevice(this);
    }

    public String getName() {
        return name;
    }

    public int getNumber() {
        return number;
    }

    /**
     * Identity is the device number alone, so the adapter treats two results with the same number
     * as one device even when their names differ.
     */
    @Override
    public boolean equals(Object obj) {
        return obj != null &&
                obj instanceof AntDeviceItem &&
                this.number == ((AntDeviceItem) obj).number;
    }
}
