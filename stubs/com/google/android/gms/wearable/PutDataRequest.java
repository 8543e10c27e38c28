// Stand-in for Google Play services Wearable API: PutDataRequest; holds the path and data of one put.
package com.google.android.gms.wearable;

public class PutDataRequest {

    private final String path;
    private final DataMap dataMap;

    PutDataRequest(String path, DataMap dataMap) {
        this.path = path;
        this.dataMap = dataMap;
    }
}
