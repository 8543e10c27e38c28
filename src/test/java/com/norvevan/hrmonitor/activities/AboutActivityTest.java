/*
 * Checks the about screen: its three tabs and their texts, the two links on the last page, and GPS
 * listening through the shared Host check.
 */
package com.norvevan.hrmonitor.activities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.widget.TextView;

import com.norvevan.hrmonitor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static com.norvevan.hrmonitor.Host.listensToGpsWhileOpen;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private AboutActivity about;

    @Before
    public void setUp() {
        // A device configuration with GLES version 0x30002 (major in the high 16 bits, minor in
        // the low), which the last page shows as OpenGL ES version 3.2; it is set before the
        // activity is built.
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x30002;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gl);
        about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Drops whatever the screen started while setting up, so getNextStartedActivity below
        // returns only what the link clicks start.
        shadowOf(about).clearNextStartedActivities();
    }

    @Test
    public void tabsShowManualAndAboutWithLinks() {
        TabLayout tabs = (TabLayout) about.findViewById(R.id.tabLayout);
        String[] titles = about.getResources().getStringArray(R.array.about_tab_items);
        assertEquals(3, tabs.getTabCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }
        String manual = ((TextView) about.findViewById(R.id.tvDescription)).getText().toString();
        // The manual tab shows the HTML string resource as rendered text, so it is compared with
        // Html.fromHtml of the same resource.
        assertEquals(Html.fromHtml(about.getString(R.string.manual_description)).toString(), manual);

        ((ViewPager) about.findViewById(R.id.pager)).setCurrentItem(2);
        // After the pager moves to page 2, idling lets that page's views be built and filled
        // before they are read.
        ShadowLooper.idleMainLooper();
        // The license text ends with a space.
        assertEquals("Version: Free ", ((TextView) about.findViewById(R.id.tvLicense)).getText().toString());
        assertEquals("OpenGL ES version: 3.2", ((TextView) about.findViewById(R.id.tvOpenGlVersion)).getText().toString());

        about.findViewById(R.id.tvTermOfUse).performClick();
        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(about.getString(R.string.link_term_of_use), page.getDataString());
        about.findViewById(R.id.tvConfidentiality).performClick();
        assertEquals(about.getString(R.string.link_confidentiality), shadowOf(about).getNextStartedActivity().getDataString());
    }

    @Test
    public void listensToGpsOnlyWhileItIsOnAndTheScreenOpen() {
        // Each check gets a fresh controller that has never been created, once with true and once
        // with false.
        listensToGpsWhileOpen(Robolectric.buildActivity(AboutActivity.class), true);
        listensToGpsWhileOpen(Robolectric.buildActivity(AboutActivity.class), false);
    }
}
