/*
 * Shows a list of ReviewItem entries, each as a title and an icon from the review_item layout. The
 * constructor keeps the list it is given by reference. Rows use the view-holder pattern, so
 * recycled views skip inflation and lookups.
 */
package com.norvevan.hrmonitor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvevan.hrmonitor.R;
import com.norvevan.hrmonitor.utils.helpers.ReviewItem;

import java.util.ArrayList;

public class ReviewItemAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<ReviewItem> items;

    public ReviewItemAdapter(Context context, ArrayList<ReviewItem> objects) {
        // Holds the caller's list itself, so later changes to it appear once the list is told to
        // refresh.
        this.items = objects;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay fixed to an item when items are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReviewHolder holder;
        // A new row is inflated with no parent and its views are cached in a holder; a recycled
        // row takes the holder from its tag.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.review_item, null);
            holder = new ReviewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.icon = (ImageView) convertView.findViewById(R.id.img);
            convertView.setTag(holder);

        } else {
            holder = (ReviewHolder) convertView.getTag();

        }

        if (items != null) {
            holder.title.setText(items.get(position).getTitle());
            // The value from getImageResource is used as a drawable resource id.
            holder.icon.setImageResource(items.get(position).getImageResource());
        }

        return convertView;
    }

    class ReviewHolder {
        TextView title;
        ImageView icon;
    }
}
