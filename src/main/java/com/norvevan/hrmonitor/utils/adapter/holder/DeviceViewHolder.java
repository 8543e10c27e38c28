/*
 * Base holder typed by the item it shows. Subclasses bind an item of type T and report taps
 * through ScanEventListener, which the adapter passes on every bind.
 */
package com.norvevan.hrmonitor.utils.adapter.holder;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norvevan.hrmonitor.utils.adapter.ScanItem;

public abstract class DeviceViewHolder<T> extends RecyclerView.ViewHolder {

    DeviceViewHolder(View itemView) {
        super(itemView);
    }

    abstract public void bind(T device, ScanEventListener listener);

    public interface ScanEventListener {
        void onDeviceSelected(ScanItem device, Intent intent);
    }
}
