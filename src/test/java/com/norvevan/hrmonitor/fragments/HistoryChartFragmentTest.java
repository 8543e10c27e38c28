/*
 * Records one session of five readings, opens it and checks the chart fragment's dataset and plot.
 * Each reading is plotted at its timestamp with its heart rate. Two presses of the zoom button
 * switch the plot's renderer type and then back, and the range text stays the same at each step.
 */
package com.norvevan.hrmonitor.fragments;

import com.norvevan.hrmonitor.R;
import com.norvevan.hrmonitor.activities.HistoryActivity;

import org.a.a.b.l;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.norvevan.hrmonitor.Sessions.START;
import static com.norvevan.hrmonitor.Sessions.freshDatabase;
import static com.norvevan.hrmonitor.Sessions.openHistoryList;
import static com.norvevan.hrmonitor.Sessions.openSession;
import static com.norvevan.hrmonitor.Sessions.recordSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The chart tab of the session screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryChartFragmentTest {

    /**
     * Five readings, 5000 ms apart, so the x values run from START to START + 20000.
     */
    private static final int[] BPM = {100, 120, 140, 160, 180};

    private HistoryActivity session;
    private HistoryChartFragment chart;

    @Before
    public void setUp() throws Exception {
        freshDatabase();
        recordSession(START, 5000L, BPM, null, true);
        session = openSession(openHistoryList(1), 0);
        // Fragment 0 of the session screen is the chart tab.
        chart = (HistoryChartFragment) session.getSupportFragmentManager().getFragments().get(0);
    }

    /**
     * Formats two values taken from chart.xyPlot.c() as millisecond offsets from START, joined by
     * "..", so the test can compare them as one string.
     */
    private String range() {
        l axis = chart.xyPlot.c();
        return (axis.D().getTime() - START) + ".." + (axis.E().getTime() - START);
    }

    @Test
    public void chartPlotsEveryReadingAndZoomSwitchesViews() {
        assertEquals(BPM.length, chart.dataset.getItemCount(0));
        for (int i = 0; i < BPM.length; i++) {
            // The x value of reading i is START + i * 5000, for example START + 10000 for the
            // third reading.
            assertEquals(START + i * 5000L, (long) chart.dataset.getXValue(0, i));
            assertEquals(BPM[i], chart.dataset.l(0, i), 0);
        }
        assertTrue(chart.xyPlot.m() instanceof org.a.a.h.b.d);
        assertEquals("0..11000", range());

        // The first press switches the renderer type while keeping the range.
        session.findViewById(R.id.btnZoom).performClick();
        assertTrue(chart.xyPlot.m() instanceof org.a.a.h.b.g);
        assertEquals("0..11000", range());

        // A second press restores the first renderer type, so the button toggles between two
        // views.
        session.findViewById(R.id.btnZoom).performClick();
        assertTrue(chart.xyPlot.m() instanceof org.a.a.h.b.d);
        assertEquals("0..11000", range());
    }
}
