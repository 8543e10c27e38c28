/*
 * Feeds scanned devices to a RecyclerView. Each item's view type comes from the item calling back
 * into the factory. The same factory builds the holder for that type, and every bind hands the
 * holder the one shared selection listener. The list passed to the constructor is kept as is, so
 * clear and addDevice change the caller's list.
 */
package com.norvevan.hrmonitor.utils.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvevan.hrmonitor.utils.adapter.holder.DeviceViewHolder;

import java.util.List;

public class ScanListAdapter extends RecyclerView.Adapter<DeviceViewHolder> {
    private final List<ScanItem> devices;
    private final DeviceViewHolder.ScanEventListener listener;
    private final DeviceViewFactory viewFactory;

    public ScanListAdapter(List<ScanItem> devices,
                           DeviceViewFactory viewFactory,
                           DeviceViewHolder.ScanEventListener listener) {
        this.devices = devices;
        this.viewFactory = viewFactory;
        this.listener = listener;
    }

    /**
     * The view type is a layout resource id, so it is inflated directly. attachToRoot is false
     * because RecyclerView attaches the row itself.
     */
    public DeviceViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType, parent, false);
        return viewFactory.createViewHolder(view, viewType);
    }


    public void clear() {
        devices.clear();
    }

    public void bindDevice(DeviceViewHolder holder, int position) {
        holder.bind(devices.get(position), listener);
    }

    /**
     * Duplicates are found through the items' equals, so a device reported again during a scan
     * (same address or ANT number) is not added a second time.
     */
    public void addDevice(ScanItem device) {
        if (!devices.contains(device)) {
            devices.add(device);
            // After the add the count is at least one, so the new item sits at count - 1; with
            // three existing items the insert is reported at index 3.
            if ((getItemCount() - 1) >= 0) {
                notifyItemInserted(getItemCount() - 1);
            }
        }
    }

    @Override
    public int getItemCount() {
        return devices == null ? 0 : devices.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The returned layout id reaches onCreateViewHolder as viewType.
        return devices.get(position).accept(viewFactory);
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        bindDevice(holder, position);
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }
}
