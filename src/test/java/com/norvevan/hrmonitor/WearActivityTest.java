/*
 * Drives the watch screen and its service together: setUp binds HeartbeatService, gives its
 * SensorManager a fake heart-rate sensor, launches WearActivity and marks its window visible. The
 * tests then click the on/off button, push sensor events to the registered listeners and move the
 * main looper's clock to fire delayed work. PairedPhone records what goes to the phone, so the
 * checks cover both the views and the data items sent, by path, key and value.
 */
package com.norvevan.hrmonitor;

import android.Manifest;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The watch program as the user runs it: WearActivity bound to HeartbeatService, a heart-rate sensor, a paired phone. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PairedPhone.Nodes.class, PairedPhone.Data.class, PairedPhone.Messages.class},
        instrumentedPackages = "com.google.android.gms.wearable")
public class WearActivityTest {

    private HeartbeatService service;
    private WearActivity activity;
    // Shadow of the SensorManager taken from the service's own context; events sent through it
    // reach only listeners registered on that manager.
    private ShadowSensorManager sensors;
    private Sensor heartRate;

    @Before
    public void setUp() {
        PairedPhone.clear();
        service = Host.bindService(HeartbeatService.class);
        // A fake heart-rate sensor is added to the shadow manager, so the service has such a
        // sensor to register with once measuring begins.
        heartRate = ShadowSensor.newInstance(Sensor.TYPE_HEART_RATE);
        sensors = shadowOf((SensorManager) service.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(heartRate);
        activity = Host.launch(WearActivity.class);
        // The window shows, as Android tells a visible window's views (Robolectric leaves it GONE).
        activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        // Runs what the launch and the visibility change posted, so each test starts from a
        // settled screen with the idle countdown begun at launch.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void startShowsMeasuringAndTurnsTheSensorOnASecondLater() throws Exception {
        // Launch asks for the body-sensor permission; only the first permission of the last
        // request is checked.
        assertEquals(Manifest.permission.BODY_SENSORS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        button().performClick();
        assertEquals("Stop", button().getText().toString());
        assertNotNull(view(R.id.img_hr).getAnimation());
        // Right after the click the service has not registered yet, because registration waits for
        // the one-second delay below.
        assertFalse(sensors.hasListener(service, heartRate));

        // Advancing the clock one second runs the delayed registration, ticks the chronometer to
        // 00:01 and sends the connecting state to the phone.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("00:01", text(R.id.chronometer));
        assertTrue(sensors.hasListener(service, heartRate));
        assertTrue(PairedPhone.hasData("/connection_state", "state", HeartbeatService.State.CONNECTING.id()));
    }

    @Test
    public void changedReadingsShowWithMinMaxAverageAndGoToThePhone() throws Exception {
        startMeasuring();
        read(70f);
        read(75f);
        read(81f);
        // 81.2 counts as 81, the same as the last value, so it is not taken as a new reading: the
        // average shown is 75 because (70 + 75 + 81) / 3 = 75.33, while counting 81 twice would
        // give 307 / 4 = 76.75.
        read(81.2f);

        assertEquals("81", text(R.id.heartbeat));
        assertEquals("70", text(R.id.tvMinValue));
        assertEquals("81", text(R.id.tvMaxValue));
        assertEquals("75", text(R.id.tvAvgValue));
        assertEquals(View.VISIBLE, view(R.id.llDataHeartRate).getVisibility());
        // One pulse of the heart image lasts one beat: 60000 ms / 81 = 740 ms.
        assertEquals(60000 / 81, view(R.id.img_hr).getAnimation().getDuration());
        assertTrue(PairedPhone.hasData("/heart_rate", "value", 70));
        assertTrue(PairedPhone.hasData("/heart_rate", "value", 75));
        assertTrue(PairedPhone.hasData("/heart_rate", "value", 81));
        assertTrue(PairedPhone.hasData("/connection_state", "state", HeartbeatService.State.CONNECTED.id()));
    }

    @Test
    public void stopTurnsTheSensorOffAndResetsTheScreen() throws Exception {
        startMeasuring();
        read(70f);

        button().performClick();
        assertEquals("Start", button().getText().toString());
        assertEquals("---", text(R.id.heartbeat));
        assertEquals("---", text(R.id.tvMinValue));
        assertEquals("---", text(R.id.tvMaxValue));
        assertEquals("---", text(R.id.tvAvgValue));
        assertNull(view(R.id.img_hr).getAnimation());
        assertFalse(sensors.hasListener(service, heartRate));
        assertTrue(PairedPhone.hasData("/connection_state", "state", HeartbeatService.State.NOT_CONNECTED.id()));

        // startStopMeasure takes the wanted state, so asking for the state already in force leaves
        // the button as it is, whether stopped or measuring.
        activity.startStopMeasure(false);
        assertEquals("Start", button().getText().toString());
        startMeasuring();
        activity.startStopMeasure(true);
        assertEquals("Stop", button().getText().toString());
    }

    @Test
    public void idleAfterFifteenSecondsAndATouchBringsTheControlsBack() {
        // The 15 seconds run from the launch in setUp: at 14 the controls still show, and at 15
        // they hide and the screen turns black with its screen-on text.
        ShadowLooper.idleMainLooper(14, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, button().getVisibility());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, button().getVisibility());
        assertEquals(View.VISIBLE, view(R.id.tvScreenOnText).getVisibility());
        assertEquals(activity.getResources().getColor(R.color.black), background());

        long now = SystemClock.uptimeMillis();
        // Any touch on the window, here a down event at (10, 10), brings the controls back on the
        // dark grey background.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.VISIBLE, button().getVisibility());
        assertEquals(View.GONE, view(R.id.tvScreenOnText).getVisibility());
        assertEquals(activity.getResources().getColor(R.color.dark_grey), background());
    }

    // A click and then one second, so the sensor listener exists before read sends events; without
    // the idle the events would reach no listener of the service.
    private void startMeasuring() {
        button().performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private void read(float bpm) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(heartRate).setValues(new float[]{bpm}).build());
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private Button button() {
        return (Button) view(R.id.btnOnOff);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private int background() {
        return ((ColorDrawable) view(R.id.watch_view_stub).getBackground()).getColor();
    }
}
