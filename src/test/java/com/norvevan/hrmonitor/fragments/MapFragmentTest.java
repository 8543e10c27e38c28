/*
 * Opens the about screen on its second page and taps each row of the review list, checking the
 * intent each row starts. With no matching apps, the rows open the store web page, the web tweet
 * form, the store listing of the Google+ app and a plain-text mail. Once a store app, a Twitter
 * handler and the Google+ package are present, the rows switch to a market link, a chooser
 * targeting Twitter and a direct share. Handlers are added to the package manager's shadow through
 * addApp, and tap returns the intent a row click started.
 */
package com.norvevan.hrmonitor.fragments;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.norvevan.hrmonitor.R;
import com.norvevan.hrmonitor.activities.AboutActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {

    /**
     * Store page link expected from the first row when no app handles the market link.
     */
    private static final String WEB_URL = "https://play.google.com/store/apps/details?id=com.norvevan.hrmonitor";

    private AboutActivity about;
    private ListView list;
    private ShadowPackageManager packages;
    private String text;

    @Before
    public void setUp() {
        about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ((ViewPager) about.findViewById(R.id.pager)).setCurrentItem(1);
        // Runs the page switch so the review list exists before it is looked up.
        ShadowLooper.idleMainLooper();
        // Drops anything started while setting up, so tap returns only the intent from its own
        // click.
        shadowOf(about).clearNextStartedActivities();
        list = (ListView) about.findViewById(R.id.lvReview);
        packages = shadowOf(about.getPackageManager());
        // Shared text expected in the tweet, mail and share intents: the share string, a space,
        // then the store link.
        text = about.getString(R.string.share_text) + " " + WEB_URL;
        // A plain-text send handler is present in every test, so sending mail resolves to an app.
        addApp(new Intent(Intent.ACTION_SEND).setType("text/plain"), "com.example.mail");
    }

    /**
     * Registers one activity of the given package as able to handle the intent, so the screen's
     * intent lookup finds it.
     */
    private void addApp(Intent intent, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        packages.addResolveInfoForIntent(intent, info);
    }

    private Intent tap(int position) {
        // Builds the row view from the adapter and clicks it; the position doubles as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Returns null if the click started nothing.
        return shadowOf(about).getNextStartedActivity();
    }

    @Test
    public void reviewRowsOpenStorePageShareAndMail() {
        String[] titles = {about.getString(R.string.review_google_play), about.getString(R.string.review_twitter),
                about.getString(R.string.review_google_plus), about.getString(R.string.review_email)};
        // Rows appear in a fixed order: store, Twitter, Google+, email.
        assertEquals(4, list.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            TextView title = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvTitle);
            assertEquals(titles[i], title.getText().toString());
        }

        Intent store = tap(0);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(WEB_URL, store.getDataString());

        Intent tweet = tap(1);
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        // With no Twitter handler, the tweet goes through the web form, with the shared text
        // URL-encoded.
        assertEquals("http://twitter.com/intent/tweet?source=webclient&text=" + Uri.encode(text), tweet.getDataString());

        // Without the Google+ package installed, its row opens that app's store listing instead of
        // sharing.
        assertEquals("market://details?id=com.google.android.apps.plus", tap(2).getDataString());

        Intent mail = tap(3);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("text/plain", mail.getType());
        assertEquals(about.getString(R.string.share_text), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(text, mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void installedAppsAreUsed() {
        // A store app that handles the market link makes the first row use it instead of the web
        // page.
        addApp(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.norvevan.hrmonitor")), "com.android.vending");
        // A send handler from the Twitter package makes the second row send to it directly.
        addApp(new Intent(Intent.ACTION_SEND).setType("text/plain"), "com.twitter.android");
        PackageInfo plus = new PackageInfo();
        plus.packageName = "com.google.android.apps.plus";
        // With the package installed, the Google+ row shares to it.
        packages.installPackage(plus);

        assertEquals("market://details?id=com.norvevan.hrmonitor", tap(0).getDataString());

        Intent chooser = tap(1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a send intent pinned to the Twitter package and carrying the shared
        // text.
        Intent twitter = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.twitter.android", twitter.getPackage());
        assertEquals(text, twitter.getStringExtra(Intent.EXTRA_TEXT));

        Intent share = tap(2);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.google.android.apps.plus", share.getPackage());
        assertEquals(text, share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
