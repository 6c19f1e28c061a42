/*
 * Runs one request to the inspection server in the background and applies the JSON answer on the
 * UI thread. The caller executes it with a URL and a command. doInBackground routes to sync or
 * list, which build form-encoded parameters and send them through httpRequest as a
 * Basic-authenticated POST. onPostExecute parses the reply into GSonData and branches on its cmd
 * field: sync answers rebuild the local database and cached lists, list answers open the
 * inspection list, and error or version answers show dialogs. A blocking progress dialog is open
 * from before the request until the answer has been handled.
 */
package com.jalmelin.inspecciones.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalmelin.inspecciones.ListInspectionActivity;
import com.jalmelin.inspecciones.MainApplication;
import com.jalmelin.inspecciones.R;
import com.jalmelin.inspecciones.dao.Checkpoint;
import com.jalmelin.inspecciones.dao.Datacheckpoint;
import com.jalmelin.inspecciones.dao.InspectorType;
import com.jalmelin.inspecciones.dao.Punctuation;
import com.jalmelin.inspecciones.dao.Subtype;
import com.jalmelin.inspecciones.dao.Templatecheckpoint;
import com.jalmelin.inspecciones.dao.Ubication;
import com.jalmelin.inspecciones.dao.User;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class RequestTask extends AsyncTask<String, String, String> {

	private final Context context;
	/**
	 * Created in the constructor, shown in onPreExecute and dismissed at the end of onPostExecute
	 * on every path, including when handling the answer throws.
	 */
	private final ProgressDialog pd;

	public RequestTask(Context context) {
		this.context = context;
		pd = new ProgressDialog(context);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pd.setMessage(context.getResources().getString(R.string.syncMessage));
		pd.show();
		pd.setCancelable(false);
		pd.setCanceledOnTouchOutside(false);
	}

	@Override
	protected String doInBackground(String... uri) {

		// Checks which is the command that has to be executed:
		return uri[1].equals(CommonSettings.getSyncCmd()) ? sync(uri[0], uri[1]) : uri[1].equals(CommonSettings.getListCmd()) ? list(
				uri[0], uri[1]) : null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		try {
			Gson gson = new Gson();
			GSonData gsondata = gson.fromJson(result, GSonData.class);

			// Checks which has been the answer from the server:
			if (gsondata == null) {
				// Also reached when httpRequest returns null, after a 503 answer or any exception
				// it caught and logged.
				CommonUtils.showAlertDialog(context.getResources().getString(R.string.error_connection),
						context.getResources().getString(R.string.buttonOk), context);
			} else if (gsondata.getCmd().equals(CommonSettings.getMajorVersionMismatchCmd())) {
				// The server rejected this client version. The Synchronized flag is set to false,
				// and the stored data and images are wiped before a dialog links to the app.
				DatabaseHelper dbh = new DatabaseHelper(context);
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("Synchronized", false);
				editor.commit();
				dbh.clearData();
				dbh.clearDataBase();
				dbh.closeDB();
				clearStorage();
				CommonUtils.showAlertDialogLinkable(context.getResources().getString(R.string.majorVersionMismatchError), context
						.getResources().getString(R.string.buttonOk), CommonSettings.getAppLink(), context);
			} else if (gsondata.getCmd().equals(CommonSettings.getUnauthorizedCmd())) {
				CommonUtils.showAlertDialog(context.getResources().getString(R.string.authenticationError),
						context.getResources().getString(R.string.buttonOk), context);
			} else if (gsondata.getCmd().equals(CommonSettings.getMinorVersionMismatchCmd())) {
				// The dialog links to the app, but the payload is still applied exactly as a
				// normal sync answer.
				CommonUtils.showAlertDialogLinkable(context.getResources().getString(R.string.minorVersionMismatchError), context
						.getResources().getString(R.string.buttonOk), CommonSettings.getAppLink(), context);
				onPostSync(gsondata);
			} else if (gsondata.getCmd().equals(CommonSettings.getSyncCmd())) {
				onPostSync(gsondata);
			} else if (gsondata.getCmd().equals(CommonSettings.getListCmd())) {
				onPostList(gsondata);
			} else if (gsondata.getCmd().equals(CommonSettings.getErrorCmd())) {
				onError(gsondata);
			}
		} catch (Exception e) {
			CommonUtils.Log(e.getMessage(), Log.ERROR);
			CommonUtils.showAlertDialog(context.getResources().getString(R.string.error_unexpected),
					context.getResources().getString(R.string.buttonOk), context);
		}
		// Runs after the try block, so the progress dialog closes even when parsing or handling
		// failed.
		pd.hide();
		pd.dismiss();
	}

	/*
	 * Manages a sync request.
	 */
	private String sync(String url, String cmd) {
		String datacheckpoints = getDatacheckpoints();

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

		String user = new Gson().toJson(new User(settings.getString("IDEmpleado", "NotFound"), settings.getString("Password", "NotFound")));

		Uri.Builder builder = new Uri.Builder().appendQueryParameter("cmd", cmd).appendQueryParameter("version", "4.4")
				.appendQueryParameter("user", user).appendQueryParameter("templateDate", settings.getString("templateDate", "NotFound"))
				.appendQueryParameter("datacheckpoints", datacheckpoints);
		String params = builder.build().getEncodedQuery();
		// These credentials go into the Authorization header, separate from the user JSON sent in
		// the body.
		String userpass = CommonSettings.getAuthUser() + ":" + CommonSettings.getAuthPass();

		return httpRequest(url, params, userpass);
	}

	/*
	 * Manages the sync request answer: stores the information into the database, deletes the stored photos and creates a preference to
	 * know that the data has been synchronized.
	 */
	private void onPostSync(GSonData gsondata) {
		DatabaseHelper dbh = new DatabaseHelper(context);
		dbh.clearDataBase();

		clearStorage();

		dbh.createSubtype(new Subtype(-1, "-----", false, false, false, false, false, false, false, false));
		dbh.createUbication(new Ubication(-1, "-----", ""));
		dbh.createInspectorType(new InspectorType(-1, "-----"));

		int i;
		for (i = 0; i < gsondata.getSubtypes().size(); i++) {
			Subtype subtype = gsondata.getSubtypes().get(i);
			dbh.createSubtype(subtype);
		}

		for (i = 0; i < gsondata.getPunctuations().size(); i++) {
			Punctuation punctuation = gsondata.getPunctuations().get(i);
			dbh.createPunctuation(punctuation);
		}

		for (i = 0; i < gsondata.getCheckpoints().size(); i++) {
			Checkpoint checkpoint = gsondata.getCheckpoints().get(i);
			dbh.createCheckpoint(checkpoint);
		}

		for (i = 0; i < gsondata.getTemplatecheckpoints().size(); i++) {
			Templatecheckpoint templatecheckpoint = gsondata.getTemplatecheckpoints().get(i);
			dbh.createTemplatecheckpoint(templatecheckpoint);
		}

		for (i = 0; i < gsondata.getUbications().size(); i++) {
			Ubication ubication = gsondata.getUbications().get(i);
			dbh.createUbication(ubication);
		}

		for (i = 0; i < gsondata.getInspectorTypes().size(); i++) {
			InspectorType inspectorType = gsondata.getInspectorTypes().get(i);
			dbh.createInspectorType(inspectorType);
		}

		// The lists are read back from the database, so the cached lists also contain the -1 rows.
		// Checkpoints and templatecheckpoints are not cached here.
		MainApplication.setSubtypeList(dbh.getAllSubtypes());
		MainApplication.setPunctuationList(dbh.getAllPunctuations());
		MainApplication.setUbicationList(dbh.getAllUbications());
		MainApplication.setInspectorTypeList(dbh.getAllInspectorTypes());

		dbh.closeDB();

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("Synchronized", true);
		// Stores the device's current date and time; the next sync request sends it as
		// templateDate.
		editor.putString("templateDate", CommonUtils.getDateTime());
		editor.commit();

		CommonUtils.showAlertDialog(context.getResources().getString(R.string.syncSuccess),
				context.getResources().getString(R.string.buttonOk), context);
	}

	/*
	 * Manages a list request.
	 */
	private String list(String url, String cmd) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

		String user = new Gson().toJson(new User(settings.getString("IDEmpleado", "NotFound"), settings.getString("Password", "NotFound")));

		Uri.Builder builder = new Uri.Builder().appendQueryParameter("cmd", cmd).appendQueryParameter("version", "4.4")
				.appendQueryParameter("user", user);
		String params = builder.build().getEncodedQuery();
		String userpass = CommonSettings.getAuthUser() + ":" + CommonSettings.getAuthPass();

		return httpRequest(url, params, userpass);
	}

	/*
	 * Manages the list request answer.
	 */
	private void onPostList(GSonData gsondata) {
		MainApplication.setDataList(gsondata.getInspections());

		MainApplication.setEditable(false);

		Intent intent = new Intent(context, ListInspectionActivity.class);
		context.startActivity(intent);
	}

	/*
	 * Returns a JSON with all the stored datacheckpoints. Sign and photo images are encoded in base64 format.
	 */
	private String getDatacheckpoints() {
		DatabaseHelper dbh = new DatabaseHelper(context);
		List<Datacheckpoint> datacheckpoints = dbh.getAllDatacheckpoints();
		dbh.closeDB();

		Bitmap bm;
		// -1 makes the first item always differ, unless its inspection id is itself -1.
		int idInspection = -1;

		for (int i = 0; i < datacheckpoints.size(); i++) {
			if (idInspection != datacheckpoints.get(i).getInspection().getId()) {
				if ((datacheckpoints.get(i).getInspection().getInspectorSignPath() != null)
						&& (!datacheckpoints.get(i).getInspection().getInspectorSignPath().equals(""))) {
					bm = BitmapFactory.decodeFile(datacheckpoints.get(i).getInspection().getInspectorSignPath());
					if (bm != null) {
						ByteArrayOutputStream bao = new ByteArrayOutputStream();
						// Each image is re-encoded as JPEG at quality 90, then Base64 with default
						// line wrapping.
						bm.compress(Bitmap.CompressFormat.JPEG, 90, bao);

						byte[] ba = bao.toByteArray();
						datacheckpoints.get(i).getInspection().setInspectorSignFile(Base64.encodeToString(ba, Base64.DEFAULT));
					}
				}

				if ((datacheckpoints.get(i).getInspection().getTargetSignPath() != null)
						&& (!datacheckpoints.get(i).getInspection().getTargetSignPath().equals(""))) {

					bm = BitmapFactory.decodeFile(datacheckpoints.get(i).getInspection().getTargetSignPath());
					if (bm != null) {
						ByteArrayOutputStream bao = new ByteArrayOutputStream();
						bm.compress(Bitmap.CompressFormat.JPEG, 90, bao);

						byte[] ba = bao.toByteArray();
						datacheckpoints.get(i).getInspection().setTargetSignFile(Base64.encodeToString(ba, Base64.DEFAULT));
					}
				}

				idInspection = datacheckpoints.get(i).getInspection().getId();
			}

			// Photos are attached only when image sync is on and the datacheckpoint is evaluable.
			// Photos that fail to decode keep no imageFile.
			if (CommonSettings.isSynchronizeImages()) {
				for (int j = 0; j < datacheckpoints.get(i).getFiles().size(); j++) {
					if (datacheckpoints.get(i).isEvaluable()) {
						bm = BitmapFactory.decodeFile(datacheckpoints.get(i).getFiles().get(j).getImagePath());
						if (bm != null) {
							ByteArrayOutputStream bao = new ByteArrayOutputStream();
							bm.compress(Bitmap.CompressFormat.JPEG, 90, bao);

							byte[] ba = bao.toByteArray();
							datacheckpoints.get(i).getFiles().get(j).setImageFile(Base64.encodeToString(ba, Base64.DEFAULT));
						}
					}
				}
			}
		}

		return new Gson().toJson(datacheckpoints);
	}

	/**
	 * Deletes every file in the camera folder and then the folder itself, showing one toast per
	 * failed delete. If the folder is missing, listFiles returns null, no files are touched, and
	 * the folder delete fails with a toast.
	 */
	private void clearStorage() {
		// If images are synchronized, the stored ones are deleted:
		if (CommonSettings.isSynchronizeImages()) {
			File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), CommonSettings.getStorageFolder() + "/"
					+ CommonSettings.getCameraFolder());
			File[] files = mediaStorageDir.listFiles();
			if (files != null) {
				for (File file : files) {
					if (!file.delete()) {
						Toast.makeText(context, context.getResources().getString(R.string.error_noDelete), Toast.LENGTH_SHORT).show();
					}
				}
			}

			if (!mediaStorageDir.delete()) {
				Toast.makeText(context, context.getResources().getString(R.string.error_noDelete), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Shows the server's error text. The button only closes the dialog.
	 */
	private void onError(GSonData gsondata) {
		new AlertDialog.Builder(context)
				.setTitle("Error")
				.setMessage(gsondata.getError())
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// No acciones
					}
				}).setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	// Send an HTTP Post request to an URL
	private String httpRequest(String url, String params, String userpass) {
		String responseString = null;
		try {
			byte[] bytes = params.getBytes("UTF-8");

			HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();

			// Setting method and parameters into the URL:
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			// The body length is fixed up front from the UTF-8 bytes, so the request is streamed
			// without chunking.
			urlConnection.setFixedLengthStreamingMode(bytes.length);

			// NO_WRAP keeps the encoded credentials on one line, as a header value cannot contain
			// line breaks.
			String basicAuth = "Basic " + new String(Base64.encode(userpass.getBytes(), Base64.NO_WRAP));
			urlConnection.setRequestProperty("Authorization", basicAuth);

			OutputStream os = urlConnection.getOutputStream();
			os.write(bytes);
			os.flush();
			os.close();

			try {
				InputStream in = new BufferedInputStream(urlConnection.getInputStream());

				responseString = CommonUtils.getStringFromInputStream(in);
				return responseString;
			} catch (IOException e) {
				// A 503 becomes a null result. Other read failures are rethrown to the outer
				// catch, which logs them and also returns null.
				if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_UNAVAILABLE) {
					responseString = null;
				} else {
					throw e;
				}
			} finally {
				// Runs whether reading succeeded or failed, so the connection is released before
				// returning.
				urlConnection.disconnect();
			}
		} catch (Exception e) {
			CommonUtils.Log(e.getMessage());
		}

		return responseString;
	}
}
