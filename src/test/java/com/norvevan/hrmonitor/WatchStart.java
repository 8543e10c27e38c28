package com.norvevan.hrmonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the watch program as its launcher entry would: WearActivity.
 * Run: mvn -B test -Dtest=WatchStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchStart {

    @Test
    public void start() throws Exception {
        Host.bindService(HeartbeatService.class);
        Host.show(Host.launch(WearActivity.class), "watch-start");
    }
}
