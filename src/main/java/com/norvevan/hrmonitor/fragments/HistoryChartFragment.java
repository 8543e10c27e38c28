/*
 * Shows heart-rate history as a chart and lets the user switch between a full view and a short
 * zoomed window over the first samples. Samples go into one series in onCreate's dataset, and
 * every chart rebuild from buildChart replaces xyPlot, so axis calls must come after the rebuild.
 * The visible range is kept in viewStart/viewEnd across rotation, because the instance is
 * retained. onSaveInstanceState stores that range and onActivityCreated applies it again. Zooming
 * saves the axis range in savedStart/savedEnd so that zoomOut can restore it.
 */
package com.norvevan.hrmonitor.fragments;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.norvevan.hrmonitor.R;
import com.norvevan.hrmonitor.activities.HistoryActivity;
import com.norvevan.hrmonitor.storage.HeartRateValue;
import com.norvevan.hrmonitor.utils.AppPrefs;
import com.norvevan.hrmonitor.utils.HrMonitorUtils;
import com.norvevan.hrmonitor.views.MessageDialog;
import com.norvevan.hrmonitor.views.PlotView;

import java.util.Date;
import java.util.List;

import org.a.a.a_2;
import org.a.a.b.l;
import org.a.a.c_2;
import org.a.a.g.s;
import org.a.b.d.e;

public class HistoryChartFragment extends Fragment {
    public PlotView plot;
    org.a.b.e.c dataset;
    s xyPlot;
    Resources resources;
    private FloatingActionButton zoomButton;
    /**
     * The single series inside dataset; addSamples appends to it.
     */
    private org.a.b.d.h heartRateSeries;
    private boolean zoomedIn;
    private Date savedEnd;
    private Date savedStart;
    /**
     * Set from the first sample of the latest batch; it is the start of the zoom window.
     */
    private Date firstSampleTime;
    /**
     * End of the zoom window: firstSampleTime plus 11 s in portrait or 21 s in landscape.
     */
    private Date zoomEnd;
    private Date lastSampleTime;
    /**
     * Size of the latest batch only, not a running total; onZoomClick reads it to decide whether
     * to warn first.
     */
    private int sampleCount = 0;
    boolean showBars = true;
    boolean showLegend = false;

    /**
     * Picks one of two factory overloads by showBars and stores the new chart's plot in xyPlot as
     * a side effect, so any axis object fetched before this call belongs to the old chart.
     */
    private a_2 buildChart(org.a.b.e.c dataset, boolean showBars, boolean showLegend) {
        final a_2 chart;

         if (showBars) {
            chart = c_2.a("", "", true, "", dataset, org.a.a.g.m.b, true, true, false);
        } else {
            chart = c_2.a("", "", "", dataset, false, true, false);
        }

        xyPlot = (s) chart.d();

        HistoryActivity activity = (HistoryActivity) getActivity();
        // The cast assumes the host is HistoryActivity, whose zones are passed to the shared
        // styling.
        ChartFragment.styleChart(getActivity(), chart, showLegend, zoomedIn, activity.zones, true, ChartFragment.getBarWidthRatio());

        return chart;
    }

    private void refreshChart(boolean showBars, boolean showLegend) {
        this.showBars = showBars;
        this.showLegend = showLegend;
        final a_2 chart;
        // Rebuilding discards the old axis, so callers re-read xyPlot.c() afterwards to set a
        // range.
        chart = buildChart(dataset, showBars, showLegend);
        plot.setChart(chart);
        if(plot!=null)
            plot.repaint();
    }

