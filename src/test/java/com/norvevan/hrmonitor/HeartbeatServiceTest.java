/*
 * Robolectric tests that send the watch service path messages the way the data layer would, then
 * check the screen, the sensor listener, and what reached the phone. setUp binds the service first
 * so the launched activity finds its binder, then runs the main looper so the binding callbacks
 * complete. Replies are read from PairedPhone, which waits up to 5 s for them.
 */
package com.norvevan.hrmonitor;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.widget.Button;

import com.google.android.gms.wearable.MessageEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messages from the phone reaching the watch program's HeartbeatService while WearActivity is bound to it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PairedPhone.Nodes.class, PairedPhone.Data.class, PairedPhone.Messages.class},
        instrumentedPackages = "com.google.android.gms.wearable")
public class HeartbeatServiceTest {

    private Application app;
    private HeartbeatService service;
    private WearActivity activity;

    @Before
    public void setUp() {
        // PairedPhone keeps what it receives in a static list, so items left by an earlier test
        // are cleared first.
        PairedPhone.clear();
        app = RuntimeEnvironment.getApplication();
        service = Host.bindService(HeartbeatService.class);
        activity = Host.launch(WearActivity.class);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void startActivityMessageOpensTheWatchScreen() {
        // Drops activities started during setUp, so only one started by the message is read next.
        shadowOf(app).clearNextStartedActivities();
        service.onMessageReceived(new MessageEvent("/start-activity", new byte[0]));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WearActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void stopMeasureMessageStopsARunningMeasurement() throws Exception {
        // Registers a heart-rate sensor so that starting a measurement can attach a listener to
        // it.
        Sensor heartRate = ShadowSensor.newInstance(Sensor.TYPE_HEART_RATE);
        ShadowSensorManager sensors = shadowOf((SensorManager) service.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(heartRate);
        Button button = (Button) activity.findViewById(R.id.btnOnOff);
        button.performClick();
        // One second of looper time lets the start begin and register the sensor listener before
        // the check.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(sensors.hasListener(service, heartRate));

        service.onMessageReceived(new MessageEvent("/stop-measure", new byte[0]));
        ShadowLooper.idleMainLooper();

        assertEquals("Start", button.getText().toString());
        assertFalse(sensors.hasListener(service, heartRate));
        // Passes once the service has put a connection_state data item whose state is
        // NOT_CONNECTED's id.
        assertTrue(PairedPhone.hasData("/connection_state", "state", HeartbeatService.State.NOT_CONNECTED.id()));
    }

    @Test
    public void readBatteryLevelMessageIsAnsweredWithTheLevel() throws Exception {
        // A sticky battery broadcast with level 64, which the service can read when it handles the
        // message.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 64));

        service.onMessageReceived(new MessageEvent("/read-battery-level", new byte[0]));

        // The reply is a message at the same path carrying the level as text.
        assertTrue(PairedPhone.hasMessage("/read-battery-level", "64"));
    }

    @Test
    public void stopAndBatteryMessagesWithNoScreenBoundAreIgnored() {
        // Set up without binding, so no activity is attached; the test passes if neither call
        // throws.
        HeartbeatService unbound = Robolectric.setupService(HeartbeatService.class);
        unbound.onMessageReceived(new MessageEvent("/stop-measure", new byte[0]));
        unbound.onMessageReceived(new MessageEvent("/read-battery-level", new byte[0]));
    }
}
