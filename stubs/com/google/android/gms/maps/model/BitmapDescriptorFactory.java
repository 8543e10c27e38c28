// Stand-in for Google Maps BitmapDescriptorFactory: wraps a drawable resource id in a BitmapDescriptor.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId);
    }
}
