package com.jalmelin.inspecciones;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import erp.ErpServer;

/** Starts the ERP stand-in on 127.0.0.1, points the app at it and logs the employee in. */
@RunWith(RobolectricTestRunner.class)
public abstract class ErpTestSupport {

	protected Context app;
	protected ErpServer erp;

	@Before
	public void startErp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// RequestTask's background work runs at once; its answer waits for the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		startErp(ErpServer.loadData());
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("IDEmpleado", "E100").putString("Password", "clave").commit();
	}

	protected void startErp(JsonObject data) throws Exception {
		if (erp != null) {
			erp.stop();
		}
		erp = new ErpServer(data);
		System.setProperty("inspecciones.url", erp.start());
	}

	@After
	public void stopErp() {
		erp.stop();
		System.clearProperty("inspecciones.url");
	}

	/** The activity of the manifest's launcher entry, as the device's launcher finds it. */
	protected static Class<? extends Activity> launcher() throws ClassNotFoundException {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo entry = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		return Class.forName(entry.activityInfo.name).asSubclass(Activity.class);
	}

	protected MainMenuActivity menu() {
		return Robolectric.buildActivity(MainMenuActivity.class).setup().get();
	}

	/** Syncs, then opens the new inspection form. */
	protected static NewInspectionActivity newInspectionForm(MainMenuActivity menu) {
		click(menu, R.id.buttonSync);
		click(menu, R.id.buttonNew);
		return next(menu, NewInspectionActivity.class);
	}

	/** Syncs, then makes a new inspection of the subtype at that spinner position and opens its editor. */
	protected static EditInspectionActivity newInspection(MainMenuActivity menu, int subtypePosition) {
		NewInspectionActivity form = newInspectionForm(menu);
		((Spinner) form.findViewById(R.id.spinnerSubtype)).setSelection(subtypePosition);
		idle();
		click(form, R.id.buttonOk);
		return next(form, EditInspectionActivity.class);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the activity that the given one asked for, as the system would. */
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	protected static String latestAlert() {
		List<String> alerts = alerts();
		return alerts.isEmpty() ? null : alerts.get(alerts.size() - 1);
	}

	/** Messages of the alert dialogs shown so far, oldest first. */
	protected static List<String> alerts() {
		List<String> messages = new ArrayList<>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) {
				messages.add(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
			}
		}
		return messages;
	}

	protected String text(int id) {
		return app.getString(id);
	}
}