    View.OnClickListener zoomListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Errors from zooming are printed and swallowed so a click never crashes the
                // screen.
                onZoomClick();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    public void onZoomClick(){
        // Above 1000 samples, zooming in asks for confirmation first; zooming out never does.
        if (sampleCount > 1000 && !zoomedIn) {
            MessageDialog dialog = new MessageDialog(getActivity());
            dialog.setTitle(getResources().getString(R.string.attention));
            dialog.setIcon(android.R.drawable.ic_dialog_info);
            dialog.setMessage(getResources().getString(R.string.scaling_some_time));
            dialog.setNegativeButton(getResources().getString(R.string.cancel), null);
            dialog.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    HrMonitorUtils.showToast(getResources().getString(R.string.scaling), Toast.LENGTH_LONG);
                    zoomIn();
                }
            });
            dialog.show();
        } else {
            if (zoomedIn) {
                zoomOut();
            } else {
                zoomIn();
            }
        }
    }

    private void zoomIn() {
        // A span under 11000 ms is too short to zoom, for example samples at 0 and 10000 ms. In
        // that case nothing changes, not even the button icon.
        if (lastSampleTime != null && firstSampleTime != null && lastSampleTime.getTime() - firstSampleTime.getTime() < 11000) {
            //~11 sec - too short
        } else {
            zoomedIn = true;
            l domainAxis = (l) xyPlot.c();
            if (domainAxis != null) {
                // The current range is saved before refreshChart replaces the axis, so zoomOut can
                // restore it.
                savedEnd = domainAxis.E();
                savedStart = domainAxis.D();
                // The zoomed view always rebuilds without bars or legend, whatever the preference.
                refreshChart(false, false);
                domainAxis = (l) xyPlot.c();
                domainAxis.a(firstSampleTime);
                domainAxis.b(zoomEnd);
            }
            zoomButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_zoom_in));
        }
    }

    public void addSamples(List<HeartRateValue> newSamples) {
        try {
            lastSampleTime = new Date();
            // The batch is treated as the whole history: firstSampleTime and the zoom window are
            // recomputed from it on each call.
            sampleCount = newSamples.size();
            // An empty list throws here, and the catch below swallows it, leaving the series
            // unchanged.
            HeartRateValue first = newSamples.get(0);
            if (first != null) {
                firstSampleTime = sampleCount > 0 ? new Date(first.getTime()) : null;
            }

            for (HeartRateValue sample : newSamples) {
                // Overwrites the wall-clock time set above, so lastSampleTime ends as the time of
                // the last sample.
                lastSampleTime = new Date(sample.getTime());
                heartRateSeries.a(new e(lastSampleTime), sample.getHeartRate());
            }
            l domainAxis = (l) xyPlot.c();
            // Example: a first sample at 1000000 ms in portrait gives zoomEnd 1011000.
            int delta = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 21000 : 11000;
            if (firstSampleTime != null)
                 zoomEnd = new Date(firstSampleTime.getTime() + delta);

            domainAxis.a(firstSampleTime);
            domainAxis.b(zoomEnd);
            plot.repaint();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void zoomOut() {
        zoomedIn = false;
        Date start = savedStart;
        Date end = savedEnd;
        // The chart type is read again from preferences, because zoomIn forced a line chart.
        showBars = AppPrefs.getString("SHOW_CHART", "bars")
                .equals("bars");
        refreshChart(showBars, false);
        // The axis is fetched after the rebuild; the old one would not affect the new chart.
        l domainAxis = (l) xyPlot.c();
        domainAxis.a(start);
        domainAxis.b(end);
        zoomButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_zoom_out));
    }

    /**
     * Drops the chart, data and range references on destroy; the flags return to their defaults.
     */
    public void clearState(){
        dataset = null;
        plot = null;
        xyPlot = null;
        heartRateSeries = null;
        savedEnd = null;
        savedStart = null;
        firstSampleTime = null;
        zoomEnd = null;
        lastSampleTime = null;
        showBars = true;
        showLegend = false;
        viewEnd = null;
        viewStart = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        resources = getActivity().getResources();

        final a_2 chart;
        // Because the instance is retained, this rebuilds the existing dataset into the PlotView
        // that onCreateView has just inflated.
        chart = buildChart(dataset, showBars, showLegend);
        plot.setChart(chart);

        if(viewEnd!=null && savedInstanceState!=null) {
            // adapt the saved range end to the visible width of the current orientation
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // The window is 11 s in portrait and 21 s in landscape, so the end moves by the 10
                // s difference. Example: a range of 0..11000 saved in portrait becomes 0..21000
                // after turning to landscape.
                viewEnd = new Date(viewEnd.getTime() + 10000);
            } else {
                viewEnd = new Date(viewEnd.getTime() - 10000);

            }
        }
        applyViewRange();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs once per retained instance, so samples survive rotation.
        heartRateSeries = new org.a.b.d.h(getResources().getString(R.string.heart_rate));
        dataset = new org.a.b.d.i(heartRateSeries);

        showBars = AppPrefs.getString("SHOW_CHART", "bars").equals("bars");

        resetViewRange();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Keeps this object across configuration changes, so onCreate is skipped and the fields
        // persist.
        setRetainInstance(true);

        View v = inflater.inflate(R.layout.history_chart_fragment, container, false);
        if (v != null) {
            zoomButton = (FloatingActionButton) v.findViewById(R.id.btnZoom);
            if (!zoomedIn) {
                // The icon mirrors zoomedIn, matching what zoomIn and zoomOut set.
                zoomButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_zoom_out));
            } else {
                zoomButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_zoom_in));
            }
            zoomButton.setOnClickListener(zoomListener);

            plot = (PlotView) v.findViewById(R.id.plot);
        }
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearState();
    }

    private Date viewStart;
    private Date viewEnd;

    private void resetViewRange(){
        // Starts a fresh window at the current time, as wide as the zoom window for the current
        // orientation.
        viewStart = new Date(System.currentTimeMillis());
        int delta = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 21000 : 11000;
        viewEnd = new Date(System.currentTimeMillis() + delta);
    }

    private void applyViewRange() {
        try {
            l domainAxis = (l) xyPlot.c();
            // reset the range if its start lies after its end
            if(viewStart!=null && viewEnd!=null){
                // Shrinking the end by 10 s can push it before the start; a fresh window is used
                // then.
                if(viewStart.getTime() > viewEnd.getTime()){
                    resetViewRange();
                }
            }
            domainAxis.a(viewStart);
            domainAxis.b(viewEnd);
            if (plot != null) {
                plot.repaint();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Records the live axis range so onActivityCreated can apply it again after rotation.
        l domainAxis = (l) xyPlot.c();
        viewEnd = domainAxis.E();
        viewStart = domainAxis.D();
    }
}
