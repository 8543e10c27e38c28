// Stand-in for Google Maps LatLng: a latitude/longitude pair.
package com.google.android.gms.maps.model;

public final class LatLng {

    private final double latitude;
    private final double longitude;

    public LatLng(double lat, double lng) {
        this.latitude = lat;
        this.longitude = lng;
    }
}
