// Stand-in for Google Play services Wearable API: Node; a paired device (none is paired here; a host may implement one).
package com.google.android.gms.wearable;

public interface Node {
    String getId();

    String getDisplayName();
}
