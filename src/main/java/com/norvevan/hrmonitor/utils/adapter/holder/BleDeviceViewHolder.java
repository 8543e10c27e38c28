/*
 * Row for a Bluetooth LE device. bind fills in the name (placeholder when null or empty) and the
 * address, and any exception raised while reading or setting them is printed rather than thrown. A
 * tap saves address, name and type ble as the last connection in app preferences. It then passes
 * the device, with an intent carrying name and address, to the listener.
 */
package com.norvevan.hrmonitor.utils.adapter.holder;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norvevan.hrmonitor.R;
import com.norvevan.hrmonitor.utils.AppPrefs;
import com.norvevan.hrmonitor.utils.device.BleDeviceItem;

public class BleDeviceViewHolder extends DeviceViewHolder<BleDeviceItem>
        implements View.OnClickListener {
    private TextView addressView;
    private TextView nameView;
    private ScanEventListener listener = null;
    private BleDeviceItem device = null;

    public BleDeviceViewHolder(View itemView) {
        super(itemView);

        addressView = (TextView) itemView.findViewById(R.id.device_address);
        nameView = (TextView) itemView.findViewById(R.id.device_name);
        itemView.setOnClickListener(this);
    }

    @Override
    public void bind(BleDeviceItem device, ScanEventListener listener) {
        this.listener = listener;
        this.device = device;
        String name;
        try {
            name = device.getName();
            if (name != null && name.length() > 0) {
                nameView.setText(name);
            } else {
                nameView.setText(R.string.unknown_device);
            }

            addressView.setText(device.getAddress());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // getAdapterPosition is negative once the row has been removed or while its layout is
        // pending, so such taps are ignored; device stays null until the first bind.
        if (getAdapterPosition() >= 0 && device != null) {
            Intent intent = new Intent();
            intent.putExtra("DEVICE_NAME", device.getName());
            intent.putExtra("DEVICE_ADDRESS", device.getAddress());
            AppPrefs.putString("LAST_CONNECTED_DEVICE", device.getAddress());
            AppPrefs.putString("LAST_CONNECTED_DEVICE_NAME", device.getName());
            AppPrefs.putString("CONNECTION_TYPE_LAST", "ble");
            listener.onDeviceSelected(device, intent);
        }
    }
}
