/*
 * Plain JUnit checks, run without Robolectric, of the rules in CommonUtils and Inspection that
 * other screens depend on. value() wraps the fixed Checkpoint and Punctuation constants in a
 * Datacheckpoint. As a result, each assertion varies only the kind of checkpoint, the punctuation
 * or the annotation text.
 */
package com.jalmelin.inspecciones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalmelin.inspecciones.dao.Checkpoint;
import com.jalmelin.inspecciones.dao.Datacheckpoint;
import com.jalmelin.inspecciones.dao.Inspection;
import com.jalmelin.inspecciones.dao.Punctuation;
import com.jalmelin.inspecciones.dao.Ubication;
import com.jalmelin.inspecciones.util.CommonUtils;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.List;

/** The rules the chapters, closing and storage folders rest on. */
public class RulesTest {

	/**
	 * The chapter and the checkpoint differ in the boolean argument, and the tests treat false as
	 * not evaluable.
	 */
	private static final Checkpoint CHAPTER = new Checkpoint(1, "Capítulo", false, 0);
	private static final Checkpoint CHECKPOINT = new Checkpoint(2, "Punto", true, 1);
	private static final Punctuation OPEN = new Punctuation(0, "Sin evaluar", 0, false);
	private static final Punctuation DONE = new Punctuation(2, "Correcto", 1, false);

	private static Datacheckpoint value(Checkpoint checkpoint, Punctuation punctuation, String annotations) {
		return new Datacheckpoint(null, checkpoint, punctuation, 0, true, annotations);
	}

	@Test
	public void onlyEvaluableCheckpointsCountAsOpenOrAnnotated() {
		// One open evaluable checkpoint is enough for the whole list to count as open, even among
		// finished ones.
		assertTrue(CommonUtils.hasOpenedCheckpoints(List.of(value(CHECKPOINT, DONE, ""), value(CHECKPOINT, OPEN, ""))));
		// An open punctuation on a chapter is ignored, and an empty list has nothing open.
		assertFalse(CommonUtils.hasOpenedCheckpoints(List.of(value(CHAPTER, OPEN, ""), value(CHECKPOINT, DONE, ""))));
		assertFalse(CommonUtils.hasOpenedCheckpoints(List.of()));

		// A null annotation neither counts nor throws; one non-empty text makes the list
		// annotated.
		assertTrue(CommonUtils.hasAnnotations(List.of(value(CHECKPOINT, DONE, null), value(CHECKPOINT, DONE, "Falta"))));
		// A chapter's note is ignored, and an empty string is not an annotation.
		assertFalse(CommonUtils.hasAnnotations(List.of(value(CHAPTER, OPEN, "Nota"), value(CHECKPOINT, DONE, ""))));
	}

	@Test
	public void folderNamesSortByDateAndCarryTheUbicationsOrTheOwnReference() {
		Inspection inspection = new Inspection(null, "", "E100", "07-03-2026 09:05:01", "REF-1", new Ubication(2, "Obra Puerto", "OB-102"));
		// The date-time is reordered as year, month, day, an underscore, then hour, minute,
		// second, so folder names sort by time; the ubication's code is appended.
		assertEquals("20260307_090501_OB-102", inspection.toFolderName());
		// With the "-----" ubication (id -1), the inspection's own reference is used instead.
		inspection.setUbication(new Ubication(-1, "-----", ""));
		assertEquals("20260307_090501_REF-1", inspection.toFolderName());
		inspection.setReference(null);
		// With no reference either, the suffix is empty but the trailing underscore remains.
		assertEquals("20260307_090501_", inspection.toFolderName());
	}

	@Test
	public void dateTimeIsDayMonthYearWithTheCurrentMonth() throws Exception {
		// This is truncated to whole seconds because the format has no milliseconds; for example,
		// 12345 ms becomes 12000, so the parsed time cannot fall below it.
		long before = System.currentTimeMillis() / 1000 * 1000;
		String now = CommonUtils.getDateTime();
		assertTrue(now, now.matches("\\d{2}-\\d{2}-\\d{4} \\d{2}:\\d{2}:\\d{2}"));
		long parsed = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").parse(now).getTime();
		assertTrue(now, parsed >= before && parsed <= System.currentTimeMillis());
	}
}
