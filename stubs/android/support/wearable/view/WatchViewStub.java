// Stand-in for the Wearable Support WatchViewStub: inflates its rectLayout into itself once attached, then tells the listener.
package android.support.wearable.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.norvevan.hrmonitor.R;

public class WatchViewStub extends FrameLayout {

    private final int rectLayout;
    private boolean inflated;
    private OnLayoutInflatedListener listener;

    public WatchViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WatchViewStub);
        rectLayout = a.getResourceId(R.styleable.WatchViewStub_rectLayout, 0);
        a.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!inflated) {
            // Always inflates rectLayout; the Wearable library view inflates roundLayout on a
            // round screen.
            LayoutInflater.from(getContext()).inflate(rectLayout, this);
            inflated = true;
            if (listener != null) {
                listener.onLayoutInflated(this);
            }
        }
    }

    public void setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
        this.listener = listener;
        if (inflated && listener != null) {
            listener.onLayoutInflated(this);
        }
    }

    public interface OnLayoutInflatedListener {
        void onLayoutInflated(WatchViewStub stub);
    }
}
