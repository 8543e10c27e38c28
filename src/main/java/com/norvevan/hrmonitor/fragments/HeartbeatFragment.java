/*
 * Shows a heartbeat drawing and plays a short pulse on an image. startPulse turns on pulse drawing
 * and grows the image by 0.2 over 50 ms. When that ends, pulseListener shrinks it by 0.2 over 50
 * ms, so the net scale change is zero. The shrink uses idleListener, which does nothing, so the
 * chain stops there. startPulse needs onCreateView to have set both views, while setDrawing skips
 * the call when the view is missing.
 */
package com.norvevan.hrmonitor.fragments;

import android.animation.Animator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvevan.hrmonitor.R;
import com.norvevan.hrmonitor.views.HeartbeatView;

public class HeartbeatFragment extends Fragment {
    ImageView pulseImage;
    HeartbeatView heartbeatView;

    /**
     * Listener for the shrink step; because it does nothing, the shrink's end does not start
     * another animation.
     */
    private Animator.AnimatorListener idleListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };
    private Animator.AnimatorListener pulseListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        // Switches to idleListener, replacing this listener, so the shrink does not trigger
        // another shrink.
        @Override
        public void onAnimationEnd(Animator animation) {
            pulseImage.animate()
                    .scaleXBy(-0.2F)
                    .scaleYBy(-0.2F)
                    .setDuration(50)
                    .setListener(idleListener);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    public void startPulse() {
        heartbeatView.setDrawPulse(true);
        Log.i("DRAW", "draw = " + heartbeatView.drawing);
        pulseImage.animate()
                .scaleXBy(0.2F)
                .scaleYBy(0.2F)
                .setDuration(50)
                .setListener(pulseListener);
    }

    public void setDrawing(boolean state) {
        if (heartbeatView != null) {
            heartbeatView.setDraw(state);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fView = inflater.inflate(R.layout.heartbeat_fragment, container, false);
        heartbeatView = (HeartbeatView) fView.findViewById(R.id.graph);
        pulseImage = (ImageView) fView.findViewById(R.id.pulseAnim);
        return fView;
    }
}
