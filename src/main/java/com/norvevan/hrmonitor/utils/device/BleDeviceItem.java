/*
 * Copies name and address out of a BluetoothDevice when constructed, and sends itself to
 * visitBleDevice to get its view type.
 */
package com.norvevan.hrmonitor.utils.device;

import android.bluetooth.BluetoothDevice;

import com.norvevan.hrmonitor.utils.adapter.DeviceViewFactory;
import com.norvevan.hrmonitor.utils.adapter.ScanItem;

public class BleDeviceItem implements ScanItem {
    String address;
    String name;

    public BleDeviceItem(final BluetoothDevice device) {
        this.name = device.getName();
        this.address = device.getAddress();
    }

    @Override
    public int accept(DeviceViewFactory factory) {
        return factory.visitBleDevice(this);
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    /**
     * Equality compares addresses only, which lets the adapter drop repeat scan results for one
     * device; the name is not compared and may be null.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof BleDeviceItem) {
            return address.equals(((BleDeviceItem) o).address);
        } else {
            return false;
        }
    }
}
