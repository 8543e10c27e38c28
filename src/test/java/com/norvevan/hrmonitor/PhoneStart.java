package com.norvevan.hrmonitor;

import android.app.Activity;
import android.content.Intent;

import com.norvevan.hrmonitor.activities.ActivityLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the phone program as its launcher icon would: ActivityLauncher, then the screen it opens.
 * Run: mvn -B test -Dtest=PhoneStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneStart {

    @Test
    public void start() throws Exception {
        Activity launcher = Host.launch(ActivityLauncher.class);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Host.show(Robolectric.buildActivity(screen, next).setup().get(), "phone-start");
    }
}
