/*
 * Fills history list rows from a database cursor and tracks which rows the user has selected.
 * getView moves the cursor to the row, reads columns by name and formats them into views cached in
 * a RowHolder. Selection lives in a SparseBooleanArray keyed by list position. setChecked,
 * toggleSelection and clearSelection change it, and each asks the list to redraw. getCount and
 * getView read the cursor field, which the constructor or setCursor sets.
 */
package com.norvevan.hrmonitor.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.norvevan.hrmonitor.R;
import com.norvevan.hrmonitor.utils.HrMonitorUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;

public class HistoryCursorAdapter extends SimpleCursorAdapter {
    private Context context;
    private Cursor cursor;
    private SparseBooleanArray checkedPositions;

    public HistoryCursorAdapter(Context context, int layout, Cursor c,
                                String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        this.cursor = c;
        this.context = context;
        checkedPositions = new SparseBooleanArray();
    }

    /**
     * Swaps in a new empty array instead of clearing the old one, so an array obtained earlier
     * from getCheckedPositions keeps its old entries.
     */
    public void clearSelection() {
        checkedPositions = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {
        // SparseBooleanArray.get returns false for an absent key, so the first toggle of a
        // position checks it.
        setChecked(position, !checkedPositions.get(position));
    }

    public void setChecked(int position, boolean checked) {
        // Only checked positions are stored, and unchecking removes the key, so the array's size
        // equals the number of selected rows.
        if (checked) {
            checkedPositions.put(position, checked);
        } else {
            checkedPositions.delete(position);
        }
        notifyDataSetChanged();
    }

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    /**
     * Returns the live array, so later setChecked calls show through it until clearSelection
     * replaces it.
     */
    public SparseBooleanArray getCheckedPositions() {
        return checkedPositions;
    }

    @Override
    public int getCount() {
        // A null cursor yields an empty list.
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RowHolder view = null;
        try {
            // Child views are inflated and looked up only for a fresh row; a recycled row reuses
            // the holder stored in its tag.
            if (null == convertView) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.history_row, null);
                view = new RowHolder();
                view.interval = (TextView) convertView
                        .findViewById(R.id.tvInterval);
                view.date = (TextView) convertView.findViewById(R.id.tvDate);
                view.rowsCount = (TextView) convertView
                        .findViewById(R.id.tvRowsCount);
                view.avgValue = (TextView) convertView
                        .findViewById(R.id.tvAvgValue);
                view.distance = (TextView) convertView
                        .findViewById(R.id.tvDistanceValue);
                view.calories = (TextView) convertView
                        .findViewById(R.id.tvCaloriesValue);
                view.locationIcon = (ImageView) convertView
                        .findViewById(R.id.imgLocation);
                convertView.setTag(view);
            } else {
                view = (RowHolder) convertView.getTag();
            }
            if (cursor != null) {
                // Positions the cursor on this row before any column is read. getColumnIndex gives
                // -1 for a missing column, which makes the next get call throw into the catch
                // below.
                cursor.moveToPosition(position);
                Resources rsc = context.getResources();
                Long date = cursor.getLong(cursor.getColumnIndex("date"));
                long interval = cursor.getLong(cursor.getColumnIndex("time"));
                Log.d(HistoryCursorAdapter.class.getSimpleName(), "interval = " + interval);
                // Converts thousandths to whole seconds, rounding half up, followed by the sec
                // string; for example 12500 becomes 12.5 and then 13.
                Double dInterval = interval / 1000.0;
                String formattedInterval = String.format("%d%s", new BigDecimal(dInterval).setScale(0, BigDecimal.ROUND_HALF_UP).intValue(),
                        rsc.getString(R.string.sec));
                Double distance = cursor
                        .getDouble(cursor.getColumnIndex("distance"));
                int avgHr = cursor.getInt(cursor.getColumnIndex("hr_avg"));
                Double calories = cursor.getDouble(cursor
                        .getColumnIndex("calories"));
                int rowsCount = cursor
                        .getInt(cursor.getColumnIndex("count_rows"));

                view.date.setText(HrMonitorUtils.formatTimestamp(date));
                view.interval.setText(formattedInterval);
                view.rowsCount.setText(String.format("%s", rowsCount));
                view.avgValue.setText(String.valueOf(avgHr));

                // A zero distance shows the placeholder instead of a value.
                if (distance != null && distance != 0) {
                    final HashMap distanceMap = HrMonitorUtils
                            .getDistanceWithUnit(distance, false);
                    String distanceFormat;
                    // Pattern #.## keeps up to two decimals and drops trailing zeros, so 3.14159
                    // prints 3.14 and 2.0 prints 2, followed by the map's unit.
                    NumberFormat df = new DecimalFormat("#.##");
                    distanceFormat = df
                            .format(distanceMap.get("value"));
                    view.distance.setText(String.format("%s%s", distanceFormat,
                            distanceMap.get("unit")));
                } else
                    view.distance.setText("---");

                if (calories != null && calories != 0) {
                    // Divides by 1000 and prints with no decimals before the kcal string, so 45300
                    // becomes 45.3 and prints as 45. Zero shows the placeholder.
                    NumberFormat df = new DecimalFormat("#");
                    view.calories.setText(String.format("%s%s",
                            df.format(calories / 1000),
                            rsc.getString(R.string.kcal)));
                } else
                    view.calories.setText("---");

                int gpsExist = cursor.getInt(cursor.getColumnIndex("is_exist_gps_location"));
                // INVISIBLE keeps the icon's space, so rows line up whether or not GPS data
                // exists.
                if(gpsExist > 0){
                    view.locationIcon.setVisibility(View.VISIBLE);
                }else {
                    view.locationIcon.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
            // Any failure is printed and the row is still returned, with only the fields set
            // before the failure updated. A recycled row may therefore still show text from an
            // earlier row.
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Caches a row's child views so that getView skips repeated findViewById calls.
     */
    public class RowHolder {
        public TextView date;
        public TextView interval;
        public TextView rowsCount;
        public TextView avgValue;
        public TextView distance;
        public TextView calories;
        public ImageView locationIcon;
    }
}
