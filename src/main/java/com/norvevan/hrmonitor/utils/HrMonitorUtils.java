/*
 * Shared static helpers for the heart-rate app: date, age and time formatting, unit conversion for
 * weight and distance, heart-rate zone lists kept as JSON strings in AppPrefs, and small Android
 * UI, storage, network and device checks. Most helpers read settings through AppPrefs or reach
 * resources through HRMonitorApp.getInstance(), so they need the application object to exist. Zone
 * lists are written by saveDefaultZones or saveThreeZones under the "zones" or "zones3" keys, read
 * back by getZonesJson, and then parsed by loadZones. createGpsListener, showGpsWarning and the
 * "SHOW_GPS_WARNING" flag together make sure the GPS battery warning is shown once.
 */
package com.norvevan.hrmonitor.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.norvevan.hrmonitor.HRMonitorApp;
import com.norvevan.hrmonitor.R;
import com.norvevan.hrmonitor.utils.jsonZones.ZoneDeserialiser;
import com.norvevan.hrmonitor.utils.jsonZones.ZoneSerializer;
import com.norvevan.hrmonitor.utils.jsonZones.Zones;
import com.norvevan.hrmonitor.views.MessageDialog;

import java.io.File;
import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.time.DateUtils;

public class HrMonitorUtils {

    /**
     * Age in fractional years from dob up to the current moment, by passing the current time as
     * the "to" date to yearsBetween.
     */
    public static float yearsSince(Date dob) {

        return yearsBetween(Calendar.getInstance().getTime(), dob);
    }

    /**
     * A null fr gives 0. A null to is replaced by the current time through yearsSince, which
     * passes a non-null date back in, so the call does not loop.
     */
    public static float yearsBetween(Date to, Date fr) {
        float age = 0;

        if (fr == null)
            return age;

        if (to == null)
            return yearsSince(fr);

        Calendar date = new GregorianCalendar();
        // reset hour, minutes, seconds and millis
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);

        // the difference is read as a date counted from the epoch
        date.setTimeInMillis(to.getTime() - fr.getTime());

        age = date.get(Calendar.YEAR) - 1970;
        age += ((float) date.get(Calendar.MONTH)) / 12f;

