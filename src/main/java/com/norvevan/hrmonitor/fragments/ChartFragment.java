/*
 * Draws a live heart-rate chart whose time window follows incoming readings. Callers push readings
 * through setHeartRate, which only sets fields; a single-thread scheduler started in
 * onActivityCreated appends the latest value to dataSeries every 500 ms and removes old points
 * every 2000 ms. Because there is one thread, the update and prune tasks never run at the same
 * time. refreshChart, shiftTimeWindow and resetChart move the window kept in startDate and
 * endDate. Chart building and styling are shared static helpers that read display settings from
 * AppPrefs. The fragment is retained, so the series and window survive view rebuilds until
 * onDestroy clears them.
 */
package com.norvevan.hrmonitor.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvevan.hrmonitor.R;
import com.norvevan.hrmonitor.activities.MainActivity;
import com.norvevan.hrmonitor.utils.AppPrefs;
import com.norvevan.hrmonitor.utils.jsonZones.Zones;
import com.norvevan.hrmonitor.views.PlotView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.a.a.a_2;
import org.a.a.b.t;
import org.a.a.c_2;
import org.a.a.g.r;
import org.a.a.g.s;

public class ChartFragment extends Fragment {

    private static final String TAG = ChartFragment.class.getSimpleName();
    public PlotView plotView;
    public Date startDate;
    public Date endDate;
    /**
     * Handles to the two repeating tasks, kept so cancelTasks can stop them before they are
     * rescheduled or the fragment is destroyed.
     */
    ScheduledFuture updateFuture;
    ScheduledFuture pruneFuture;
    MainActivity activity;
    Resources resources;
    s plot;
    org.a.b.e.c dataSource;
    private final ScheduledExecutorService scheduler =
            Executors.newScheduledThreadPool(1);
    /**
     * Set by setHeartRate and cleared by the update task, so each reading adds at most one point
     * per 500 ms tick.
     */
    boolean hasNewData = false;
    /**
     * Latest parsed reading; while it is 0 the update task adds nothing.
     */
    int heartRate = 0;
    int sampleCount = 0;
    boolean freshChart = true;
    boolean barChart = true;
    private org.a.b.d.h dataSeries = new org.a.b.d.h("");
    /**
     * Width of the visible time window in milliseconds, taken from the
     * "visible_range_interval_chart" preference.
     */
    private int visibleRange;
    /**
     * Epoch milliseconds of the last reading from a provider; null until one arrives, which makes
     * refreshChart anchor the window to the current time instead.
     */
    private Long lastDataTime;

    /**
     * Maps the window width preference to a bar width ratio: "30000" gives 0.6, and any value not
     * listed, such as "45000", keeps the 0.2 default. A non-numeric preference throws
     * NumberFormatException to the caller.
     */
    public static double getBarWidthRatio() {
        double barWidthRatio = 0.2;
        int timeRange = Integer.parseInt(AppPrefs.getString("visible_range_interval_chart", "10000"));
        switch (timeRange) {
            case 10000:
                barWidthRatio = 0.2;
                break;
            case 30000:
                barWidthRatio = 0.6;
                break;
            case 60000:
                barWidthRatio = 0.85;
                break;
            case 120000:
                barWidthRatio = 0.95;
                break;
        }
        return barWidthRatio;
    }

