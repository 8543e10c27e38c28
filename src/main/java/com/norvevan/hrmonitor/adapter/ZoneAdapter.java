/*
 * Lists heart-rate zones, one row per Zones object, showing the zone name, an optional
 * description, and the upper and lower limits as values and percentages. Name, description and
 * name colour are looked up at run time with getIdentifier in the app's package, using resource
 * names that each Zones item supplies. Rows use the view-holder pattern so that recycled views
 * skip inflation.
 */
package com.norvevan.hrmonitor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvevan.hrmonitor.R;
import com.norvevan.hrmonitor.utils.jsonZones.Zones;

import java.util.ArrayList;

public class ZoneAdapter extends BaseAdapter {
    private static final String TAG = ZoneAdapter.class.getSimpleName();
    ArrayList<Zones> zones = new ArrayList<>();
    Context context;
    private final LayoutInflater inflater;

    public ZoneAdapter(Context context, ArrayList<Zones> zones) {
        this.context = context;
        this.zones = zones;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as empty and getItem then returns null. getItemId gives 0 for every
        // row.
        return this.zones != null ? this.zones.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return this.zones != null ? this.zones.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ZoneHolder holder;
        final Zones item = this.zones.get(position);
        if (convertView == null) {
            holder = new ZoneHolder();
            // Inflating with the parent but not attaching lets the row take the parent's layout
            // parameters.
            convertView = inflater.inflate(R.layout.zone_item,
                    parent, false);

            holder.name = (TextView) convertView.findViewById(R.id.tvName);
            holder.description = (TextView) convertView.findViewById(R.id.tvDescription);
            holder.upperValue = (TextView) convertView.findViewById(R.id.tvUpperValue);
            holder.upperPercent = (TextView) convertView.findViewById(R.id.tvUpperPercent);
            holder.lowerValue = (TextView) convertView.findViewById(R.id.tvLowerValue);
            holder.lowerPercent = (TextView) convertView.findViewById(R.id.tvLowerPercent);

            convertView.setTag(holder);
        } else {
            holder = (ZoneHolder) convertView.getTag();
        }
        if(item != null){
            int colorId = 0;
            try {
                // getIdentifier returns 0 when no string of that name exists, and getString(0)
                // then throws. The catch below then skips the remaining name, description and
                // colour steps.
                int id = context.getResources().getIdentifier(item.getNameZoneResourceName(), "string", context.getPackageName());
                String str = context.getResources().getString(id);
                holder.name.setText(str);
                id = context.getResources().getIdentifier(item.getDescriptionZoneResourceName(), "string", context.getPackageName());
                str = context.getResources().getString(id);
                holder.description.setText(str);
                // An empty description hides its view with GONE, and a non-empty one makes it
                // visible again for recycled rows.
                if(str.equals(""))
                    holder.description.setVisibility(View.GONE);
                else
                    holder.description.setVisibility(View.VISIBLE);
                // The colour is resolved by name the same way and applied to the zone name's text.
                colorId = context.getResources().getIdentifier(item.getColorNameRes(), "color", context.getPackageName());
                holder.name.setTextColor(context.getResources().getColor(colorId));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The limits are set outside the try, so they still appear when a resource lookup
            // fails.
            holder.upperValue.setText(String.valueOf(item.getUpperLimitHR()));
            // %d needs an integral value, and the doubled percent sign prints one literal %, so 85
            // reads (85 %).
            holder.upperPercent.setText(String.format("(%d %%)", item.getUpperLimitHRPercent()));
            holder.lowerValue.setText(String.valueOf(item.getLowerLimitHR()));
            holder.lowerPercent.setText(String.format("(%d %%)", item.getLowerLimitHRPercent()));
        }

        return convertView;
    }

    private static class ZoneHolder {
        TextView name;
        TextView description;
        TextView upperValue;
        TextView upperPercent;
        TextView lowerValue;
        TextView lowerPercent;
    }
}
