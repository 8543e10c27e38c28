/*
 * Contract for an ad holder: screen lifecycle callbacks, plus showing or hiding ads against a
 * layout.
 */
package com.norvevan.hrmonitor.utils;

import android.widget.RelativeLayout;

public interface AdLifecycle {
    void onStart();

    void onResume();

    void onPause();

    void onDestroy();

    void updateAdVisibility(boolean isVisible, RelativeLayout.LayoutParams adParams);
}
