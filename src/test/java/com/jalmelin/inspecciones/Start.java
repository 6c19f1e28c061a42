/*
 * Runs the app under Robolectric for a person to watch, printing text instead of asserting. One
 * JsonObject from loadData feeds both ErpServer and the credentials typed into the login dialog,
 * so the login uses a user the server lists. The URL property and the inline AsyncTask executor
 * are set before the launcher activity is built. Login then precedes Sync, and the server is
 * stopped last.
 */
package com.jalmelin.inspecciones;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import erp.ErpServer;

/**
 * The app's start here, with Robolectric as its host (not a test: surefire's patterns leave it out).
 * Starts the ERP stand-in and points the app at it, starts the manifest's launcher activity and
 * prints what the main screen shows, then logs in as the stand-in's employee and synchronizes.
 * Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// The same object is read again below for the first user's credentials.
		JsonObject data = ErpServer.loadData();
		ErpServer erp = new ErpServer(data);
		// start() picks a free loopback port, so the URL differs between runs and is published
		// before any app code runs.
		System.setProperty("inspecciones.url", erp.start());
		// Robolectric then runs AsyncTask work at once on the calling thread, so each click's
		// network work finishes before the next line prints.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

		Class<? extends Activity> launcher = ErpTestSupport.launcher();
		Activity menu = Robolectric.buildActivity(launcher).setup().get();
		System.out.println("== " + launcher.getName() + " (ERP " + System.getProperty("inspecciones.url") + ")");
		print(menu.getWindow().getDecorView(), "  ");

		Dialog login = ShadowDialog.getLatestDialog();
		// The dialog appears only when no employee is stored; the check lets the run continue if
		// none was shown.
		if (login != null && login.isShowing()) {
			System.out.println("== Diálogo: " + RuntimeEnvironment.getApplication().getString(R.string.loginDialogTitle));
			print(login.getWindow().getDecorView(), "  ");
			// The first entry of "users" supplies the ID and password, and ErpServer accepts only
			// a user present in that array.
			JsonObject user = data.getAsJsonArray("users").get(0).getAsJsonObject();
			((EditText) login.findViewById(R.id.IDEmpleado)).setText(user.get("idEmpleado").getAsString());
			((EditText) login.findViewById(R.id.Password)).setText(user.get("password").getAsString());
			login.findViewById(R.id.buttonDialogAccept).performClick();
		}
		// Sync comes after Accept, so the request is made with the employee just stored.
		ErpTestSupport.click(menu, R.id.buttonSync);
		System.out.println("== Sincronizar: " + ErpTestSupport.latestAlert());
		System.out.println("   Subtipos: " + MainApplication.getSubtypeList());
		// stop(0) closes the listener without waiting for open exchanges.
		erp.stop();
	}

	/**
	 * Walks the view tree depth first and prints one line per view with something to show. The
	 * indent is passed down unchanged, so the output is flat. A view that is not VISIBLE is
	 * skipped together with all its children, because the method returns before recursing.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// EditText is a TextView, so it is tested first; it prints its hint and text even when the
		// text is empty.
		if (view instanceof EditText) {
			System.out.println(indent + "[" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + "[" + ((TextView) view).getText() + "]");
		} else if (view instanceof ImageView && view.getContentDescription() != null) {
			System.out.println(indent + "(" + view.getContentDescription() + ")");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
