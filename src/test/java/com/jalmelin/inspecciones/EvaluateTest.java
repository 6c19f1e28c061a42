/*
 * Tests the inspection editor for the subtype at spinner position 1. Before each test it opens
 * that editor with the first chapter expanded. Each test finds rows by the end of their text,
 * picks punctuations in the row spinners, then checks both the views and the stored data. One test
 * covers the punctuations each checkpoint offers, the chapter's tick and what OK saves. The other
 * covers the dialog that "Incorrecto" opens, its required fields, the rollback on cancel and the
 * chapter's red marking.
 */
package com.jalmelin.inspecciones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalmelin.inspecciones.dao.Datacheckpoint;
import com.jalmelin.inspecciones.util.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Job 7: evaluating the checkpoints of a new "Seguridad en obra" inspection. */
public class EvaluateTest extends ErpTestSupport {

	/**
	 * Rebuilt before each test, together with chapters, so no state carries over between tests.
	 */
	private EditInspectionActivity editor;
	private ExpandableListView chapters;

	@Before
	public void openTheEditor() {
		editor = newInspection(menu(), 1);
		chapters = editor.getExpandableListView();
		// Expanding group 0 and idling lays out its checkpoint rows, which row() can only find
		// once they are attached as child views.
		chapters.expandGroup(0);
		idle();
	}

	/** The shown row whose text ends with the name: a chapter, or a checkpoint's row. */
	private View row(String name) {
		// Only views currently laid out in the list are scanned, so rows of collapsed or
		// scrolled-away groups are never found.
		for (int i = 0; i < chapters.getChildCount(); i++) {
			View row = chapters.getChildAt(i);
			// A chapter row is itself a CheckedTextView, whereas a checkpoint row keeps its text
			// in R.id.text.
			TextView text = row instanceof CheckedTextView ? (TextView) row : row.findViewById(R.id.text);
			// endsWith is used because checkpoint texts carry a numbering prefix, as "1- Zonas de
			// paso despejadas" shows.
			if (text.getText().toString().endsWith(name)) {
				return row;
			}
		}
		throw new AssertionError(name + " is not shown");
	}

	private Spinner punctuation(String checkpoint) {
		return row(checkpoint).findViewById(R.id.spinner);
	}

