/*
 * Entry screen with no layout: it migrates stored settings, then opens the terms screen until the
 * conditions are accepted, otherwise the main screen flagged as a first run, and always finishes
 * itself so it does not stay behind the screen it opens.
 */
package com.norvevan.hrmonitor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.norvevan.hrmonitor.utils.AppPrefs;
import com.norvevan.hrmonitor.utils.HrMonitorUtils;

public class ActivityLauncher extends FragmentActivity {

	private void migrateSettings() {
		// Renames the old alert_level value to above_alert_level; any other stored value is left
		// as it is.
		if (AppPrefs.getString("HR_SOUND_NOTIFICATION", "no").equals("alert_level")) {
			AppPrefs.putString("HR_SOUND_NOTIFICATION", "above_alert_level");
		}
		String updateUnitRecordingDuration = "updateUnitRecordingDuration";
		// The updateUnitRecordingDuration flag makes the minutes-to-seconds conversion run once: a
		// stored 30 becomes 1800, and later launches skip it.
		if (!AppPrefs.getBoolean(updateUnitRecordingDuration, false)) {
			AppPrefs.putBoolean(updateUnitRecordingDuration, true);
			int recordingDuration = AppPrefs.getInt("recording_duration", 30);
			// stored value was in minutes, convert to seconds
			AppPrefs.putInt("recording_duration",
					recordingDuration * 60);

		}

		String zoneType = AppPrefs.getString("HRZONE_TYPE", "hrzone_type_5");
		try {
			if (isZoneTypeSupported(zoneType)) {
				HrMonitorUtils.saveDefaultZones();
				HrMonitorUtils.saveThreeZones();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	private boolean isZoneTypeSupported(String zoneType){
		return true;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		migrateSettings();
		try {
			if (!AppPrefs.getBoolean("accept_condition", false)) {
				startActivity(new Intent(this, FirstRunActivity.class));
			} else {
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("is_first_run", true);
				startActivity(intent);
			}
		} catch (Exception ex) {
			ex.printStackTrace();

		} finally {
			// Runs even when starting the next activity throws, so this screen always closes.
			finish();
		}
	}
}
