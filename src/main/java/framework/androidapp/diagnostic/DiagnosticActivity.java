/*
 * Diagnostic screen that shows the app label, device model, API level and device identifier. It
 * also lets the user switch JLogger logging and file logging on or off, email the device info or
 * the current log file, clear shared preferences, and relaunch the app. The layout and view ids
 * are looked up by name at runtime. onCreate fills mModel, mVersion and mImei, and
 * onClickSendPhoneData reuses them. Each toggle label names the action a tap will perform, so it
 * always shows the opposite of JLogger's current state.
 */
package framework.androidapp.diagnostic;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import framework.androidapp.Constants;
import framework.androidapp.Log.JLogger;
import framework.androidapp.UiUtils.ViewHelper;
import framework.androidapp.Utils.FileUtils;
import framework.androidapp.Utils.TimeUtils;

import java.io.File;

/**
 * Activity providing tools to help debug the app (log enable, and so on...
 */
public class DiagnosticActivity extends Activity {

	private static final String TAG = "DiagnosticActivity";

	/** View helper */
	private ViewHelper mViewHelper;

	private String mModel;
	private String mVersion;
	private String mImei;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, or the framework
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// getIdentifier returns 0 when no resource with that name exists in this package.
		setContentView(getLayoutIdentifier("activity_diagnostic"));

		mViewHelper = new ViewHelper(this);

		// set background color of the container layout
		mViewHelper.get(getIdIdentifier("container")).setBackgroundColor(Color.parseColor("#E2E2E2"));

		mViewHelper.get(getIdIdentifier("text_view_title")).setText(getAppLabel(this));

		// The label reads "Disable" while logging is on, because it describes what the next tap
		// does.
		if (JLogger.isLogEnabled()) {
			mViewHelper.get(getIdIdentifier("text_view_enable_jlogger")).setText("Disable Jlogger");
		} else {
			mViewHelper.get(getIdIdentifier("text_view_enable_jlogger")).setText("Enable Jlogger");
		}

		if (JLogger.isFileLoggingEnabled()) {
			mViewHelper.get(getIdIdentifier("text_view_enable_file_logging"))
					.setText("Disable File Logging");
		} else {
			mViewHelper.get(getIdIdentifier("text_view_enable_file_logging")).setText("Enable File Logging");
		}

		// Example result: "Model: " followed by the manufacturer, a space and the model name.
		mModel = "Model: " + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
		mVersion = "API Level: " + android.os.Build.VERSION.SDK_INT;

		// getImei returns either the identifier or "PERMISSION REQUIRED", so the text may read
		// "IMEI: PERMISSION REQUIRED".
		mImei = "IMEI: " + getImei();

