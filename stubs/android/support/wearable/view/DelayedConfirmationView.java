// Stand-in for the Wearable Support DelayedConfirmationView: an ImageView whose start() counts down the total time, then calls onTimerFinished; a click calls onTimerSelected.
package android.support.wearable.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class DelayedConfirmationView extends ImageView {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long totalTimeMs;
    private DelayedConfirmationListener listener;

    private final Runnable timerFinished = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onTimerFinished(DelayedConfirmationView.this);
            }
        }
    };

    public DelayedConfirmationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTimerSelected(DelayedConfirmationView.this);
                }
            }
        });
    }

    public void setTotalTimeMs(long totalTimeMs) {
        this.totalTimeMs = totalTimeMs;
    }

    /**
     * Only schedules onTimerFinished after the total time. Unlike the Wearable library view, it
     * draws no progress while the time runs.
     */
    public void start() {
        handler.removeCallbacks(timerFinished);
        handler.postDelayed(timerFinished, totalTimeMs);
    }

    public void reset() {
        handler.removeCallbacks(timerFinished);
    }

    public void setListener(DelayedConfirmationListener listener) {
        this.listener = listener;
    }

    public interface DelayedConfirmationListener {
        void onTimerFinished(View view);

        void onTimerSelected(View view);
    }
}
