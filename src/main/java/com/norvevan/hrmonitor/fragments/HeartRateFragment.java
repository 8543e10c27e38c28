/*
 * Shows heart-rate readings as markers on a Google map hosted by either MainActivity or
 * HistoryActivity. onCreate records which host it is in, onActivityCreated asks for the map
 * asynchronously, and onMapReady stores it and sets up location controls, so every marker method
 * does nothing until the map is ready. During live recording, setLastLocation caches the latest
 * GPS fix and each setHeartRate call drops a marker there; in history, addMarkers plots stored
 * readings. Marker icons come from the host activity's heart-rate zone list, and refreshMarkers
 * rebuilds every kept marker on a cleared map.
 */
package com.norvevan.hrmonitor.fragments;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norvevan.hrmonitor.R;
import com.norvevan.hrmonitor.activities.HistoryActivity;
import com.norvevan.hrmonitor.activities.MainActivity;
import com.norvevan.hrmonitor.adapter.MarkerInfoAdapter;
import com.norvevan.hrmonitor.storage.HeartRateValue;
import com.norvevan.hrmonitor.utils.AppLog;
import com.norvevan.hrmonitor.utils.AppPrefs;
import com.norvevan.hrmonitor.utils.HrMonitorUtils;
import com.norvevan.hrmonitor.utils.jsonZones.Zones;
import com.norvevan.hrmonitor.views.MessageDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class HeartRateFragment extends SupportMapFragment implements OnMapReadyCallback {

    private static final String TAG = HeartRateFragment.class.getSimpleName();
    MarkerInfoAdapter infoWindowAdapter;
    /**
     * Zone list shared with the host activity; it is reloaded from the host on every resume and
     * before redrawing, and getZoneIcon reads it to turn a rate into a colour.
     */
    public ArrayList<Zones> zones;
    MainActivity mainActivity;
    HistoryActivity historyActivity;
    GoogleMap map;
    /**
     * Latest reading and GPS fix; a zero location or time means no fix yet, and addLocationMarker
     * then adds nothing.
     */
    private int heartRate = 0;
    double latitude = 0;
    double longitude = 0;
    double altitude = 0;
    private Long timestamp = 0L;

    /**
     * Every marker added by addLocationMarker, or re-created by refreshMarkers, is kept here so
     * refreshMarkers can re-create them after the map is cleared.
     */
    List<Marker> markers = new ArrayList<>();
    FragmentManager fragmentManager = null;
    LatLng lastPosition = null;

    public HeartRateFragment() {
    }

    /**
     * Picks the first zone whose range holds the rate, with the lower bound excluded and the upper
     * included, resolves that zone's colour name to a colour resource and maps it to the matching
     * circle drawable. With zones 100–120 and 120–140, a rate of 120 falls in the first and 121 in
     * the second. With no matching zone or an unlisted colour, the result is red when the rate is
     * above the first zone's upper limit, otherwise grey; any exception, such as a null zone list,
     * gives -1.
     */
    private int getZoneIcon(int heartRate){
        int colorNameId = -1;
        try {
            Zones zone = null;
            for (int i = 0; i < zones.size(); i++) {
                Zones current = zones.get(i);
                if (heartRate > current.getLowerLimitHR() && heartRate <= current.getUpperLimitHR()) {
                    zone = current;
                    break;
                }
            }
            if (zone != null) {
                // getIdentifier looks the colour up by name at runtime and returns 0 for an
                // unknown name, which falls through to the default branch.
                colorNameId = getResources().getIdentifier(zone.getColorNameRes(), "color", getActivity().getPackageName());
            }
            switch (colorNameId) {
                case R.color.blue:
                    return R.drawable.ic_circle_blue;
                case R.color.green:
                    return R.drawable.ic_circle_green;
                case R.color.purple:
                    return R.drawable.ic_circle_purple;
                case R.color.red:
                    return R.drawable.ic_circle_red;
                case R.color.yellow:
                    return R.drawable.ic_circle_yellow;
                default:
                    // Above the first zone's upper limit counts as red
                    if (zones != null && zones.size() > 0 && heartRate > zones.get(0).getUpperLimitHR()) {
                        return R.drawable.ic_circle_red;
                    }
                    return R.drawable.ic_circle_grey;
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return -1;
    }

    /**
     * Adds a marker only when the map is ready and latitude, longitude, altitude and time are all
     * non-zero. The snippet holds four newline-separated lines in a fixed order (latitude,
     * longitude, altitude with unit, time), and refreshMarkers relies on the time being the
     * fourth. The title is the bare heart-rate number, which refreshMarkers parses back to choose
     * the icon.
     */
    private void addLocationMarker(double latitude, double longitude, double altitude, long timestamp, int heartRate) {
        if (map != null) {
            Resources resources = getResources();
            if (latitude != 0 && longitude != 0 && altitude != 0 && timestamp != 0) {
                // The returned map supplies the "value" and "unit" entries that the snippet format
                // reads.
                HashMap altitudeVal = HrMonitorUtils.getDistanceWithUnit(altitude, false);
                String markerSnippet = String.format("%s = %2.4f\n%s = %4.4f\n%s=%6.2f %s\n%s=%s",
                        resources.getString(R.string.Lat),
                        latitude,
                        resources.getString(R.string.Lon),
                        longitude,
                        resources.getString(R.string.Alt),
                        altitudeVal.get("value"),
                        altitudeVal.get("unit"),
                        resources.getString(R.string.Time),
                        HrMonitorUtils.formatTimestamp(timestamp));

                LatLng position = new LatLng(latitude, longitude);

                MarkerOptions markerOptions = new MarkerOptions()
                        .position(position)
                        .snippet(markerSnippet)
                        .title(String.valueOf(heartRate));

                // Zone icons are applied only while the is_show_zones preference is on, which
                // defaults to true; otherwise the map's default marker is drawn.
                if (AppPrefs.getBoolean("is_show_zones", true)) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(getZoneIcon(heartRate)));
                }

                markers.add(map.addMarker(markerOptions));
                lastPosition = position;
            }
        }
    }

    /**
     * Schedules one moveToLastKnownLocation call after the given delay on a Handler bound to the
     * calling thread's looper.
     */
    private void refreshLocationDelayed(long timeMills) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                moveToLastKnownLocation();
            }
        }, timeMills);
    }

    private void moveCamera(LatLng latLng, float zoom){
        if (map != null){
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
        }
    }

    /**
     * Takes the zone list reference from whichever host onCreate recorded, preferring
     * MainActivity.
     */
    private ArrayList<Zones> loadZones(){
        zones = mainActivity != null ? mainActivity.zones : historyActivity.zones;
        return zones;
    }

    /**
     * Runs once the map is ready: enables the my-location layer or asks for permission, turns on
     * zoom controls and gestures, installs the my-location button handler and the info window
     * adapter, and on the live screen centres on the last known location after three seconds.
     */
    private void setupMap() {
        if (map != null) {
            try {
                enableMyLocation();
                if (map != null) {
                    UiSettings uiSettings = map.getUiSettings();
                    if (uiSettings != null) {
                        uiSettings.setZoomControlsEnabled(true);
                        uiSettings.setZoomGesturesEnabled(true);
                    }

                    // Returning true tells the map this handler moved the camera itself; returning
                    // false, after the GPS dialog is shown, lets the map's default behaviour run.
                    map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                        @Override
                        public boolean onMyLocationButtonClick() {
                            boolean isEnabled = true;
                            if (!isGpsEnabled()){
                                showGpsDisabledDialog();
                                isEnabled = false;
                            }
                            else {
                                HrMonitorUtils.showToast(getResources().getString(R.string.posizioning), Toast.LENGTH_LONG);
                                moveToLastKnownLocation();
                            }
                            return isEnabled;
                        }
                    });

                    infoWindowAdapter = new MarkerInfoAdapter(getActivity().getLayoutInflater());
                    map.setInfoWindowAdapter(infoWindowAdapter);

                    if (mainActivity != null) {
                        refreshLocationDelayed(3000);
                    }
                }
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    private void onResumeExtra(){
    }

    /**
     * Enable the my-location layer if the permission has been granted.
     */
    private void enableMyLocation() {
        // 1. Check if permissions are granted, if so, enable the my location layer
        if (hasLocationPermission() && map != null) {
            // setMyLocationEnabled needs the fine-location permission already granted, which is
            // why the check comes first.
            map.setMyLocationEnabled(true);
            return;
        }
        // 2. Otherwise, request location permissions from the user.
        requestLocationPermission();
    }

    /**
     * Reads the allowed location providers from secure settings and reports whether the text
     * includes gps.
     */
    private boolean isGpsEnabled(){
        String provider = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        return provider.contains("gps");
    }

    /**
     * The positive button only closes the dialog; the negative one opens the system location
     * settings screen.
     */
    private void showGpsDisabledDialog(){
        MessageDialog md = new MessageDialog(getActivity());
        md.setTitle(getResources().getString(R.string.gps_disable_title));
        md.setMessage(getResources().getString(R.string.gps_dizable_message));
        md.setPositiveButton(getResources().getString(R.string.close), null);
        md.setNegativeButton(getResources().getString(R.string.action_settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });
        md.show();
    }
    /**
     * Center the map on the last known location, or request the location permission if it is missing.
     */
    private void moveToLastKnownLocation() {
        // getBestProvider with an empty Criteria and enabledOnly false chooses among all
        // providers, enabled or not; that provider's cached fix, if any, centres the camera at
        // zoom 10, and with no cached fix the camera stays put.
        if (map != null) {
                Criteria criteria = new Criteria();
                LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                String lastLocationProvider = locationManager.getBestProvider(criteria, false);
                if (hasLocationPermission()) {
                    Location lastKnownLocation = locationManager.getLastKnownLocation(lastLocationProvider);
                    if (lastKnownLocation != null) {
                        double lat = lastKnownLocation.getLatitude();
                        double lon = lastKnownLocation.getLongitude();
                        LatLng curlatLng = new LatLng(lat, lon);
                        moveCamera(curlatLng, 10);
                    }
                } else {
                    // If no permission granted, request them from the user.
                    requestLocationPermission();
                }
            }
    }

    /**
     * Runs on destroy to clear the map and drop every reference and cached value. clearMap must
     * come first because it empties markers, which is nulled at the end.
     */
    private void reset() {
        clearMap();
        infoWindowAdapter = null;
        mainActivity = null;
        historyActivity = null;
        map = null;
        heartRate = 0;
        latitude = 0;
        longitude = 0;
        altitude = 0;
        timestamp = 0L;
        zones = null;
        markers = null;
    }
    /**
     * Checks if users have provided their location.
     *
     * @return true if the user has previously granted location, otherwise false.
     */
    private boolean hasLocationPermission() {
        // Check if the Location permission has been granted
        return ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests the Location permission.
     */
    private void requestLocationPermission() {
        // Asks only when the system says no rationale is due; otherwise nothing is requested.
        // Request code 0 is the one onRequestPermissionsResult accepts.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Request the permission.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
        }
    }

    /**
     * Records the host; at most one of mainActivity and historyActivity is set, and a non-null
     * mainActivity is what marks live mode in setupMap and setHeartRate.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (getActivity() instanceof MainActivity){
                mainActivity = (MainActivity)getActivity();
                fragmentManager = mainActivity.getSupportFragmentManager();
            }
            else if (getActivity() instanceof HistoryActivity){
                historyActivity = (HistoryActivity)getActivity();
                fragmentManager = historyActivity.getSupportFragmentManager();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        reset();
    }

    /**
     * Empties both the kept list and the map, so a later refreshMarkers has nothing to redraw.
     */
    public void clearMap(){
        if (map != null) {
            AppLog.logTagged(TAG, "clearMap");
            markers.clear();
            map.clear();
        }
    }

    /**
     * Strips every asterisk and the surrounding whitespace before parsing, so " 72* " becomes 72;
     * a non-numeric value throws NumberFormatException to the caller. While the live screen is
     * recording, each reading becomes a marker at the cached fix.
     */
    public void setHeartRate(String heartRate){
        this.heartRate = Integer.parseInt(heartRate.replace("*", "").trim());
        if (mainActivity != null && mainActivity.isRecording){
            addLocationMarker(latitude, longitude, altitude, timestamp, this.heartRate);
        }
    }

    /**
     * Plots every stored reading that has latitude, longitude, altitude and GPS time, then centres
     * on the last reading if it has a position, even when earlier readings were skipped. A null
     * list does nothing, and an empty list returns before the camera step.
     */
    public void addMarkers(List<HeartRateValue> allHeartRateValue){
        if (allHeartRateValue != null) {
            for (int i = 0; i < allHeartRateValue.size(); i++) {
                HeartRateValue obj = allHeartRateValue.get(i);
                if (obj.getLat() != null && obj.getLon() != null && obj.getAlt() != null && obj.getTimeGps() != null) {
                    addLocationMarker(obj.getLat(), obj.getLon(), obj.getAlt(), obj.getTimeGps(), obj.getHeartRate());
                }
            }
            if (allHeartRateValue.isEmpty()) {
                return;
            }
            HeartRateValue finalObject = allHeartRateValue.get(allHeartRateValue.size() - 1);
            if (finalObject != null && finalObject.getLat() != null && finalObject.getLon() != null && finalObject.getAlt() != null) {
                LatLng latLng = new LatLng(finalObject.getLat(), finalObject.getLon());
                moveCamera(latLng, 10);
            }
        }
    }

    /**
     * Clears the map, reloads zones, and re-adds a marker for each kept marker from its position,
     * title and snippet, so icons follow the current zone list and preference; the new markers
     * replace the old ones in the kept list.
     */
    public void refreshMarkers(boolean withTime, SimpleDateFormat simpleDateFormat){
        if (map != null){
            map.clear();
            loadZones();
            List<Marker> oldMarkers = new ArrayList<>(markers);
            markers.clear();
            for (Marker marker: oldMarkers) {
                String snippet = marker.getSnippet();
                if (withTime){
                    try {
                        // With withTime, the fourth snippet line minus its localized "Time=" label
                        // is parsed with the given format and re-rendered by formatTimestamp,
                        // keeping the label; any parse failure leaves the snippet as it was.
                        String[] snippetLines = snippet.split(Pattern.quote("\n"));
                        if (snippetLines.length > 3){
                            String timeLine = snippetLines[3];
                            String timeLabel = getResources().getString(R.string.Time) + "=";
                            AppLog.log("titleTime = " + timeLabel);
                            String formattedTime = HrMonitorUtils.formatTimestamp(simpleDateFormat.parse(timeLine.replace(timeLabel, "")).getTime());
                            snippet = String.format("%s\n%s\n%s\n%s%s", snippetLines[0],
                                    snippetLines[1],
                                    snippetLines[2],
                                    timeLabel,
                                    formattedTime);
                        }
                    }
                    catch (Exception ex){ ex.printStackTrace(); }
                }
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(marker.getPosition())
                        .snippet(snippet)
                        .title(marker.getTitle());

                if (AppPrefs.getBoolean("is_show_zones", true)) {
                    // Titles hold the bare heart rate, so parsing one recovers the rate used to
                    // pick the zone icon.
                    int val = Integer.parseInt(marker.getTitle());
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(getZoneIcon(val)));
                }
                markers.add(map.addMarker(markerOptions));
            }
        }
    }
    /**
     * Expects at least three elements, ordered latitude, longitude, altitude; a null array keeps
     * the previous fix and time.
     */
    public void setLastLocation(double[] lastLocation, long timestamp){
        if (lastLocation != null){
            this.latitude = lastLocation[0];
            this.longitude = lastLocation[1];
            this.altitude = lastLocation[2];
            this.timestamp = timestamp;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // onMapReady arrives later with the map; until then map is null and marker methods do
            // nothing.
            getMapAsync(this);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        setupMap();
    }

    /**
     * Only request code 0 from requestLocationPermission, with a single granted fine-location
     * result, turns the location layer on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 0) {
            return;
        }
        if (permissions.length == 1 &&
                Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0]) &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Enable the my location layer if the permission has been granted.
            enableMyLocation();
        }
    }

    /**
     * Refreshes the zone reference from the host each time the fragment returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadZones();
        onResumeExtra();
    }

}
