package com.norvevan.hrmonitor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import org.a.a.a_2;

/*
 * View that shows a chart; the chart draws itself onto the whole view.
 */

public class PlotView extends View {

    private volatile a_2 chart;

    public PlotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChart(a_2 chart) {
        this.chart = chart;
    }

    /*
     * Asks for a new frame; safe to call from any thread.
     */
    public void redraw() {
        postInvalidate();
    }

    public void repaint() {
        redraw();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        a_2 current = chart;
        if (current != null) {
            current.draw(canvas, new RectF(0, 0, getWidth(), getHeight()));
        }
    }
}
