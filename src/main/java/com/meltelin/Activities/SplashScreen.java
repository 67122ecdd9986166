package com.meltelin.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.meltelin.Helper.DiagnosisManager;
import com.meltelin.Helper.UncaughtExceptionHandler;
import com.meltelin.R;
import com.midenex.utils.SharedPreferencesUtil;

public class SplashScreen extends Activity {
	
	private static final int VERSION_2_1 = 7;

	/**
	 * Any failure opening the home screen is reported with a prompt that uses the critical
	 * app-init message.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// An uncaught exception from here on is saved as a report and offered by e-mail; a report
		// that an earlier run saved is offered now.
		UncaughtExceptionHandler crashReports = new UncaughtExceptionHandler(this, getString(R.string.app_name));
		Thread.setDefaultUncaughtExceptionHandler(crashReports);
		crashReports.sendExceptionReportToAuthor();

		try {
			showAppHomeScreen();
		} catch (Exception e) {
			DiagnosisManager.ReportError("Exception showing homescreen", e, DiagnosisManager.Action.prompt_production_user, null,
					getResources().getString(R.string.app_init_exception_critical), this);
		}
	}

	/**
	 * Starts the main screen without finishing this one, so this activity stays on the back stack
	 * beneath it.
	 */
	private void showAppHomeScreen() {
		// A stored session is resumed through LoginScreen, which fills in missing user details
		// and then opens the main screen.
		if (SharedPreferencesUtil.getUserToken() != null) {
			LoginScreen.load(this);
			return;
		}
        Intent mainIntent = new Intent(this, BTNavigationActivity.class);
        startActivity(mainIntent);
	}
}
