/*
 * Shows the terms screen: two text links open the terms-of-use and confidentiality pages, back is
 * ignored, and Close ends the process. Accepting needs the checkbox ticked; a dialog then offers
 * to create a profile now, opening ProfileActivity with request code 0, or later, going straight
 * to MainActivity. Both paths store accept_condition as true, which ActivityLauncher reads to skip
 * this screen on later launches.
 */
package com.norvevan.hrmonitor.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norvevan.hrmonitor.R;
import com.norvevan.hrmonitor.utils.AppPrefs;
import com.norvevan.hrmonitor.utils.HrMonitorUtils;
import com.norvevan.hrmonitor.views.MessageDialog;

public class FirstRunActivity extends AppCompatActivity {
	TextView termOfUseView;
	TextView confidentialityView;
	private Resources resources;

	/**
	 * One listener serves both links, choosing the URL string resource by the id of the clicked
	 * view.
	 */
	View.OnClickListener linkClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
				case R.id.tvTermOfUse:
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.link_term_of_use)));
					break;

				case R.id.tvConfidentiality:
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.link_confidentiality)));
					break;

				default:
					break;
			}

			startActivity(intent);
		}
	};

	/**
	 * finish closes this activity and System.exit(0) then ends the whole process.
	 */
	public void exitApp() {
		this.finish();
		System.exit(0);
	}

	/**
	 * Left empty, so back does nothing here; the screen is left only through Close or acceptance.
	 */
	@Override
	public void onBackPressed() {

	}

	public void onAcceptAndContinue(View view) {
		CheckBox chAccept = (CheckBox) findViewById(R.id.chAccept);
		// Nothing happens while the box is unchecked.
		if (chAccept.isChecked()) {
			MessageDialog msgDlg = new MessageDialog(this);
			msgDlg.setMessage(resources.getString(R.string.message_set_profile));
			msgDlg.setPositiveButton(resources.getString(R.string.create_now), new DialogInterface.OnClickListener
					() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Acceptance is stored and the profile screen opened only when the profile is
					// incomplete and first_run is still true, which is the default when unset.
					if (!HrMonitorUtils.isProfileComplete() && AppPrefs.getBoolean("first_run", true)) {
						AppPrefs.putBoolean("accept_condition", true);
						Intent intent = new Intent(FirstRunActivity.this, ProfileActivity.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean("first_run", true);
						intent.putExtras(bundle);
						startActivityForResult(intent, 0);
					}
				}
			});
			msgDlg.setNegativeButton(resources.getString(R.string.later), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AppPrefs.putBoolean("accept_condition", true);
					startActivity(new Intent(FirstRunActivity.this, MainActivity.class));
					finish();
				}
			});
			msgDlg.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 0:
				// Moves on to MainActivity only when the profile screen returned RESULT_OK and the
				// profile is now complete; otherwise the user stays on this screen.
				if (resultCode == RESULT_OK) {
					if (HrMonitorUtils.isProfileComplete()) {
						HrMonitorUtils.showSnackbar(findViewById(R.id.rlContainer), resources.getString(R.string
								.data_saved), Snackbar
								.LENGTH_LONG, resources.getString(R.string.close));
						AppPrefs.putBoolean("accept_condition", true);
						startActivity(new Intent(this, MainActivity.class));
						finish();
					}
				}
				break;
			default:
				break;
		}
	}

	public void onClose(View view) {
		exitApp();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// set language
		HrMonitorUtils.setLocale(AppPrefs.getString("language", "en"), this);
		setContentView(R.layout.first_screen);
		// Cached here, before any click or result handler can read it.
		resources = getResources();
		termOfUseView = (TextView) findViewById(R.id.tvTermOfUse);
		termOfUseView.setOnClickListener(linkClickListener);
		confidentialityView = (TextView) findViewById(R.id.tvConfidentiality);
		confidentialityView.setOnClickListener(linkClickListener);
	}
}
