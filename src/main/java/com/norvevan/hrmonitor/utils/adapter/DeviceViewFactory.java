/*
 * Visitor that maps each kind of scanned device to a row layout used as its view type, then turns
 * a view inflated from that layout into its matching holder.
 */
package com.norvevan.hrmonitor.utils.adapter;

import android.view.View;

import com.norvevan.hrmonitor.utils.adapter.holder.DeviceViewHolder;
import com.norvevan.hrmonitor.utils.device.AntDeviceItem;
import com.norvevan.hrmonitor.utils.device.BleDeviceItem;

public interface DeviceViewFactory {

    int visitBleDevice(BleDeviceItem bleDeviceItem);

    int visitAntDevice(AntDeviceItem antDeviceItem);

    DeviceViewHolder<?> createViewHolder(View view, int viewType);
}
