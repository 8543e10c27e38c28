/*
 * Row for an ANT device found by a scan. bind shows the display name, or a placeholder when the
 * name is null or empty, and shows the device number in the address field. A tap stores the
 * number, the name and type ant as the last connection in app preferences. It then hands the
 * device, with an intent holding name and number, to the listener given at bind.
 */
package com.norvevan.hrmonitor.utils.adapter.holder;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norvevan.hrmonitor.R;
import com.norvevan.hrmonitor.utils.AppPrefs;
import com.norvevan.hrmonitor.utils.device.AntDeviceItem;

public class AntDeviceViewHolder extends DeviceViewHolder<AntDeviceItem>
        implements View.OnClickListener {
    AntDeviceItem device = null;
    TextView nameView;
    TextView addressView;

    private ScanEventListener listener = null;

    public AntDeviceViewHolder(View itemView) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.device_name);
        addressView = (TextView) itemView.findViewById(R.id.device_address);
        itemView.setOnClickListener(this);
    }

    @Override
    public void bind(AntDeviceItem device, ScanEventListener listener) {
        this.device = device;
        this.listener = listener;
        String name = device.getName();
        if (name != null && name.length() > 0) {
            nameView.setText(name);
        } else {
            nameView.setText(R.string.unknown_device);
        }

        addressView.setText(String.valueOf(device.getNumber()));
    }

    @Override
    public void onClick(View v) {
        // Ignores taps before the first bind; the listener is stored in the same bind call as the
        // device.
        if (device != null) {
            Intent intent = new Intent();
            intent.putExtra("DEVICE_NAME", device.getName());
            intent.putExtra("DEVICE_ADDRESS", String.valueOf(device.getNumber()));
            AppPrefs.putString("LAST_CONNECTED_DEVICE", String.valueOf(device.getNumber()));
            AppPrefs.putString("LAST_CONNECTED_DEVICE_NAME", String.valueOf(device.getName()));
            AppPrefs.putString("CONNECTION_TYPE_LAST", "ant");
            listener.onDeviceSelected(device, intent);
        }
    }
}
