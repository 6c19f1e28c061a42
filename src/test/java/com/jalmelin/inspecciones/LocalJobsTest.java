/*
 * Tests the main menu's own actions, the new-inspection form and the list of inspections stored on
 * the tablet. Each test works through the real activities under Robolectric. After each action it
 * checks the database, the files written under external storage, and any toasts or dialogs shown.
 * localList, actionDialog, evaluateAll and sign are shared steps. localList makes and saves one
 * inspection of the subtype at position 2. actionDialog opens the long-press menu of the first
 * listed row. Tests that close or sign first call evaluateAll, because closing is refused while
 * any checkpoint is unevaluated.
 */
package com.jalmelin.inspecciones;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.jalmelin.inspecciones.dao.Datacheckpoint;
import com.jalmelin.inspecciones.dao.Inspection;
import com.jalmelin.inspecciones.util.CommonUtils;
import com.jalmelin.inspecciones.util.DatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** Jobs 2, 5, 6 and 8 to 14: the menu's own jobs and the inspections kept on the tablet. */
public class LocalJobsTest extends ErpTestSupport {

	@Test
	public void settingsStoresTheThemeAndRecreatesTheMenuInIt() {
		ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
		// The menu starts in Theme_Holo when no "Theme" preference is stored.
		assertEquals(android.R.style.Theme_Holo, controller.get().getThemeResId());
		click(controller.get(), R.id.buttonSettings);
		AlertDialog themes = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(text(R.string.preferences_theme_holo_light), themes.getListView().getAdapter().getItem(1).toString());
		// Picking item 1 stores 1 under "Theme" and switches the same controller's activity to
		// Theme_Holo_Light.
		shadowOf(themes).clickOnItem(1);
		idle();

		assertEquals(1, android.preference.PreferenceManager.getDefaultSharedPreferences(app).getInt("Theme", 0));
		assertEquals(android.R.style.Theme_Holo_Light, controller.get().getThemeResId());
	}

