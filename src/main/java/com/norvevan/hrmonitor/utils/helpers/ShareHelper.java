/*
 * Builds share intents. createShareIntent looks for installed apps that accept plain text and
 * match Twitter client package names, and createGooglePlusIntent targets the Google+ app. When no
 * target app is found, each falls back to a view intent: the web tweet form or the app's store
 * page. Package checks go through PackageManager, obtained from the activity or from the
 * application singleton.
 */
package com.norvevan.hrmonitor.utils.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import com.norvevan.hrmonitor.HRMonitorApp;
import com.norvevan.hrmonitor.R;

import java.util.ArrayList;
import java.util.List;

public class ShareHelper {

    public static Intent createShareIntent(Activity activity, String text) {
        Intent postToTwitter = new Intent(Intent.ACTION_SEND);
        postToTwitter.setType("text/plain");
        List<Intent> shareIntentList = new ArrayList<>();

        PackageManager pm = activity.getPackageManager();
        // A bare text/plain ACTION_SEND query lists every activity able to receive shared text.
        List<ResolveInfo> resInfoList = pm.queryIntentActivities(postToTwitter, 0);
        // If the query returns null, the package-free ACTION_SEND intent is returned without
        // subject or text.
        if (resInfoList != null) {
            for (ResolveInfo resInfo : resInfoList) {
                final String pn = resInfo.activityInfo.packageName;
                // Each matching client gets its own intent, pinned with setPackage, that carries
                // the app's share subject and the given text.
                if (isTwitterPackage(pn)) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    HRMonitorApp app = (HRMonitorApp) activity.getApplication();
                    intent.putExtra(Intent.EXTRA_SUBJECT, app.getShareSubject());
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                    intent.setPackage(pn);
                    shareIntentList.add(intent);
                }
            }
            // No client found: open the web tweet form, with the text URL-encoded into its query.
            if (shareIntentList.isEmpty()) {
                postToTwitter = new Intent(Intent.ACTION_VIEW, Uri.parse("http://twitter.com/intent/tweet?source=webclient&text=" + Uri.encode(text)));
            } else {
                Intent chooserIntent = new Intent(Intent.ACTION_SEND);
                chooserIntent.setType("text/plain");
                // The first client becomes the chooser's main target and the rest go in
                // EXTRA_INITIAL_INTENTS; three clients yield one main target plus two extra
                // entries.
                postToTwitter = Intent.createChooser(shareIntentList.remove(0), activity.getResources().getString(R.string.select_app));
                postToTwitter.putExtra(Intent.EXTRA_INITIAL_INTENTS, shareIntentList.toArray(new Parcelable[]{}));
            }
        }

        return postToTwitter;
    }

    public static Intent createGooglePlusIntent(Context context, String text) {

        Intent shareIntent;

        if (isGooglePlusInstalled()) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_text));
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            shareIntent.setType("text/plain");
            shareIntent.setPackage("com.google.android.apps.plus");
        } else {
            shareIntent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.google.android.apps.plus"));
        }

        return shareIntent;
    }

    public static boolean isGooglePlusInstalled() {
        return isPackageInstalled("com.google.android.apps.plus");
    }

    private static boolean isPackageInstalled(String packagename) {
        boolean isInstalled;
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that exception is the only signal used.
            HRMonitorApp.getInstance().getPackageManager().getPackageInfo(packagename, 0);
            isInstalled = true;

        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }

        return isInstalled;
    }

    private static boolean isTwitterPackage(String packageName) {
        // Matches any package name containing twit, plus a fixed list of exact client package
        // names.
        return (packageName.contains("twit") ||
                packageName.equals("com.twitter.android") ||
                packageName.equals("com.thedeck.android.app") ||
                packageName.equals("com.handmark.tweetcaster") ||
                packageName.equals("com.seesmic") ||
                packageName.equals("com.levelup.touiteur") ||
                packageName.equals("jp.r246.twicca") ||
                packageName.equals("com.handlerexploit.tweedle") ||
                packageName.equals("com.teamboid.twitter"));
    }

    public static enum ShareType {
        GOOGLE_PLAY,
        TWITTER,
        GOOGLE_PLUS,
        EMAIL
    }
}
