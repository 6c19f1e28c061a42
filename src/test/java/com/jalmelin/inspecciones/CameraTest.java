package com.jalmelin.inspecciones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import com.jalmelin.inspecciones.dao.Datacheckpoint;
import com.jalmelin.inspecciones.dao.DatacheckpointImage;
import com.jalmelin.inspecciones.util.DatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/** Job 12: photos of a checkpoint, with the test playing the device's camera app. */
public class CameraTest extends ErpTestSupport {

	private CameraActivity camera;
	private Datacheckpoint datacheckpoint;

	/** Plays the device's media store, which Android asks for a content URI of the file it hands the camera. */
	public static class MediaScanner extends ContentProvider {
		private static final String FILES = "content://media/external/file";

		@Override public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse(FILES + arg));
			return out;
		}

		static File file(Uri content) {
			return new File(content.toString().substring(FILES.length()));
		}

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void photosTakenCancelledBrowsedAndDeletedStayInStep() throws Exception {
		Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
		EditInspectionActivity editor = newInspection(menu(), 1);
		ExpandableListView chapters = editor.getExpandableListView();
		View row = chapters.getExpandableListAdapter().getChildView(0, 0, false, null, chapters);
		assertNull(((ImageButton) row.findViewById(R.id.buttonCamera)).getColorFilter());
		row.findViewById(R.id.buttonCamera).performClick();
		camera = next(editor, CameraActivity.class);
		datacheckpoint = MainApplication.getData().getDatacheckpoints().get(1);

		String first = takePhoto(Activity.RESULT_OK);
		String second = takePhoto(Activity.RESULT_OK);
		assertInStep(first, second);

		// Back to the first photo, then a third one: OK shows the new photo, so a long press deletes it.
		swipe(100, 400);
		String third = takePhoto(Activity.RESULT_OK);
		assertInStep(first, second, third);
		longPressDelete();
		assertInStep(first, second);

		// A cancelled camera drops only its own new entry.
		takePhoto(Activity.RESULT_CANCELED);
		assertInStep(first, second);

		// The second photo is shown: a swipe back and a long press delete the first.
		swipe(100, 400);
		longPressDelete();
		assertInStep(second);

		camera.finish();
		shadowOf(editor).receiveResult(new Intent(editor, CameraActivity.class), Activity.RESULT_OK, null);
		row = chapters.getExpandableListAdapter().getChildView(0, 0, false, null, chapters);
		assertNotNull(((ImageButton) row.findViewById(R.id.buttonCamera)).getColorFilter());
	}

	/** Plays the camera app: writes an image where it was asked to, unless cancelled. */
	private String takePhoto(int result) throws Exception {
		// Photo names carry the second they were taken.
		Thread.sleep(1100);
		click(camera, R.id.buttonTakePhoto);
		Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		File output = MediaScanner.file((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		if (result == Activity.RESULT_OK) {
			try (FileOutputStream out = new FileOutputStream(output)) {
				Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		shadowOf(camera).receiveResult(capture, result, null);
		idle();
		return output.getPath();
	}

	private void swipe(float fromX, float toX) {
		View image = camera.findViewById(R.id.imageFile);
		long now = SystemClock.uptimeMillis();
		image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 50, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, toX, 50, 0));
		idle();
	}

	private void longPressDelete() {
		camera.findViewById(R.id.imageFile).performLongClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The checkpoint's list, its rows in SQLite and the files in its photo folder name the same photos. */
	private void assertInStep(String... photos) {
		List<String> listed = new ArrayList<>();
		for (DatacheckpointImage image : datacheckpoint.getFiles()) {
			listed.add(image.getImagePath());
		}
		assertEquals(List.of(photos), listed);
		DatabaseHelper dbh = new DatabaseHelper(camera);
		List<String> stored = new ArrayList<>();
		for (DatacheckpointImage image : dbh.getAllDatacheckpointImagesByDatacheckpoint(datacheckpoint.getId())) {
			stored.add(image.getImagePath());
		}
		dbh.closeDB();
		assertEquals(List.of(photos), stored);
		File folder = new File(photos[0]).getParentFile();
		assertTrue(folder.getPath(), folder.getPath().endsWith("/Inspecciones/camera/" + MainApplication.getData().toFolderName() + "/1"));
		TreeSet<String> files = new TreeSet<>();
		for (File file : folder.listFiles()) {
			files.add(file.getPath());
		}
		assertEquals(new TreeSet<>(List.of(photos)), files);
	}
}
