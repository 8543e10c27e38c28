package com.norvevan.hrmonitor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What Android does around the app, here under Robolectric: binding services, launching a screen, toasts with
 * their text, data items from the watch, waiting for background work, finding a text on a screen, showing a screen.
 */
public final class Host {

    private Host() {
    }

    /** A toast as Android makes it for an app targeting API 23 (the manifest's): with its message view. */
    @Implements(Toast.class)
    public static class TextToast extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            Toast toast = ShadowToast.makeText(context, text, duration);
            TextView message = new TextView(context);
            message.setId(android.R.id.message);
            message.setText(text);
            toast.setView(message);
            return toast;
        }
    }

    /** Creates the service and hands its binder to whoever binds it, as Android does for a local service. */
    public static <T extends Service> T bindService(Class<T> type) {
        T service = Robolectric.setupService(type);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type),
                service.onBind(new Intent(app, type)));
        return service;
    }

    /** Starts an activity as its launcher entry does. */
    public static <T extends Activity> T launch(Class<T> type) {
        return Robolectric.buildActivity(type, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    /** With fine location granted and GPS on or off, opens the screen (listening to GPS if on) and closes it: no longer. */
    public static void listensToGpsWhileOpen(ActivityController<? extends Activity> screen, boolean gpsOn) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
        int before = gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size();
        screen.setup();
        assertEquals(before + (gpsOn ? 1 : 0), gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        screen.pause().stop().destroy();
        assertEquals(before, gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    /**
     * Runs the main looper until {@code condition} gives true or a value other than null, and returns that;
     * loaders and tasks work on background threads.
     */
    public static <T> T waitFor(Callable<T> condition) throws Exception {
        T value = condition.call();
        for (int i = 0; i < 1000 && (value == null || Boolean.FALSE.equals(value)); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
            value = condition.call();
        }
        assertTrue("timed out", value != null && !Boolean.FALSE.equals(value));
        return value;
    }

    /** True when a view under {@code root} shows exactly {@code text} (e.g. a snackbar). */
    public static boolean shows(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** What the data layer hands the phone when the watch puts a data item at {@code path}. */
    public static DataEventBuffer fromWatch(String path, DataMap map) {
        return new DataEventBuffer(Collections.singletonList(
                new DataEvent(DataEvent.TYPE_CHANGED, new DataItem(Uri.parse("wear://watch" + path), map))));
    }

    /** A heart-rate reading as the watch puts it at /heart_rate. */
    public static DataMap watchReading(int bpm) {
        DataMap map = new DataMap();
        map.putInt("value", bpm);
        return map;
    }

    /** Prints the visible texts of a screen and writes a PNG of it to target/. */
    public static void show(Activity activity, String name) throws Exception {
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + ": " + activity.getClass().getSimpleName());
        printTexts(root);
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target", name + ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
