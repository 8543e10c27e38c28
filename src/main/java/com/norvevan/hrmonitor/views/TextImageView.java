/*
 * Builds one horizontal row in code: an icon on the left and a text label after it, both sized to
 * their content and centred vertically. The setters only forward to the two child views, so the
 * row can be reused for a new entry.
 */
package com.norvevan.hrmonitor.views;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/*
 * One row of the file browser: an icon followed by a label.
 */
public class TextImageView extends LinearLayout {

    private final ImageView imageView;
    private final TextView textView;

    public TextImageView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 8 dp turned into pixels; at a density of 2.0 this is 16 px, used for all four outer
        // sides.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        textView = new TextView(context);
        // Only left padding, so the label keeps the same gap from the icon as the row has from its
        // edges.
        textView.setPadding(padding, 0, 0, 0);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setImageResource(int resId) {
        imageView.setImageResource(resId);
    }
}
