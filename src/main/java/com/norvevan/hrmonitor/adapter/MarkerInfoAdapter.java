/*
 * Provides custom info-window contents for Google Map markers, showing the marker's title and
 * snippet in the popup_marker layout. Because getInfoWindow returns null, the map draws its
 * default window frame and asks getInfoContents for the inner view. One inflated view is reused
 * and refilled for each marker.
 */
package com.norvevan.hrmonitor.adapter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.norvevan.hrmonitor.R;

public class MarkerInfoAdapter implements GoogleMap.InfoWindowAdapter {
    private View infoContents = null;
    private LayoutInflater inflater = null;
    boolean showTitle = true,
    showSnippet = true;

    public MarkerInfoAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    @Override
    public View getInfoContents(Marker marker) {

        // Inflated once on first use; later calls overwrite the text of the same view.
        if (infoContents == null) {
            infoContents = inflater.inflate(R.layout.popup_marker, null);
        }

        TextView tvTitle = (TextView) infoContents.findViewById(R.id.tvHeartRateValue);
        TextView tvSnippet = (TextView) infoContents.findViewById(R.id.tvGpsDescription);
        tvTitle.setText(marker.getTitle());
        tvSnippet.setText(marker.getSnippet());
        // A transparent background lets the default window frame show around the contents.
        infoContents.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return (infoContents);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return (null);
    }

}