	@Test
	public void exitFinishesTheMenu() {
		MainMenuActivity menu = menu();
		click(menu, R.id.buttonExit);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void logLinesAreAppendedToTheLogFile() throws Exception {
		// The menu is built first, and after it the log holds exactly the two lines below, so
		// building the menu writes no log line.
		menu();
		CommonUtils.Log("primera");
		CommonUtils.Log("segunda", android.util.Log.ERROR);
		List<String> lines = Files.readAllLines(new File(Environment.getExternalStorageDirectory(), "Inspecciones/LogInspecciones.txt").toPath());
		assertEquals(2, lines.size());
		// Each line starts with eight digits, an underscore and six digits, then ": " and the
		// message.
		assertTrue(lines.get(0).matches("\\d{8}_\\d{6}: primera"));
		// Passing a log level does not change the line's form.
		assertTrue(lines.get(1).endsWith(": segunda"));
	}

	@Test
	public void aNewInspectionGetsOneCheckpointPerTemplateInOrder() {
		NewInspectionActivity form = newInspectionForm(menu());
		((Spinner) form.findViewById(R.id.spinnerSubtype)).setSelection(1);
		idle();
		((EditText) form.findViewById(R.id.textReference)).setText("REF-1");
		((EditText) form.findViewById(R.id.textWorkersCount)).setText("12");
		click(form, R.id.buttonOk);

		EditInspectionActivity editor = next(form, EditInspectionActivity.class);
		// The subtype at position 1 yields two chapter groups.
		assertEquals(2, editor.getExpandableListView().getExpandableListAdapter().getGroupCount());
		click(editor, R.id.buttonOk);
		DatabaseHelper dbh = new DatabaseHelper(app);
		Inspection stored = dbh.getAllInspections().get(0);
		assertEquals("Seguridad en obra", stored.getSubtype().getName());
		assertEquals("REF-1", stored.getReference());
		assertEquals("E100", stored.getInspector());
		assertEquals(12, stored.getWorkersCount());
		// Indexed by order, so the orders must lie in 0..5; an order of 6 or more would throw
		// ArrayIndexOutOfBoundsException.
		int[] checkpoints = new int[6];
		for (Datacheckpoint datacheckpoint : stored.getDatacheckpoints()) {
			checkpoints[datacheckpoint.getOrder()] = datacheckpoint.getCheckpoint().getId();
			assertEquals(0, datacheckpoint.getPunctuation().getId());
		}
		// Orders 0 to 5 hold checkpoint ids 1 to 6, one per template entry, and every entry starts
		// with punctuation id 0.
		assertArrayEquals(new int[] { 1, 2, 3, 4, 5, 6 }, checkpoints);
		dbh.closeDB();
	}

	@Test
	public void aNewInspectionIsRefusedBeforeASyncAndWithoutASubtype() {
		MainMenuActivity menu = menu();
		// Before a sync, New only shows a toast and starts no activity.
		click(menu, R.id.buttonNew);
		assertEquals(text(R.string.warning_noSynchronize), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(menu).getNextStartedActivity());

		NewInspectionActivity form = newInspectionForm(menu);
		// After a sync, OK without a chosen subtype is refused, and nothing is stored.
		click(form, R.id.buttonOk);
		assertEquals(text(R.string.warning_noSubtype), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(form).getNextStartedActivity());
		assertTrue(new DatabaseHelper(app).getAllInspections().isEmpty());
	}

	@Test
	public void theFormShowsTheFieldsOfTheSubtypeAndEitherReferenceOrUbication() {
		NewInspectionActivity form = newInspectionForm(menu());
		int[] fields = { R.id.textDescription, R.id.spinnerInspectorType, R.id.textRepresentatives, R.id.textMail,
				R.id.textSubcontractor, R.id.textWorks, R.id.textWorkersCount, R.id.textTimeOfInspection };
		// At position 0 no subtype field is shown; positions 1 and 2 each show their own mix, read
		// left to right in the order of fields.
		assertEquals("00000000", shown(form, fields));
		((Spinner) form.findViewById(R.id.spinnerSubtype)).setSelection(1);
		idle();
		assertEquals("11101110", shown(form, fields));
		((Spinner) form.findViewById(R.id.spinnerSubtype)).setSelection(2);
		idle();
		assertEquals("10010001", shown(form, fields));
		assertEquals(View.VISIBLE, form.findViewById(R.id.label_mail).getVisibility());

		int[] place = { R.id.textReference, R.id.spinnerUbication };
		assertEquals("10", shown(form, place));
		((EditText) form.findViewById(R.id.textReference)).setText("REF-1");
		((Spinner) form.findViewById(R.id.spinnerLabel)).setSelection(1);
		idle();
		assertEquals("01", shown(form, place));
		assertEquals("", ((EditText) form.findViewById(R.id.textReference)).getText().toString());
	}

	/**
	 * Gives '1' only for VISIBLE, so INVISIBLE and GONE both read as '0'.
	 */
	private static String shown(NewInspectionActivity form, int... ids) {
		StringBuilder shown = new StringBuilder();
		for (int id : ids) {
			shown.append(form.findViewById(id).getVisibility() == View.VISIBLE ? '1' : '0');
		}
		return shown.toString();
	}

	/** Syncs, makes an inspection of subtype "Calidad" and lists the local inspections. */
	private ListInspectionActivity localList() {
		MainMenuActivity menu = menu();
		// OK in the editor saves the inspection before Edit opens the list of local inspections.
		click(newInspection(menu, 2), R.id.buttonOk);
		click(menu, R.id.buttonEdit);
		return next(menu, ListInspectionActivity.class);
	}

	private static Dialog actionDialog(ListInspectionActivity list) {
		ListView rows = list.getListView();
		// The long-click listener is called directly, with a null view at position 0, so it must
		// work from the position alone.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Sets punctuation 1 both on the current inspection's in-memory datacheckpoints and on their
	 * stored rows.
	 */
	private void evaluateAll() {
		DatabaseHelper dbh = new DatabaseHelper(app);
		for (Datacheckpoint datacheckpoint : MainApplication.getData().getDatacheckpoints()) {
			datacheckpoint.setPunctuation(dbh.getPunctuation(1));
			dbh.updateDatacheckpoint(datacheckpoint);
		}
		dbh.closeDB();
	}

	@Test
	public void theLocalListShowsSignaturesAndOpensOnlyOpenInspections() {
		ListInspectionActivity list = localList();
		String row = list.getListAdapter().getItem(0).toString();
		// An unsigned inspection shows "Sin firmar" for both the inspector and the responsible.
		assertTrue(row, row.contains("Calidad") && row.contains("Inspector: Sin firmar") && row.endsWith("Responsable: Sin firmar"));

		shadowOf(list.getListView()).performItemClick(0);
		EditInspectionActivity editor = next(list, EditInspectionActivity.class);
		// The subtype at position 2 yields four datacheckpoints.
		assertEquals(4, MainApplication.getData().getDatacheckpoints().size());
		assertEquals(View.VISIBLE, editor.findViewById(R.id.buttonOk).getVisibility());

		// Marking the inspection closed in memory is enough for the list to refuse to open it,
		// while signing stays offered.
		MainApplication.getData().setClosed(true);
		shadowOf(list.getListView()).performItemClick(0);
		assertEquals(text(R.string.closedInspectionMessage), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(list).getNextStartedActivity());
		assertEquals(View.VISIBLE, actionDialog(list).findViewById(R.id.menu_inspectorSign).getVisibility());
	}

	@Test
	public void editingTheHeaderKeepsTheSubtypeAndSavesTheFields() {
		ListInspectionActivity list = localList();
		// Editing the header reopens the new-inspection form with the subtype locked.
		actionDialog(list).findViewById(R.id.menu_edit).performClick();
		NewInspectionActivity form = next(list, NewInspectionActivity.class);
		assertFalse(form.findViewById(R.id.spinnerSubtype).isEnabled());
		assertEquals("Calidad", ((Spinner) form.findViewById(R.id.spinnerSubtype)).getSelectedItem().toString());
		((EditText) form.findViewById(R.id.textMail)).setText("jefe@obra.example");
		((EditText) form.findViewById(R.id.textTimeOfInspection)).setText("45");
		click(form, R.id.buttonOk);

		assertTrue(form.isFinishing());
		Inspection stored = new DatabaseHelper(app).getAllInspections().get(0);
		assertEquals("jefe@obra.example", stored.getMail());
		assertEquals(45, stored.getTimeOfInspection());
		// The subtype id stays 2 while the edited mail and time are stored.
		assertEquals(2, stored.getSubtype().getId());
	}

	@Test
	public void closingIsRefusedWhileACheckpointIsUnevaluated() {
		ListInspectionActivity list = localList();
		actionDialog(list).findViewById(R.id.menu_close).performClick();
		idle();
		// With unevaluated checkpoints, closing shows this alert and leaves the stored inspection
		// open.
		assertEquals(text(R.string.warningDialogCloseInspection), latestAlert());
		assertFalse(new DatabaseHelper(app).getAllInspections().get(0).isClosed());

		evaluateAll();
		Dialog actions = actionDialog(list);
		actions.findViewById(R.id.menu_close).performClick();
		assertTrue(new DatabaseHelper(app).getAllInspections().get(0).isClosed());
		// Once the inspection is closed, the close action is hidden from its menu.
		assertEquals(View.GONE, actionDialog(list).findViewById(R.id.menu_close).getVisibility());
	}

	@Test
	public void aSignatureIsSavedAsPngAndReplacesTheSignersPreviousOne() throws Exception {
		ListInspectionActivity list = localList();
		evaluateAll();
		actionDialog(list).findViewById(R.id.menu_close).performClick();

		String first = sign(list);
		// The wait makes the second signature's file name differ, since the names carry the second
		// they were made in.
		Thread.sleep(1100);
		String second = sign(list);

		assertNotEquals(first, second);
		// A new signature deletes the signer's previous file.
		assertFalse(new File(first).exists());
		File png = new File(second);
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Inspecciones/sign/" + MainApplication.getData().toFolderName()),
				png.getParentFile());
		// The first four bytes must be the PNG signature.
		byte[] magic = new byte[4];
		try (FileInputStream in = new FileInputStream(png)) {
			assertEquals(4, in.read(magic));
		}
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, magic);
		Inspection stored = new DatabaseHelper(app).getAllInspections().get(0);
		assertEquals(second, stored.getInspectorSignPath());
		// Only the inspector signed, so the responsible's path stays null.
		assertNull(stored.getTargetSignPath());
		assertTrue(list.getListAdapter().getItem(0).toString().contains("Inspector: Firmado"));

		// A sign that can't be written (the next file names lead to a full device) is shown as an error and replaces nothing.
		Thread.sleep(1100);
		long now = System.currentTimeMillis();
		// Links the file names of the next ten seconds to /dev/full, where every write fails
		// because the device is full, so whichever name the pad picks cannot be written.
		for (int ahead = 0; ahead < 10; ahead++) {
			String name = "SIGN_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(now + ahead * 1000L)) + ".png";
			Files.createSymbolicLink(new File(png.getParentFile(), name).toPath(), new File("/dev/full").toPath());
		}
		actionDialog(list).findViewById(R.id.menu_inspectorSign).performClick();
		SignActivity pad = next(list, SignActivity.class);
		click(pad, R.id.buttonOk);
		// The failed save keeps the pad open, shows error_noSave, and leaves the old file and both
		// stored paths as they were.
		assertFalse(pad.isFinishing());
		assertEquals(text(R.string.error_noSave), ShadowToast.getTextOfLatestToast());
		assertTrue(png.exists());
		assertEquals(second, MainApplication.getData().getInspectorSignPath());
		assertEquals(second, new DatabaseHelper(app).getAllInspections().get(0).getInspectorSignPath());
	}

