/*
 * Drives the manifest's launcher activity under Robolectric and answers the login dialog it opens
 * at setup. The helper asserts that dialog is showing, and each test then types into its fields
 * and presses one button. The tests check only what that button leaves in the default shared
 * preferences and whether the dialog closed. Each test relies on starting with no employee stored,
 * since otherwise no dialog would appear.
 */
package com.jalmelin.inspecciones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: the launcher starts the main menu, which asks for the employee when none is stored. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * The first assertion fails early if the launcher is not the main menu, because the dialog
	 * lookup below depends on that activity's setup.
	 */
	private Dialog startAndGetLoginDialog() throws Exception {
		assertEquals(MainMenuActivity.class, ErpTestSupport.launcher());
		Robolectric.buildActivity(ErpTestSupport.launcher()).setup();
		// setup() has already run create, start and resume, so the latest dialog is the one shown
		// during them.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void acceptStoresTheEmployeeUpperCased() throws Exception {
		Dialog dialog = startAndGetLoginDialog();
		((EditText) dialog.findViewById(R.id.IDEmpleado)).setText("e100");
		((EditText) dialog.findViewById(R.id.Password)).setText("clave");
		dialog.findViewById(R.id.buttonDialogAccept).performClick();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// The ID was typed as "e100" and is read back as "E100", so Accept upper-cases it, while
		// the password is kept exactly as typed.
		assertEquals("E100", prefs.getString("IDEmpleado", null));
		assertEquals("clave", prefs.getString("Password", null));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void cancelLeavesTheEmployeeUnset() throws Exception {
		Dialog dialog = startAndGetLoginDialog();
		((EditText) dialog.findViewById(R.id.IDEmpleado)).setText("e100");
		dialog.findViewById(R.id.buttonDialogCancel).performClick();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// contains() proves no key was written at all, not even an empty value.
		assertFalse(prefs.contains("IDEmpleado"));
		assertFalse(dialog.isShowing());
	}
}
