package com.norvevan.hrmonitor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/*
 * Control for output signals of the heart monitor, based on Canvas.
 * Draws a static grid and a dot that moves across it, jumping up and down on a pulse.
 */

public class HeartbeatView extends View {

    private Paint glowPaint, gridPaint, dotPaint;
    private boolean drawPulse;
    private int pulseX;
    private int pulseOffset;
    private int pulseState = 4;

    public boolean drawing;

    public HeartbeatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    /*
     * Method initializing painters for paint grid and draw
     * data of current pulse in the graph.
     */

    private void initPaints() {
        setWillNotDraw(false);

        gridPaint = new Paint();
        gridPaint.setColor(Color.GREEN);

        glowPaint = new Paint();
        glowPaint.setColor(Color.parseColor("#00CC33"));
        glowPaint.setStrokeWidth(10);
        glowPaint.setAlpha(100);

        dotPaint = new Paint();
        dotPaint.setColor(Color.parseColor("#00CC33"));
        dotPaint.setStrokeWidth(10);
        dotPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    /*
     * Method draws one frame: the static grid and the dot of the pulse wave.
     * The wave is split into states 2 to 6; state 5 moves the dot down,
     * state 2 moves it up, the others draw it on a fixed grid line.
     * The view redraws itself continuously.
     */

    private void drawFrame(Canvas canvas) {
        for (int i = 0; i < 30; i++)
            canvas.drawLine(0, i * 60 + 25, getWidth(), i * 60 + 25, gridPaint);

        for (int i = 0; i < 50; i++)
            canvas.drawLine(i * 60 + 25, 0, i * 60 + 25, getHeight(), gridPaint);

        if (drawing) {
            if (pulseState == 5) {
                pulseOffset += 28;
                canvas.drawCircle(pulseX, pulseOffset + 265, 10, dotPaint);
                if (pulseOffset >= 100)
                    pulseOffset = 0;
            } else if (pulseState == 2) {
                pulseOffset += 25;
                canvas.drawCircle(pulseX, 325 - pulseOffset, 10, dotPaint);
                if (pulseOffset >= 200)
                    pulseOffset = 0;
            } else {
                canvas.drawCircle(pulseX, pulseState * 60 + 25, 10, dotPaint);
            }

            switch (pulseState) {
                case 2:
                    if (pulseOffset == 0) {
                        pulseState = 6;
                    }
                    break;
                case 3:
                    pulseState = 4;
                    break;
                case 4:
                    if (drawPulse) {
                        pulseState = 5;
                    }
                    break;
                case 5:
                    if (pulseOffset == 0) {
                        drawPulse = false;
                        pulseState = 2;
                    }
                    break;
                case 6:
                    pulseState = 3;
                    break;
                default:
                    break;
            }

            pulseX = pulseX + 5;

            if (pulseX >= getWidth()) {
                pulseX = 0;
                pulseOffset = 0;
                pulseState = 4;
                drawPulse = false;
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawFrame(canvas);
    }

    public void setDraw(boolean drawing) {
        this.drawing = drawing;
    }

    public void setDrawPulse(boolean drawPulse) {
        this.drawPulse = drawPulse;
    }
}
