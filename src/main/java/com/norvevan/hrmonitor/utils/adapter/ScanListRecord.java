/*
 * Resolves each device kind to a row layout and builds the holder for that layout, so a layout id
 * serves as the RecyclerView view type.
 */
package com.norvevan.hrmonitor.utils.adapter;

import android.annotation.SuppressLint;
import android.view.View;

import com.norvevan.hrmonitor.R;
import com.norvevan.hrmonitor.utils.adapter.holder.AntDeviceViewHolder;
import com.norvevan.hrmonitor.utils.adapter.holder.BleDeviceViewHolder;
import com.norvevan.hrmonitor.utils.adapter.holder.DeviceViewHolder;
import com.norvevan.hrmonitor.utils.device.AntDeviceItem;
import com.norvevan.hrmonitor.utils.device.BleDeviceItem;
import com.norvevan.hrmonitor.utils.exception.AppException;

public class ScanListRecord implements DeviceViewFactory {

    @Override
    public int visitBleDevice(BleDeviceItem bleDeviceItem) {
        return R.layout.viewholder_ble_device;
    }

    @Override
    public int visitAntDevice(AntDeviceItem antDeviceItem) {
        return R.layout.viewholder_ant_device;
    }

    /**
     * Only a plain integer is formatted, so the locale warning is suppressed.
     */
    @SuppressLint("DefaultLocale")
    @Override
    public DeviceViewHolder<?> createViewHolder(View view, int viewType) {
        // Must stay in step with the visit methods: any layout id they return without a case here
        // throws AppException when the adapter creates a holder.
        switch (viewType) {
            case R.layout.viewholder_ble_device:
                return new BleDeviceViewHolder(view);
            case R.layout.viewholder_ant_device:
                return new AntDeviceViewHolder(view);
            default:
                throw AppException.create(String.format("LayoutType: %d", viewType));
        }
    }
}