	private void choose(String checkpoint, String punctuation) {
		Spinner spinner = punctuation(checkpoint);
		// Items are matched by toString, so a punctuation's string form must be exactly its shown
		// name.
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).toString().equals(punctuation)) {
				spinner.setSelection(i);
				// Idling lets the spinner's selection listener run before the test checks
				// anything.
				idle();
				return;
			}
		}
		throw new AssertionError(punctuation + " is not offered for " + checkpoint);
	}

	/**
	 * Rows are rebuilt from the data, so a row fetched before this call may show a stale tick or
	 * colour.
	 */
	private void redraw() {
		((BaseExpandableListAdapter) chapters.getExpandableListAdapter()).notifyDataSetChanged();
		idle();
	}

	private static List<String> offered(Spinner spinner) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < spinner.getCount(); i++) {
			names.add(spinner.getItemAtPosition(i).toString());
		}
		return names;
	}

	@Test
	public void punctuationsOfTheCheckpointsTypeTickTheChapterAndOkSavesThem() {
		assertEquals("1- Zonas de paso despejadas", ((TextView) row("despejadas").findViewById(R.id.text)).getText().toString());
		// The two checkpoints offer different lists after the shared "Sin evaluar" and "No
		// aplica".
		assertEquals(List.of("Sin evaluar", "No aplica", "Correcto", "Incorrecto"), offered(punctuation("despejadas")));
		assertEquals(List.of("Sin evaluar", "No aplica", "Bien", "Mejorable", "Mal"), offered(punctuation("materiales")));
		// The chapter stays unticked while its checkpoints are still unevaluated.
		assertFalse(((CheckedTextView) row("Orden y limpieza")).isChecked());

		choose("despejadas", "Correcto");
		choose("materiales", "Mejorable");
		redraw();
		// Once both checkpoints hold a punctuation, the redrawn chapter is ticked.
		assertTrue(((CheckedTextView) row("Orden y limpieza")).isChecked());

		click(editor, R.id.buttonOk);
		assertTrue(editor.isFinishing());
		DatabaseHelper dbh = new DatabaseHelper(app);
		List<Datacheckpoint> stored = dbh.getAllDatacheckpointsByInspection(MainApplication.getData().getId());
		dbh.closeDB();
		// List position 1 holds "Correcto" as punctuation id 2 and position 2 holds "Mejorable" as
		// id 5. Position 4 was never chosen, so it keeps id 0.
		assertEquals(2, stored.get(1).getPunctuation().getId());
		assertEquals(5, stored.get(2).getPunctuation().getId());
		assertEquals(0, stored.get(4).getPunctuation().getId());
	}

	@Test
	public void aPunctuationThatRequiresASolutionAsksForItAndRollsBackOnCancel() {
		// Choosing "Incorrecto" opens a dialog whose solution-responsible field is visible.
		choose("despejadas", "Incorrecto");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.textSolutionResponsible).getVisibility());
		// Accepting with empty annotations raises a warning alert and leaves the dialog open.
		dialog.findViewById(R.id.buttonDialogAccept).performClick();
		assertEquals(text(R.string.warningNoAnnotations), latestAlert());
		assertTrue(dialog.isShowing());

		// Cancelling puts the punctuation back to id 0, and the spinner back to "Sin evaluar".
		dialog.findViewById(R.id.buttonDialogCancel).performClick();
		idle();
		Datacheckpoint despejadas = MainApplication.getData().getDatacheckpoints().get(1);
		assertEquals(0, despejadas.getPunctuation().getId());
		assertEquals("Sin evaluar", punctuation("despejadas").getSelectedItem().toString());

		choose("despejadas", "Incorrecto");
		dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.anotationsText)).setText("Paso obstruido");
		((EditText) dialog.findViewById(R.id.textSolution)).setText("Retirar palés");
		((EditText) dialog.findViewById(R.id.textSolutionDate)).setText("18-12-2026");
		// With the responsible field still empty, accepting again keeps the dialog open.
		dialog.findViewById(R.id.buttonDialogAccept).performClick();
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.textSolutionResponsible)).setText("Jefe de obra");
		// Once every field is filled, accepting closes the dialog and writes punctuation id 3, the
		// annotations and the responsible into the in-memory datacheckpoint.
		dialog.findViewById(R.id.buttonDialogAccept).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(3, despejadas.getPunctuation().getId());
		assertEquals("Paso obstruido", despejadas.getAnnotations());
		assertEquals("Jefe de obra", despejadas.getSolutionResponsible());

		redraw();
		// After a redraw, the chapter of the failed checkpoint shows this background colour.
		assertEquals(0x8CFF0000, ((ColorDrawable) row("Orden y limpieza").getBackground()).getColor());
		TextView text = row("despejadas").findViewById(R.id.text);
		// A long press on the checkpoint text reopens the dialog, filled with the saved solution.
		text.performLongClick();
		dialog = ShadowDialog.getLatestDialog();
		assertEquals("Retirar palés", ((EditText) dialog.findViewById(R.id.textSolution)).getText().toString());
		dialog.findViewById(R.id.buttonDialogCancel).performClick();

		// Evaluated right and its annotations removed, the chapter is no longer red.
		choose("despejadas", "Correcto");
		// The long press reopens the dialog so the annotations can be cleared; only with both the
		// good punctuation and no annotations does the chapter lose the colour.
		row("despejadas").findViewById(R.id.text).performLongClick();
		dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.anotationsText)).setText("");
		dialog.findViewById(R.id.buttonDialogAccept).performClick();
		redraw();
		View chapter = row("Orden y limpieza");
		// The background may no longer be a ColorDrawable at all, so both cases count as not red.
		assertFalse(chapter.getBackground() instanceof ColorDrawable && ((ColorDrawable) chapter.getBackground()).getColor() == 0x8CFF0000);
	}
}