        return age;
    }

    /**
     * Below API 23 this falls back to Resources.getColor; both branches return the resolved ARGB
     * int for colorId.
     */
    public static int getColor(Context mContext, int colorId) {

        int color = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            color = ContextCompat.getColor(mContext, colorId);
        } else {
            color = mContext.getResources().getColor(colorId);
        }

        return color;
    }

    /**
     * With count n, the first n characters are upper-cased and styled with bigCap, and the rest is
     * styled with smallCap. For example, "heart rate" with n=5 gives "HEART rate" with spans 0..5
     * and 5..10. With count -1 the whole string is upper-cased and gets only bigCap. A count
     * greater than the input length makes substring throw.
     */
    public static SpannableString formatCapitalized(Context context, String input, int count, int smallCap, int bigCap) {

        String newInput = "";
        int capitalizedLength = -1;
        if (count != -1) {
            String prefix = input.substring(0, count);
            newInput = prefix.toUpperCase() + input.substring(count);
            capitalizedLength = count;
        } else {
            newInput = input.toUpperCase();
            capitalizedLength = newInput.length();
        }

        SpannableString spannableString = new SpannableString(newInput);
        spannableString.setSpan(new TextAppearanceSpan(context, bigCap), 0, capitalizedLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //only for text view with two format
        if (capitalizedLength != -1)
            if (capitalizedLength < newInput.length())
                spannableString.setSpan(new TextAppearanceSpan(context, smallCap), capitalizedLength, newInput.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * "m" (any case) returns the value unchanged, and "i" converts kilograms to pounds, so 70
     * becomes about 154.32. Any other unit, and a null unit (whose exception is caught), return 0.
     */
    public static Double convertWeight(double weightValue, String toUnits) {
        Double result = 0d;
        try {
            if (toUnits.toLowerCase().equals("m")) {
                result = weightValue;
            } else if (toUnits.toLowerCase().equals("i")) {
                //convert from kg to lb
                result = weightValue * 2.2046223302272;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public static String formatDateKey(int year, int month, int day, String separator) {
        // The year is zero-padded to four digits and the month and day to two, so month 4 becomes
        // "04". This keeps keys the same length.
        return String.format(Locale.US, "%04d%s%02d%s%02d", year, separator, month, separator, day);
    }

    public static String formatTimestamp(long timestamp) {
        // The pattern is the stored date format and time format joined by one space, with defaults
        // "dd.MM.yyyy" and "H:mm:ss". A new formatter is built on each call, so preference changes
        // take effect immediately.
        SimpleDateFormat sdf = new SimpleDateFormat(String.format("%s %s", AppPrefs.getString("FORMAT_DATE", "dd.MM.yyyy"), AppPrefs.getString("FORMAT_TIME", "H:mm:ss")), Locale.getDefault());
        Timestamp newTimestamp = new Timestamp(timestamp);
        Date date = new Date(newTimestamp.getTime());
        return sdf.format(date);
    }


    /**
     * Formats with the default locale and time zone. Any failure, such as an invalid pattern, is
     * printed and gives an empty string.
     */
    public static String formatTime(long miliseconds, String pattern, boolean subs1sec) {
        String sFormattedDate = "";
        try {
            Date dDate = new Date(miliseconds);
            if (subs1sec)
                dDate = DateUtils.truncate(dDate, Calendar.SECOND);

            SimpleDateFormat formmater = new SimpleDateFormat(pattern);
            sFormattedDate = formmater.format(dDate);


        } catch (Exception e) {
            e.printStackTrace();
        }
        return sFormattedDate;
    }

    public static String getZonesJson(String zoneType) {

        // Returns the stored zone JSON. "hrzone_type_5" selects the five-zone
        // list under "zones", and every other value selects "zones3". A null zoneType throws.
        return zoneType.equals("hrzone_type_5") ? AppPrefs.getString("zones", "") : AppPrefs.getString("zones3", "");
    }

    public static String formatCalendarDate(Calendar date, String separator) {
        String dateString = "";
        if (date != null) {
            // Calendar.MONTH is zero-based, so 1 is added to get the usual month number. A null
            // calendar gives "".
            dateString = formatDateKey(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH), separator);
        }
        return dateString;
    }

    /**
     * The returned map always holds "value" (a Double) and "unit" (a localized string), in that
     * order. Metric values stay in meters below 1000 and switch to kilometers from 1000 up, so
     * 1500 gives 1.5 km. Imperial values with the flag set are given in inches with no larger
     * unit. Without the flag they are given in feet, switching to miles at 5280 ft, so 2000 m
     * gives 6561.7 ft and then about 1.243 mi.
     */
    public static HashMap<String, Object> getDistanceWithUnit(double distance, boolean imperialInInches) {
        HashMap<String, Object> result = new LinkedHashMap<>();
        Double value = 0d;
        String unit = "";
        Context mContext = HRMonitorApp.getInstance();
        Resources resources = mContext.getResources();

        String units = AppPrefs.getString("MEASUREMENT_UNITS", "m");
        try {
            if (units.toLowerCase().equals("m")) {
                value = distance;
                unit = resources.getString(R.string.unit_meter);
                int intPart = (int) (value / 1000d);
                if (intPart >= 1) {
                    unit = resources.getString(R.string.km_unit);
                    value = value / 1000d;
                }

            } else if (units.toLowerCase().equals("i")) {
                if (imperialInInches) {
                    value = distance * 39.370078740157; //m to inch
                    unit = resources.getString(R.string.unit_in);
                } else {
                    value = distance * 3.2808334366796; //m to ft
                    unit = resources.getString(R.string.unit_foot);
                    int intPart = (int) (value / 5280d);
                    if (intPart >= 1) {
                        unit = resources.getString(R.string.mi_unit);
                        value = value / 5280d;
                    }
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Filling the map in finally means callers always find both keys. After an exception
            // they may hold defaults or values only partly computed.
            result.put("value", value);
            result.put("unit", unit);
        }
        return result;
    }

    /**
     * Builds five zones with indices 0 to 4, all of type 2, from the stored maximum heart rate. It
     * stores them as JSON under "zones", which is the list getZonesJson returns for
     * "hrzone_type_5". A failure is printed and leaves the stored value unchanged.
     */
    public static void saveDefaultZones() {
        final int mHRmax = AppPrefs.getInt("hr_max", AppPrefs.DEFAULT_HR_MAX);
        try {

            ArrayList<Zones> zoneList = new ArrayList<Zones>() {
                {
                    add(new Zones("max_zone", "max_desc", mHRmax, Zones.HRZONE_TYPE_5, Zones.ZONE_MAX, "red"));
                    add(new Zones("hard", "hard_desc", mHRmax, Zones.HRZONE_TYPE_5, Zones.ZONE_HARD, "purple"));
                    add(new Zones("moderate", "moderate_desc", mHRmax, Zones.HRZONE_TYPE_5, Zones.ZONE_MODERATE, "yellow"));
                    add(new Zones("light", "light_desc", mHRmax, Zones.HRZONE_TYPE_5, Zones.ZONE_LIGHT, "green"));
                    add(new Zones("very_light", "very_light_desc", mHRmax, Zones.HRZONE_TYPE_5, Zones.ZONE_VERY_LIGHT, "blue"));
                }
            };

            // The anonymous subclass keeps the ArrayList<Zones> generic argument at runtime, so
            // the list's element type is known.
            Type type = new com.google.gson.reflect.TypeToken<ArrayList<Zones>>() {
            }.getType();


            com.google.gson.GsonBuilder gsonBuilder = new com.google.gson.GsonBuilder();
            gsonBuilder.registerTypeAdapter(Zones.class, new ZoneSerializer());
            String json = gsonBuilder.setPrettyPrinting().create().toJson(zoneList, type);

            // ZoneSerializer is registered for Zones before the list is turned into the string
            // stored here.
            AppPrefs.putString("zones", json);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * activity.getCurrentFocus supplies the window token, so with nothing focused the call is
     * skipped rather than dereferencing null.
     */
    public static void hideKeyboard(Activity activity) {
        // Only hide when a view has focus
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void sendEmail(Fragment fr, String emailTo, String emailCc,
                                 String subject, String emailText, List<String> filePaths) {
        //need to "send multiple" to get more than one attachment
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);

        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailTo});
        emailIntent.putExtra(android.content.Intent.EXTRA_CC, new String[]{emailCc});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailText);

        //has to be an ArrayList
        ArrayList<Uri> uris = new ArrayList<Uri>();
        //convert from paths to Android friendly Parcelable Uri's
        if (filePaths != null && filePaths.size() > 0) {
            for (String file : filePaths) {
                File fileIn = new File(file);
                Uri u = Uri.fromFile(fileIn);
                uris.add(u);
            }
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }

        try {
            fr.startActivityForResult(Intent.createChooser(emailIntent, fr.getString(R.string.send_mail)), 1338);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * An empty actionName shows a plain snackbar. Otherwise a red action that only dismisses it is
     * added, and it is pinned bottom-centre. A null actionName, or a snackbar view whose layout
     * params are not CoordinatorLayout params, throws before show, so nothing appears.
     */
    public static void showSnackbar(View view, String message, int duration, String actionName) {
        try {
            final Snackbar snackbar = Snackbar.make(view, message, duration);

            // Set an action on it, and a handler
            if (!actionName.equals("")) {
                snackbar.setAction(actionName, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        snackbar.dismiss();
                    }
                });
                snackbar.setActionTextColor(Color.RED);

                View snackbarView = snackbar.getView();
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) snackbarView.getLayoutParams();
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                snackbarView.setLayoutParams(params);
            }

            snackbar.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The file is both scanned directly and announced with a scan broadcast, so it is registered
     * by either route.
     */
    public static void notifyMediaScanner(File file, Context context) {
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }


    /**
     * Uses the application context, so it can be called without an Activity. The message text is
     * centred only when the toast view has the standard message TextView.
     */
    public static void showToast(String message, int duration) {
        Toast toast = Toast.makeText(HRMonitorApp.getInstance(), message, duration);

        //Align center
        TextView toastTextView = (TextView) toast.getView().findViewById(android.R.id.message);
        if (toastTextView != null) {
            toastTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        }

        toast.show();
    }

    /**
     * Sets a locale built from the language code, such as "de", on a fresh Configuration and
     * applies it to this activity's resources only. Views already inflated keep their old text
     * until they are recreated.
     */
    public static void setLocale(String lang, Activity activity) {
        Locale locale = new Locale(lang);
        Configuration config = new Configuration();
        config.locale = locale;
        activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());

    }

    /**
     * Wi-Fi is checked first and mobile data only if Wi-Fi is missing or disconnected. Any other
     * network type counts as unavailable.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (info == null || !info.isConnected()) {
            info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);//mobile data
        }
        return info != null && info.isConnected();
    }

    /**
     * True when the named provider is switched on. A null manager gives false.
     */
    public static boolean isProviderEnabled(LocationManager locationManager, String provider) {
        boolean result = false;
        if (locationManager != null) {
            result = locationManager.isProviderEnabled(provider);
        }
        return result;
    }

    /**
     * reqGlEsVersion packs the major version in the upper 16 bits and the minor version in the
     * lower 16 bits. getGlEsVersion splits it.
     */
    public static int getGlEsVersionCode(Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        return configurationInfo.reqGlEsVersion;
    }

    /**
     * The argument is parsed directly as JSON text, not looked up in preferences, so callers pass
     * a stored string such as the one getZonesJson returns. ZoneDeserialiser is registered for
     * Zones first.
     */
    public static ArrayList<Zones> loadZones(String zonesJson) {
        com.google.gson.GsonBuilder gsonBuilder = new com.google.gson.GsonBuilder();
        gsonBuilder.registerTypeAdapter(Zones.class, new ZoneDeserialiser());

        Type type = new com.google.gson.reflect.TypeToken<ArrayList<Zones>>() {
        }.getType();
        return gsonBuilder.create().fromJson(zonesJson, type);
    }

    /**
     * Three zones with indices 0 to 2, all of type 1, are stored under "zones3". Unlike
     * saveDefaultZones, there is no catch here, so any exception reaches the caller.
     */
    public static void saveThreeZones() {
        final int mHRmax = AppPrefs.getInt("hr_max", AppPrefs.DEFAULT_HR_MAX);
        ArrayList<Zones> zoneList = new ArrayList<Zones>() {
            {
                add(new Zones("above_target_zone", "above_target_desc", mHRmax, Zones.HRZONE_TYPE_3, Zones.ZONE_ABOVE_TARGET, "red"));
                add(new Zones("target_zone", "target_zone_desc", mHRmax, Zones.HRZONE_TYPE_3, Zones.ZONE_TARGET, "green"));
                add(new Zones("below_zone", "below_zone_desc", mHRmax, Zones.HRZONE_TYPE_3, Zones.ZONE_BELOW_TARGET, "blue"));
            }
        };

        Type type = new com.google.gson.reflect.TypeToken<ArrayList<Zones>>() {
        }.getType();

        com.google.gson.GsonBuilder gsonBuilder = new com.google.gson.GsonBuilder();
        gsonBuilder.registerTypeAdapter(Zones.class, new ZoneSerializer());
        String json = gsonBuilder.setPrettyPrinting().create().toJson(zoneList, type);
        AppPrefs.putString("zones3", json);
    }

    /**
     * Returns the external Documents folder path with a trailing separator, creating the folder if
     * needed, or "" when storage is not writable. Callers can append a file name directly.
     */
    public static String getDocumentsPath() {
        String rootFolder = "";
        if (HrMonitorUtils.isExternalStorageWritable()) {
            File docsFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Documents");
            if (!docsFolder.exists()) {
                docsFolder.mkdir();
            }
            rootFolder = docsFolder.getAbsolutePath() + File.separator;
        }
        return rootFolder;
    }

    public static String getGlEsVersion(Context context) {

        final int reqGlEsVersion = getGlEsVersionCode(context);
        final int major = reqGlEsVersion >> 16;
        final int minor = reqGlEsVersion & 0xFFFF;
        // For example, 0x30002 gives "3.2" and 0x20000 gives "2.0".
        return major + "." + minor;
    }

    /**
     * The context must be an Activity, or the cast throws. The flag is set before the dialog is
     * built, so the warning appears at most once unless a caller clears the flag after a failure.
     */
    public static void showGpsWarning(Context context) {
        if (context != null && !((Activity) context).isFinishing() && !AppPrefs.getBoolean("SHOW_GPS_WARNING", false)) {
            AppPrefs.putBoolean("SHOW_GPS_WARNING", true);

            final MessageDialog dialog = new MessageDialog(context);
            Resources res = context.getResources();
            dialog.setTitle(res.getString(R.string.warning));

            dialog.setMessage(res.getString(R.string.title_gps_warning_battery));
            dialog.setPositiveButton(res.getString(R.string.close), null);

            dialog.show();

        }
    }

    /**
     * Only MEDIA_MOUNTED counts. Read-only and every other state return false.
     */
    public static boolean isExternalStorageWritable() {
        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteable = false;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            mExternalStorageAvailable = true;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need to know
            // is we can neither read nor write
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }

        return mExternalStorageAvailable && mExternalStorageWriteable;
    }

    /**
     * Only onProviderEnabled acts. It shows the one-time GPS battery warning, and if showing fails
     * it clears the flag so a later enable can try again.
     */
    public static LocationListener createGpsListener(final Context context) {
        return new LocationListener() {
            @Override
            public void onLocationChanged(Location locationGps) {
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {

                try {

                    showGpsWarning(context);

                } catch (Exception ex) {
                    AppPrefs.putBoolean("SHOW_GPS_WARNING", false);
                }

            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
    }

    /**
     * Complete means a non-empty first name and a stored weight string other than "0". Weight is
     * compared as text, so "0.0" counts as set.
     */
    public static boolean isProfileComplete() {
        String firstName = AppPrefs.getString("PROFILE_FIRST_NAME", "");
        String weight = AppPrefs.getString("PROFILE_WEIGHT", "0");
        return !firstName.equals("") && !weight.equals("0");
    }

    /**
     * Checked through the application context, so it does not need an Activity.
     */
    public static boolean hasBluetoothLe() {
        Context context = HRMonitorApp.getInstance();
        return context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE);
    }
}
