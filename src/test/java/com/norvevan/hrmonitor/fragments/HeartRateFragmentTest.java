/*
 * Records sessions of five readings, opens them on the session screen and inspects the map
 * fragment's markers. Marker titles carry the heart rate and snippets carry the position. Icons
 * follow the zones saved in preferences when the launcher starts, and become plain once zones are
 * turned off. A third test checks that granting the map's location request turns on its location
 * layer. Private fields of the maps classes are read by reflection because they have no getters;
 * freshDatabase runs before each test.
 */
package com.norvevan.hrmonitor.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;
import com.norvevan.hrmonitor.Host;
import com.norvevan.hrmonitor.activities.ActivityLauncher;
import com.norvevan.hrmonitor.activities.HistoryActivity;
import com.norvevan.hrmonitor.utils.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static com.norvevan.hrmonitor.Sessions.START;
import static com.norvevan.hrmonitor.Sessions.freshDatabase;
import static com.norvevan.hrmonitor.Sessions.openHistoryList;
import static com.norvevan.hrmonitor.Sessions.openSession;
import static com.norvevan.hrmonitor.Sessions.recordSession;
import static com.norvevan.hrmonitor.Sessions.walk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The map tab of the session screen, and the heart-rate zones stored at start-up as the chart and the map show them.
 */
@RunWith(RobolectricTestRunner.class)
public class HeartRateFragmentTest {

    /**
     * Five rising heart rates, one per reading; the zone test expects each one to get a different
     * marker colour.
     */
    private static final int[] BPM = {100, 120, 140, 160, 180};

    @Before
    public void setUp() throws Exception {
        freshDatabase();
    }

    /**
     * Records a single session with readings 5000 ms apart, then opens that one row from the
     * history list.
     */
    private static HistoryActivity openRecordedSession(double[][] fixes) throws Exception {
        recordSession(START, 5000L, BPM, fixes, true);
        return openSession(openHistoryList(1), 0);
    }

    private static HeartRateFragment map(HistoryActivity session) {
        // Index 1 is the map tab's fragment; the result depends on the order the session screen
        // adds its fragments.
        return (HeartRateFragment) session.getSupportFragmentManager().getFragments().get(1);
    }

    /** The drawable a marker is drawn with (the maps stand-in keeps it, as the map would, without a getter). */
    private static String icon(HistoryActivity session, Marker marker) throws Exception {
        // The icon descriptor's resource id is read from private fields and turned into a resource
        // entry name, so the test can compare drawables by name.
        Field icon = Marker.class.getDeclaredField("icon");
        icon.setAccessible(true);
        Field resId = BitmapDescriptor.class.getDeclaredField("resId");
        resId.setAccessible(true);
        return session.getResources().getResourceEntryName(resId.getInt(icon.get(marker)));
    }

    @Test
    public void mapPutsAMarkerForEachReadingWithAFix() throws Exception {
        double[][] fixes = walk(5);
        // The first two readings (100 and 120) lose their fixes, so only the last three readings
        // should get markers.
        fixes[0] = null;
        fixes[1] = null;

        HistoryActivity session = openRecordedSession(fixes);

        List<String> markers = new ArrayList<>();
        for (Marker marker : map(session).markers) {
            // The snippet holds the latitude and longitude on separate lines; the title is the
            // reading's heart rate.
            String[] snippet = marker.getSnippet().split("\n");
            markers.add(marker.getTitle() + " " + snippet[0] + " " + snippet[1]);
        }
        // The remaining fixes are indexes 2 to 4 of walk(5), which step north 0.001 per reading,
        // so the first marker is at latitude 48.0020.
        assertEquals("[140 Lat = 48.0020 Lon = 11.0000, 160 Lat = 48.0030 Lon = 11.0000, 180 Lat = 48.0040 Lon = 11.0000]",
                markers.toString());
    }

    @Test
    public void zonesStoredAtStartUpGiveChartLinesAndMarkerColours() throws Exception {
        // Starting the launcher is what stores both zone preferences, checked non-empty before any
        // session is opened.
        Host.launch(ActivityLauncher.class);
        assertFalse(AppPrefs.getString("zones", "").isEmpty());
        assertFalse(AppPrefs.getString("zones3", "").isEmpty());

        HistoryActivity session = openRecordedSession(walk(5));

        HistoryChartFragment chart = (HistoryChartFragment) session.getSupportFragmentManager().getFragments().get(0);
        assertEquals(5, chart.xyPlot.a(org.a.f.d.a).size());
        List<String> icons = new ArrayList<>();
        for (Marker marker : map(session).markers) {
            icons.add(icon(session, marker));
        }
        // One icon per reading in recording order, each rate from 100 to 180 falling into a
        // different zone.
        assertEquals("[ic_circle_blue, ic_circle_green, ic_circle_yellow, ic_circle_purple, ic_circle_red]",
                icons.toString());

        // Zones switched off: the redrawn markers are the ones kept, plain.
        AppPrefs.putBoolean("is_show_zones", false);
        // Redraws the markers after zones are turned off. The count stays five, and each icon is
        // null, meaning the default marker.
        map(session).refreshMarkers(false, null);
        Field icon = Marker.class.getDeclaredField("icon");
        icon.setAccessible(true);
        assertEquals(5, map(session).markers.size());
        for (Marker marker : map(session).markers) {
            assertNull(icon.get(marker));
        }
    }

    @Test
    public void grantingTheMapsLocationRequestTurnsOnItsLocationLayer() throws Exception {
        // On a device without GPS the screen asks nothing itself; the map asks.
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Without a GPS provider the session screen does not ask for location itself; the only
        // pending request comes from the map.
        shadowOf(locations).removeProvider(LocationManager.GPS_PROVIDER);
        HistoryActivity session = openRecordedSession(walk(5));
        ShadowActivity.PermissionsRequest request = shadowOf(session).getLastRequestedPermission();
        // The permission is granted before the result is delivered, so a check made while handling
        // the result sees it granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Passes the map's own request code and permissions back to the activity, which should
        // forward the result to the map fragment.
        session.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Field enabled = GoogleMap.class.getDeclaredField("myLocationEnabled");
        enabled.setAccessible(true);
        assertTrue((Boolean) enabled.get(map(session).map));
    }
}