	private String sign(ListInspectionActivity list) {
		actionDialog(list).findViewById(R.id.menu_inspectorSign).performClick();
		SignActivity pad = next(list, SignActivity.class);
		View image = pad.findViewById(R.id.signFile);
		long now = SystemClock.uptimeMillis();
		// A down event followed by a move draws one stroke, so the pad has something to save.
		image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 80, 60, 0));
		click(pad, R.id.buttonOk);
		assertTrue(pad.isFinishing());
		// The path is read back from the current inspection in memory.
		return MainApplication.getData().getInspectorSignPath();
	}

	@Test
	public void deletingAfterConfirmationRemovesTheInspectionAndItsCheckpoints() {
		ListInspectionActivity list = localList();
		// The id is taken before deleting, so the checkpoint rows can still be looked up
		// afterwards.
		int id = MainApplication.getDataList().get(0).getId();
		actionDialog(list).findViewById(R.id.menu_delete).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(text(R.string.warningDialogDeleteMessage), shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		// Confirming removes the row from the list and deletes both the inspection and its
		// datacheckpoints from the database.
		assertEquals(0, list.getListAdapter().getCount());
		DatabaseHelper dbh = new DatabaseHelper(app);
		assertTrue(dbh.getAllInspections().isEmpty());
		assertTrue(dbh.getAllDatacheckpointsByInspection(id).isEmpty());
		dbh.closeDB();
	}
}
