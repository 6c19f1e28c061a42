/*
 * Robolectric tests, built on ErpTestSupport, that press the main menu's Sync and List buttons
 * against ErpServer. They then check the alert shown, the preferences, MainApplication's lists and
 * the local database. Most tests sync once first, because later steps read subtypes, checkpoints
 * and punctuations from the database that sync fills. The failure tests each change one thing
 * before syncing: the stored password, the server's version, the network, a still-open inspection,
 * or a stopped server.
 */
package com.jalmelin.inspecciones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalmelin.inspecciones.dao.Datacheckpoint;
import com.jalmelin.inspecciones.dao.Inspection;
import com.jalmelin.inspecciones.util.DatabaseHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import erp.ErpServer;

/** Jobs 3 and 4: Sync and List against the ERP stand-in. */
public class SyncTest extends ErpTestSupport {

	@Test
	public void syncStoresTheMasterData() {
		MainMenuActivity menu = menu();
		click(menu, R.id.buttonSync);

		assertEquals(text(R.string.syncSuccess), latestAlert());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("Synchronized", false));
		// The "-----" entries come first, then the ERP's rows.
		assertEquals("[-----, Seguridad en obra, Calidad]", MainApplication.getSubtypeList().toString());
		assertEquals("[-----, Oficina central, Obra Puerto]", MainApplication.getUbicationList().toString());
		// Unlike the two lists above, this count is checked without naming entries.
		assertEquals(3, MainApplication.getInspectorTypeList().size());
		assertEquals(7, MainApplication.getPunctuationList().size());
		DatabaseHelper dbh = new DatabaseHelper(app);
		// Eight checkpoints in all; six belong to subtype 1's template, which
		// storeClosedInspection evaluates in order.
		assertEquals(8, dbh.getAllCheckpoints().size());
		assertEquals(6, dbh.getAllTemplatecheckpointsBySubtype(1).size());
		// Punctuation 0 is the unevaluated value, the same role OPEN has in RulesTest.
		assertEquals("Sin evaluar", dbh.getPunctuation(0).getName());
		dbh.closeDB();
	}

	@Test
	public void aClosedInspectionIsUploadedAndListedWithItsConformity() throws Exception {
		MainMenuActivity menu = menu();
		click(menu, R.id.buttonSync);
		// This needs the first sync, because it reads the subtype, checkpoints and punctuations
		// from the database.
		storeClosedInspection();

		// The second sync uploads the closed inspection. ErpServer groups its datacheckpoints and
		// sets conformity to 100 * 3 / 4 = 75 by integer division.
		click(menu, R.id.buttonSync);
		assertEquals(text(R.string.syncSuccess), latestAlert());
		click(menu, R.id.buttonList);

		ListInspectionActivity list = next(menu, ListInspectionActivity.class);
		Inspection listed = MainApplication.getDataList().get(0);
		assertNotNull(listed.getInspectorSignFile());
		String row = list.getListAdapter().getItem(0).toString();
		// The row starts with the reference and subtype name and ends with the conformity the
		// server computed.
		assertTrue(row, row.startsWith("REF-7.- Seguridad en obra"));
		assertTrue(row, row.contains("Inspector: E100"));
		assertTrue(row, row.endsWith("Conformidad: 75%"));

		// Marked closed, as an ERP that kept the device's flag would send it, it still opens read-only.
		listed.setClosed(true);
		// This works because the listed object is the one held in MainApplication's list.
		// ErpServer removes "closed" from every stored inspection, so the listed copy arrives
		// without that flag.
		shadowOf(list.getListView()).performItemClick(0);
		EditInspectionActivity view = next(list, EditInspectionActivity.class);
		// A hidden OK button marks the read-only mode.
		assertEquals(View.GONE, view.findViewById(R.id.buttonOk).getVisibility());
		ExpandableListView chapters = view.getExpandableListView();
		// Subtype 1 has two chapters; group 1 is the second.
		assertEquals(2, chapters.getExpandableListAdapter().getGroupCount());
		chapters.expandGroup(1);
		idle();
		// The child view is built straight from the adapter rather than taken from the list's
		// laid-out rows.
		View barandillas = chapters.getExpandableListAdapter().getChildView(1, 0, false, null, chapters);
		Spinner punctuation = barandillas.findViewById(R.id.spinner);
		// This row shows the annotation stored only at order 4, that is checkpoint 5 with
		// punctuation 3, which appears here as "Incorrecto".
		assertEquals("Incorrecto", punctuation.getSelectedItem().toString());
		assertFalse(punctuation.isEnabled());
		// A long press shows its annotations, read-only.
		barandillas.findViewById(R.id.text).performLongClick();
		Dialog annotations = ShadowDialog.getLatestDialog();
		assertEquals("Falta barandilla", ((TextView) annotations.findViewById(R.id.anotationsText)).getText().toString());
		// With no Accept button, the annotation cannot be changed.
		assertEquals(View.GONE, annotations.findViewById(R.id.buttonDialogAccept).getVisibility());
	}

	/** Subtype 1, evaluated through DatabaseHelper: three of four evaluable checkpoints need no solution. */
	private void storeClosedInspection() throws Exception {
		DatabaseHelper dbh = new DatabaseHelper(app);
		// Ubication -1 is the "-----" entry, so the reference is what identifies this inspection.
		Inspection inspection = new Inspection(dbh.getSubtype(1), "", "E100", "17-12-2026 10:00:00", "REF-7", dbh.getUbication(-1));
		inspection.setClosed(true);
		File sign = new File(app.getCacheDir(), "sign.png");
		try (FileOutputStream out = new FileOutputStream(sign)) {
			// Writes a 20 by 10 bitmap as PNG, which is lossless, so the quality argument of 100
			// has no effect.
			android.graphics.Bitmap.createBitmap(20, 10, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		inspection.setInspectorSignPath(sign.getPath());
		// createInspection returns a long row ID. It must be set before the datacheckpoints refer
		// to the inspection, because ErpServer groups uploads by that ID.
		inspection.setId((int) dbh.createInspection(inspection));
		// The index is the order, and the checkpoint ID is order + 1, so checkpoints 1 to 6
		// receive these punctuations.
		int[] punctuations = { 0, 2, 4, 0, 3, 5 };
		for (int order = 0; order < punctuations.length; order++) {
			dbh.createDatacheckpoint(new Datacheckpoint(inspection, dbh.getCheckpoint(order + 1),
					dbh.getPunctuation(punctuations[order]), order, true, order == 4 ? "Falta barandilla" : ""));
		}
		dbh.closeDB();
	}

	// Refusals and error answers.

	@Test
	public void aWrongPasswordIsUnauthorized() {
		// commit() writes synchronously, so the wrong password is stored before the click.
		// ErpServer compares the whole user object, so any differing field is refused.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("Password", "otra").commit();
		click(menu(), R.id.buttonSync);

		assertEquals(text(R.string.authenticationError), latestAlert());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("Synchronized", false));
	}

	@Test
	public void anotherMajorVersionWipesTheDataAndOffersTheDownload() throws Exception {
		MainMenuActivity menu = menu();
		click(menu, R.id.buttonSync);
		// The first sync above ran at the matching version; the server is then restarted with data
		// whose part before the dot differs.
		JsonObject data = ErpServer.loadData();
		data.addProperty("version", "5.0");
		startErp(data);

		click(menu, R.id.buttonSync);
		assertEquals(text(R.string.majorVersionMismatchError), latestAlert());
		AlertDialog link = (AlertDialog) ShadowDialog.getLatestDialog();
		// The neutral button is the download offer and must be visible.
		assertEquals(View.VISIBLE, link.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
		// The default is true here, so this passes only if false was actually stored, not just
		// left unset.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("Synchronized", true));
		DatabaseHelper dbh = new DatabaseHelper(app);
		// The master data stored by the first sync has been wiped.
		assertTrue(dbh.getAllSubtypes().isEmpty());
		assertTrue(dbh.getAllPunctuations().isEmpty());
		dbh.closeDB();
	}

	@Test
	public void anotherMinorVersionOffersTheDownloadAndSyncs() throws Exception {
		JsonObject data = ErpServer.loadData();
		// Only the part after the dot differs, so ErpServer answers MinorVersionMismatch but still
		// attaches all master data.
		data.addProperty("version", "4.5");
		startErp(data);
		click(menu(), R.id.buttonSync);

		// Two alerts appear: the minor-version warning, then success.
		assertTrue(alerts().contains(text(R.string.minorVersionMismatchError)));
		assertEquals(text(R.string.syncSuccess), latestAlert());
		// Three entries means the "-----" entry plus the two rows from the ERP, as after a normal
		// sync.
		assertEquals(3, MainApplication.getSubtypeList().size());
	}

	@Test
	public void noNetworkRefusesSyncAndList() {
		MainMenuActivity menu = menu();
		// No active network info means no connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(menu, R.id.buttonSync);
		assertEquals(text(R.string.networkRequired), latestAlert());
		click(menu, R.id.buttonList);
		// List also shows the alert instead of starting its activity, so there are two alerts and
		// no started activity.
		assertEquals(2, alerts().size());
		assertEquals(null, shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void anOpenLocalInspectionRefusesSync() throws Exception {
		MainMenuActivity menu = menu();
		click(menu, R.id.buttonSync);
		DatabaseHelper dbh = new DatabaseHelper(app);
		// This inspection is never set closed, which is what blocks the next sync.
		dbh.createInspection(new Inspection(dbh.getSubtype(1), "", "E100", "17-12-2026 10:00:00", "REF-8", dbh.getUbication(-1)));
		dbh.closeDB();

		click(menu, R.id.buttonSync);
		assertEquals(text(R.string.syncErrorCloseInspection), latestAlert());
	}

	@Test
	public void noAnswerShowsTheConnectionError() {
		// The server is stopped before the click, so the request gets no answer.
		erp.stop();
		click(menu(), R.id.buttonSync);
		assertEquals(text(R.string.error_connection), latestAlert());
	}
}