		mViewHelper.get(getIdIdentifier("text_view_phone_model")).setText(mModel);
		mViewHelper.get(getIdIdentifier("text_view_android_version")).setText(mVersion);
		mViewHelper.get(getIdIdentifier("text_view_imei")).setText(mImei);

	}

	/**
	 * Only checks whether READ_PHONE_STATE is already granted to this package and never prompts
	 * for it. Without the permission, TelephonyManager is not called at all.
	 */
	public String getImei() {
		int hasPerm;
		String imei;
		PackageManager pm = getPackageManager();
		hasPerm = pm.checkPermission(Manifest.permission.READ_PHONE_STATE, getPackageName());
		if (hasPerm != PackageManager.PERMISSION_GRANTED) {
			imei = "PERMISSION REQUIRED";
		} else {
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			imei = telephonyManager.getDeviceId();
		}

		return imei;
	}

	/**
	 * Handlers with this public void (View) signature are the shape that XML onClick attributes
	 * require.
	 */
	public void onClickSendPhoneData(View v) {
		// The body has three lines (model, API level, identifier), using the values captured in
		// onCreate rather than fresh ones.
		StringBuilder builder = new StringBuilder(mModel);
		builder.append("\n");
		builder.append(mVersion);
		builder.append("\n");
		builder.append(mImei);

		Intent email = new Intent(Intent.ACTION_SEND);

		email.putExtra(Intent.EXTRA_SUBJECT, getPackageName() + ": Phone infos");
		email.putExtra(Intent.EXTRA_TEXT, builder.toString());
		// The message/rfc822 type limits the chooser to apps that handle email.
		email.setType("message/rfc822");
		startActivity(Intent.createChooser(email, "Choose an Email client :"));

	}

	public void onClickSendLogs(View v) {
		sendLogsByEmail();
	}

	public void onClickClearSharedPrefs(View v) {
		// Only clears the preferences file named after the package, and commit writes
		// synchronously. Preference files with other names are left untouched.
		getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().clear().commit();
		Toast.makeText(this, "Cleared", Toast.LENGTH_SHORT).show();
	}

	public void onClickLaunchApp(View v) {
		startActivity(getAppMainIntent(this));
		// Finishing removes the diagnostic screen, so Back from the app does not return here.
		finish();
	}

	/**
	 * Builds this package's launcher intent. setFlags replaces any flags that intent already
	 * carried with FLAG_ACTIVITY_NEW_TASK alone.
	 */
	public static Intent getAppMainIntent(Context context) {
		PackageManager pm = context.getPackageManager();
		Intent mainActivityIntent = pm.getLaunchIntentForPackage(context.getPackageName());
		mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return mainActivityIntent;
	}

	public void onClickEnableJLogger(View v) {

		// Flips the global JLogger state, then rewrites the label to the opposite action.
		if (JLogger.isLogEnabled()) {
			JLogger.enableLog(false);
			mViewHelper.get(getIdIdentifier("text_view_enable_jlogger")).setText("Enable Jlogger");
		} else {
			JLogger.enableLog(true);
			mViewHelper.get(getIdIdentifier("text_view_enable_jlogger")).setText("Disable Jlogger");
		}

	}

	public void onClickEnableFileLogging(View v) {

		if (JLogger.isFileLoggingEnabled()) {
			JLogger.enableFileLogging(false);
			mViewHelper.get(getIdIdentifier("text_view_enable_file_logging"))
					.setText("Enable File Logging");
		} else {
			// Turning file logging on also calls TimeUtils.init with this activity; turning it off
			// does not.
			JLogger.enableFileLogging(true);
			TimeUtils.init(this);
			mViewHelper.get(getIdIdentifier("text_view_enable_file_logging"))
					.setText("Disable File Logging");
		}

	}

	public void sendLogsByEmail() {

		final Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("message/rfc822");
		// The subject is the current log file name, and that same name locates the attachment
		// inside the logs directory.
		sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, JLogger.getsLoggerFileName());
		sendIntent.putExtra(Intent.EXTRA_STREAM,
				Uri.fromFile(new File(FileUtils.getLogsDirectory(this), JLogger.getsLoggerFileName())));
		sendIntent.putExtra(android.content.Intent.EXTRA_TEXT,
				"You may find the current log file in attachement. Regards.");
		final Intent i = Intent.createChooser(sendIntent, "Email:");
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);

	}

	/**
	 * Resolves a view id by name in this package; unknown names give 0.
	 */
	public int getIdIdentifier(String name) {
		return getResources().getIdentifier(name, "id", getPackageName());
	}

	public int getLayoutIdentifier(String name) {
		return getResources().getIdentifier(name, "layout", getPackageName());
	}

	/**
	 * Return the application name set in its manifest.
	 * 
	 * @param context
	 * @return the application label, or "Not found" if it can't be retrieved
	 */
	public static String getAppLabel(Context context) {
		// This default is what is returned when NameNotFoundException is caught.
		String appName = "Not found";
		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo infos = pm.getApplicationInfo(context.getPackageName(), 0);
			appName = (String) pm.getApplicationLabel(infos);
		} catch (PackageManager.NameNotFoundException e) {
			JLogger.w(Constants.ANGULAR_TAG, "Can't find App Name");
		}
		return appName;
	}

}