    public static int getColorCompat(Context context, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.getColor(context, id);
        } else {
            return context.getResources().getColor(id);
        }
    }

    /**
     * The flag chooses between two c_2.a overloads. The result of chart.d() is kept in the plot
     * field, which refreshChart, the update task and the zone helpers use later. activity must
     * already be set, because its zones are passed to styleChart.
     */
    private a_2 createChart(org.a.b.e.c series, boolean barChart, boolean freshChart) {
        a_2 chart;
        if (barChart) {
            chart = c_2.a("", "", true, "", series, org.a.a.g.m.b, true, true, false);
        } else {
            chart = c_2.a("", "", "", series, false, true, false);
        }
        plot = (s) chart.d();
        styleChart(activity, chart, freshChart, false, activity.zones, false, getBarWidthRatio());
        return chart;
    }

    /**
     * Uses the "FORMAT_TIME" pattern and falls back to "H:mm:ss" if the pattern is rejected. The
     * axis is returned in both cases so styleChart can keep configuring it.
     */
    public static org.a.a.b.l applyTimeFormat(s plot) {
        org.a.a.b.l domainAxis = (org.a.a.b.l) plot.c();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(AppPrefs.getString("FORMAT_TIME", "H:mm:ss"));
            domainAxis.a(sdf);
        } catch (Exception e) {
            try {
                SimpleDateFormat sdf2 = new SimpleDateFormat("H:mm:ss");
                domainAxis.a(sdf2);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return domainAxis;
    }

    /**
     * Colour and label for each zone are looked up by resource name at runtime. If a name is not
     * found, the exception ends the loop, and zones added before it stay on the plot. When enable
     * is false, existing zones are removed instead.
     */
    private static void updateZones(Context context, ArrayList<Zones> zones, s plot, boolean enable) {
        try {
            if (enable) {
                for (Zones zone : zones) {
                    int colorRes = context.getResources().getIdentifier(zone.getColorNameRes(),
                            "color",
                            context.getPackageName());
                    int zoneColor = context.getResources().getColor(colorRes);
                    org.a.d.d fillPaint = new org.a.d.d(zoneColor);
                    r zonePaint = new r(zone.getLowerLimitHR());
                    zonePaint.a(new org.a.d.d(zoneColor));
                    zonePaint.a(4.0f);
                    zonePaint.a(org.a.f.e.b);
                    int resText = context.getResources()
                                         .getIdentifier(zone.getNameZoneResourceName(),
                                                 "string",
                                                 context.getPackageName());
                    String textName = context.getResources().getString(resText);
                    zonePaint.a(textName);
                    zonePaint.a(new org.a.d.a.c("sans-serif", 0, 22));
                    zonePaint.b(fillPaint);
                    zonePaint.a(org.a.f.f.c);
                    zonePaint.a(org.a.f.l.m);
                    plot.a(zonePaint);
                }
            } else {
                clearZones(plot);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Everything runs in one try block, so a failure part-way leaves the chart partly styled and
     * skips the zone step at the end.
     */
    public static void styleChart(Context context, a_2 chart, boolean createNew, boolean smallSize, ArrayList<Zones> zones, boolean showValuesText, double barWidthRatio) {
        try {
            int visibleRange = Integer.parseInt(AppPrefs.getString("visible_range_interval_chart", "10000"));
            final DecimalFormat decFormat = new DecimalFormat("0");
            org.a.d.d black = new org.a.d.d(Color.BLACK);
            org.a.d.d blue = new org.a.d.d(getColorCompat(context, R.color.blue_grey_bismark));
            org.a.d.d cream = new org.a.d.d(getColorCompat(context, R.color.textColorPrimary));
            org.a.d.d white = new org.a.d.d(Color.WHITE);
            org.a.d.d transparent = new org.a.d.d(0x010102FD);
            org.a.d.a.c font = new org.a.d.a.c("sans-serif", 0, 22);
            s plot = (s) chart.d();
            plot.a(new org.a.f.h(5.0, 5.0, 5.0, 5.0));
            chart.a(transparent);
            chart.a(false);
            plot.a(transparent);
            plot.a((Float) 1.0f);
            plot.b(blue);
            plot.b((Float) 1f);
            plot.c(blue);
            org.a.a.h.b.e renderer = plot.m();
            org.a.a.b.l domainAxis = applyTimeFormat(plot);
            domainAxis.a(new org.a.d.a.c("sans-serif", 0, 30));
            domainAxis.b(font);
            domainAxis.c(cream);
            domainAxis.b(blue);
            domainAxis.a(4f);
            // Only a newly created chart gets a window from now to now + visibleRange; otherwise
            // the existing bounds are left as they are.
            if (createNew) {
                domainAxis.a(new Date(System.currentTimeMillis()));
                domainAxis.b(new Date(System.currentTimeMillis() + visibleRange));
            }
            org.a.a.b.r rangeAxis = (org.a.a.b.r) plot.g();
            rangeAxis.a(new org.a.d.a.c("sans-serif", 1, 30));
            rangeAxis.b(font);
            rangeAxis.b(blue);
            rangeAxis.a(4f);
            rangeAxis.a(cream);
            rangeAxis.c(cream);
            rangeAxis.f(220);
            rangeAxis.a(decFormat);
            rangeAxis.a(new t(25d));
            // Only the matching branch is configured; a renderer of any other type keeps its
            // defaults.
            if (renderer instanceof org.a.a.h.b.d) {
                org.a.a.h.b.d barRenderer = (org.a.a.h.b.d) renderer;
                int chartColor = AppPrefs.getInt("COLOR_CHART", Color.GREEN);
                barRenderer.a(0, new org.a.d.d(chartColor));
                barRenderer.a(0, false);
                barRenderer.b(false);
                barRenderer.b(1, black);
                barRenderer.a(new org.a.d.a.c("sans-serif", 0, 18));
                barRenderer.a(showValuesText);
                barRenderer.a(white);
                // Value labels are rounded by the "0" DecimalFormat, so 72.6 is shown as "73".
                barRenderer.a(new org.a.a.f.g() {
                    @Override
                    public String a(org.a.b.e.e dataset, int series, int index) {
                        double valY = dataset.l(series, index);
                        return decFormat.format(valY).toString();
                    }
                });
                barRenderer.a(barWidthRatio);
            } else if (renderer instanceof org.a.a.h.b.g) {
                org.a.a.h.b.g lineRenderer = (org.a.a.h.b.g) renderer;
                lineRenderer.c(false);
                lineRenderer.d(true);
                lineRenderer.b(true);
                lineRenderer.a(0, false);
                lineRenderer.a(white);
                // Point markers and value labels are added only for the full-size chart, and only
                // when the "SHOW_CHART" preference is "line".
                if (!smallSize && AppPrefs.getString("SHOW_CHART", "bars").equals("line")) {
                    lineRenderer.a(0, new org.a.d.a.e(-5f, -5f, 10f, 10f));
                    lineRenderer.c(true);
                    lineRenderer.a(new org.a.d.a.c("sans-serif", 0, 18));
                    lineRenderer.a(showValuesText);
                    lineRenderer.a(white);
                    lineRenderer.a(new org.a.a.f.g() {
                        @Override
                        public String a(org.a.b.e.e dataset, int series, int index) {
                            double valY = dataset.l(series, index);
                            return decFormat.format(valY).toString();
                        }
                    });
                }
                lineRenderer.a(0, 3f);
                lineRenderer.b(1, black);
                lineRenderer.e(true);
                lineRenderer.a(0, new org.a.d.d(AppPrefs.getInt("COLOR_CHART", Color.GREEN)));
                rangeAxis.e(0);
            }
            org.a.a.j.c title = new org.a.a.j.c(plot);
            title.a(new org.a.d.a.c("sans-serif", 0, 25));
            title.a(new org.a.d.d(Color.argb(0, 0, 0, 0)));
            title.b(white);
            title.a(org.a.f.g.a);
            org.a.a.a.e legend = new org.a.a.a.e(0.02, 0.98, title, org.a.f.f.c);
            legend.a(0.48);
            plot.a(legend);
            updateZones(context, zones, plot, AppPrefs.getBoolean("is_show_zones", true));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the markers into an array before removing them, so the collection being removed from
     * is not the one being iterated.
     */
    private static void clearZones(s plot) {
        if (plot == null) {
            return;
        }
        if (plot.a(org.a.f.d.a) != null) {
            try {
                Object[] zonesApp = plot.a(org.a.f.d.a).toArray();
                for (Object zone : zonesApp) {
                    plot.b((r) zone);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With visibleRange 10000, the window runs from now to now + 11000, one second wider than the
     * range.
     */
    private void resetTimeWindow() {
        startDate = new Date(System.currentTimeMillis());
        int visibleRangeOffset = visibleRange + 1000;
        endDate = new Date(System.currentTimeMillis() + visibleRangeOffset);
    }

    private void cancelTasks() {
        try {
            if (updateFuture != null)
                updateFuture.cancel(false);
            if (pruneFuture != null)
                pruneFuture.cancel(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops references to the activity, views and data after onDestroy, and restores the flags to
     * their values for a new chart.
     */
    private void resetState() {
        activity = null;
        hasNewData = false;
        heartRate = 0;
        sampleCount = 0;
        lastDataTime = null;
        plotView = null;
        plot = null;
        dataSource = null;
        dataSeries = new org.a.b.d.h("");
        endDate = null;
        startDate = null;
        freshChart = true;
        barChart = true;
    }

    public void bindActivity(int viewId) {
        activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * "*72 " becomes 72; text that is not numeric after stripping throws NumberFormatException to
     * the caller. hasNewData is set for every reading, but only provider readings update
     * lastDataTime and sampleCount.
     */
    public void setHeartRate(String val, boolean fromProvider) {
        hasNewData = true;
        heartRate = Integer.parseInt(val.replace("*", "").trim());
        if (fromProvider) {
            lastDataTime = new Date().getTime();
            sampleCount++;
        }
    }

    public void setZones(ArrayList<Zones> zones, boolean showZones) {
        updateZones(getActivity(), zones, plot, showZones);
    }

    /**
     * With rangeUpdate false, the stored window is applied unchanged unless its start is after its
     * end, in which case it is reset to start at the current time.
     */
    public void refreshChart(boolean rangeUpdate) {
        try {
            visibleRange = Integer.parseInt(AppPrefs.getString("visible_range_interval_chart", "10000"));
            if (plot != null) {
                if (rangeUpdate) {
                    if (lastDataTime != null) {
                        // Example with range 10000: start 0 and last reading 15000 slide the
                        // window to 5000–15000; a last reading of 8000 keeps the start and sets
                        // the end to 11000.
                        if (startDate.getTime() + visibleRange < lastDataTime) {
                            startDate = new Date(lastDataTime - visibleRange);
                            endDate = new Date(lastDataTime);
                        } else {
                            endDate = new Date(startDate.getTime() + visibleRange + 1000);
                        }
                    } else {
                        endDate = new Date(System.currentTimeMillis() + visibleRange);
                        startDate = new Date(System.currentTimeMillis());
                    }
                }
                org.a.a.b.l domainAxis = (org.a.a.b.l) plot.c();
                if (startDate.getTime() > endDate.getTime()) {
                    resetTimeWindow();
                }
                domainAxis.a(startDate);
                domainAxis.b(endDate);
                org.a.a.b.r rangeAxis = (org.a.a.b.r) plot.g();
                rangeAxis.e(0);
                rangeAxis.f(220);
                if (plotView != null) {
                    plotView.redraw();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds and restyles the chart from the current dataSource. clearEntries becomes the
     * createNew flag that resets the window in styleChart.
     */
    public void setChartMode(boolean showBars, boolean clearEntries) {
        barChart = showBars;
        freshChart = clearEntries;
        a_2 chart = createChart(dataSource, barChart, freshChart);
        if (plotView != null) {
            plotView.setChart(chart);
            plotView.redraw();
        }
    }

    /**
     * Cancels earlier tasks first, so repeated calls do not stack schedules. ChartUpdateTask
     * captures plotView when it is created, so this must run after onCreateView has set it. It
     * cannot run after onDestroy has shut down the scheduler.
     */
    public void startTasks() {
        cancelTasks();
        Runnable updateTask = new Runnable() {

            ChartUpdateTask updateView = new ChartUpdateTask(plotView);

            @Override
            public void run() {
                updateView.run();
            }
        };

        Runnable pruneTask = new Runnable() {
            @Override
            public void run() {
                pruneOldData();
            }
        };
        updateFuture = scheduler.scheduleAtFixedRate(updateTask, 100, 500, TimeUnit.MILLISECONDS);

        pruneFuture = scheduler.scheduleAtFixedRate(pruneTask, 100, 2000, TimeUnit.MILLISECONDS);
    }

    /**
     * Landscape moves the end later by visibleRange, and any other orientation moves it earlier.
     * Example in portrait with range 10000: an end of start + 11000 becomes start + 1000. A second
     * call puts the end before the start, and refreshChart then resets the window.
     */
    public void shiftTimeWindow() {
        if (resources != null) {
            try {
                if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    endDate = new Date(endDate.getTime() + visibleRange);
                } else {
                    endDate = new Date(endDate.getTime() - visibleRange);
                }
                refreshChart(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Drops points that fell out of the visible time window.
    public void pruneOldData() {
        try {
            if (hasNewData && activity.isMonitoring) {
                List<org.a.b.d.j> data = new LinkedList<>(dataSeries.d());
                for (org.a.b.d.j value : data) {
                    if (value.a().i() < (new org.a.b.d.e()).i() - visibleRange - 2000) {
                        dataSeries.b(value.a());
                    }
                }
                data.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void applyDefaultFormat() {
        applyTimeFormat(plot);
    }

    public void clearZoneBands() {
        clearZones(plot);
    }

    /**
     * Clears the series and counters and restarts the window at the current time. If plotView is
     * null, the final redraw throws and the exception is caught and printed.
     */
    public void resetChart() {
        try {
            sampleCount = 0;
            lastDataTime = null;
            if (dataSeries != null) {
                dataSeries.e();
            }
            resetTimeWindow();
            refreshChart(false);
            plotView.redraw();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * activity is set before startTasks and createChart because both depend on it. freshChart is
     * cleared afterwards, so only this first chart has its window reset by styleChart.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (MainActivity) getActivity();
        startTasks();
        a_2 chart = createChart(dataSource, barChart, freshChart);
        freshChart = false;
        if (plotView != null) {
            if (chart != null) {
                plotView.setChart(chart);
            }
        }
        refreshChart(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = getResources();
        dataSeries = new org.a.b.d.h("");
        dataSource = new org.a.b.d.i(dataSeries);
        freshChart = true;
        barChart = AppPrefs.getString("SHOW_CHART", "bars").equals("bars");
        try {
            visibleRange = Integer.parseInt(AppPrefs.getString("visible_range_interval_chart", "10000"));
        } catch (Exception e) {
            e.printStackTrace();
            visibleRange = 10000;
        }
        resetTimeWindow();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Retaining the instance keeps the series, window and scheduler across configuration
        // changes while the view is inflated again.
        setRetainInstance(true);
        if (container == null) {
            return null;
        }
        View v = inflater.inflate(R.layout.general_fragment, container, false);
        if (v != null)
            plotView = (PlotView) v.findViewById(R.id.plot);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelTasks();
        scheduler.shutdown();
        resetState();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Copies the values of E() and D() into endDate and startDate, so the retained instance keeps
     * them when the view is rebuilt.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        org.a.a.b.l domainAxis = (org.a.a.b.l) plot.c();
        endDate = domainAxis.E();
        startDate = domainAxis.D();
    }

    /**
     * Runs on the scheduler thread through the Runnable created in startTasks, and shares the
     * fragment's fields with callers of setHeartRate.
     */
    public class ChartUpdateTask extends TimerTask {

        private org.a.b.d.h series = null;
        private PlotView plotView;

        ChartUpdateTask(PlotView plotView) {
            this.plotView = plotView;
            series = new org.a.b.d.h("Test");
            series.a(200);
        }

        @Override
        public void run() {
            try {
                if (heartRate != 0) {
                    if (hasNewData && activity.isMonitoring) {
                        hasNewData = false;
                        org.a.a.b.l domainAxis = (org.a.a.b.l) plot.c();
                        dataSeries.a(new org.a.b.d.e(), heartRate);
                        dataSource = new org.a.b.d.i(dataSeries);
                        // Scroll the time axis once the newest point leaves the visible range
                        if (System.currentTimeMillis() - domainAxis.D().getTime() > visibleRange + 1000) {
                            domainAxis.a(new Date(System.currentTimeMillis() - visibleRange));
                            domainAxis.b(new Date(System.currentTimeMillis() + 1000));
                        }
                        plotView.redraw();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
