/*
 * Static helpers shared across the app: a timestamp formatter, theme switching, external-storage
 * folder creation, alert dialogs, checks over a checkpoint list, a file-and-console logger, stream
 * reading and clearing stored login preferences. Log relies on checkStorage and CommonSettings to
 * find where to append, and getDateTime fixes the dd-MM-yyyy HH:mm:ss format that
 * Inspection.toFolderName later splits apart.
 */
package com.jalmelin.inspecciones.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.jalmelin.inspecciones.MainApplication;
import com.jalmelin.inspecciones.R;
import com.jalmelin.inspecciones.dao.Datacheckpoint;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public final class CommonUtils {
	
	/**
	 * Builds the local time as dd-MM-yyyy HH:mm:ss; one is added to the month because Calendar
	 * months count from 0, and the year is left unpadded.
	 */
	public static String getDateTime()
	{
		Calendar c = Calendar.getInstance();
		return twoDigit(c.get(Calendar.DAY_OF_MONTH)) + "-" + twoDigit(c.get(Calendar.MONTH)+1) + "-" + c.get(Calendar.YEAR) + " " + twoDigit(c.get(Calendar.HOUR_OF_DAY)) + ":" + twoDigit(c.get(Calendar.MINUTE)) + ":" + twoDigit(c.get(Calendar.SECOND));
	}
	
	/**
	 * Left-pads values below 10 with a zero and otherwise keeps the last two digits, so 7 gives
	 * 07, 45 gives 45 and 123 would give 23; every value getDateTime passes is below 100.
	 */
	private static String twoDigit(int val)
	{
		String ret;
		if(val < 10)
		{
			ret = "0" + val;
		}
		else
		{
			String a = Integer.toString(val);
			int len = a.length();
			ret = a.substring(len-2);
		}
		return ret;
	}

	/**
	 * Reads the "Theme" preference, defaulting to theme_holo. A theme set this way only
	 * affects views inflated afterwards.
	 */
	public static void switchTheme(Activity activity) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		int theme = prefs.getInt("Theme", CommonSettings.theme_holo);
		// Any stored value other than the two theme constants falls through and leaves the
		// activity's theme unchanged.
		switch(theme)
		{
		case CommonSettings.theme_holo:
			activity.setTheme(android.R.style.Theme_Holo);
			break;
		case CommonSettings.theme_holo_light:
			activity.setTheme(android.R.style.Theme_Holo_Light);
			break;
		}
	}

	/**
	 * Returns the named folder under the external storage root, creating it and any parents if
	 * absent; an existing folder is returned with no further checks. If creation fails it throws
	 * with a message chosen from the storage state, and under MEDIA_MOUNTED the message stays
	 * empty.
	 */
	public static File checkStorage(String folder, Context context) throws Exception
	{
		File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), folder);
		if (! mediaStorageDir.exists()){
		 	if (! mediaStorageDir.mkdirs()){
		 		String msg = "";
		 		switch(Environment.getExternalStorageState())
		 		{
		 		case Environment.MEDIA_MOUNTED:
		 			break;
		 		case Environment.MEDIA_REMOVED:
		 			msg = context.getResources().getString(R.string.error_media_removed);
		 			break;
		 		case Environment.MEDIA_BAD_REMOVAL:
		 			msg = context.getResources().getString(R.string.error_media_bad_removal);
		 			break;
		 		case Environment.MEDIA_CHECKING:
		 			msg = context.getResources().getString(R.string.error_media_checking);
		 			break;
		 		case Environment.MEDIA_MOUNTED_READ_ONLY:
		 			msg = context.getResources().getString(R.string.error_media_mounted_read_only);
		 			break;
		 		case Environment.MEDIA_NOFS:
		 			msg = context.getResources().getString(R.string.error_media_nofs);
		 			break;
		 		case Environment.MEDIA_SHARED:
		 			msg = context.getResources().getString(R.string.error_media_shared);
		 			break;
		 		case Environment.MEDIA_UNKNOWN:
		 			msg = context.getResources().getString(R.string.error_media_unknown);
		 			break;
		 		case Environment.MEDIA_UNMOUNTABLE:
		 			msg = context.getResources().getString(R.string.error_media_unmountable);
		 			break;
		 		case Environment.MEDIA_UNMOUNTED:
		 			msg = context.getResources().getString(R.string.error_media_unmounted);
		 			break;
		 		default:
		 			msg = context.getResources().getString(R.string.error_media_unknown);
		 			break;
		 		}
		 	 	throw new Exception(msg);
		 	}
		}
		return mediaStorageDir;
	}

	/**
	 * Shows a dialog the user cannot dismiss by back or outside taps; the single button only
	 * closes it.
	 */
	public static void showAlertDialog(CharSequence message, String btnText, Context context)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message).setCancelable(false).setPositiveButton(btnText, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		    	dialog.dismiss();
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Like showAlertDialog, plus a neutral download button that opens link with an ACTION_VIEW
	 * intent through context and then closes the dialog.
	 */
	public static void showAlertDialogLinkable(String message, String btnText, final String link, final Context context)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message).setCancelable(false).setPositiveButton(btnText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		}).setNeutralButton(context.getResources().getString(R.string.buttonDownload), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
				context.startActivity(browserIntent);
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Returns true at the first checkpoint that is evaluable and still has a punctuation id of 0;
	 * non-evaluable entries are skipped, and an empty list gives false. Each entry's checkpoint,
	 * and the punctuation of each evaluable one, must be non-null.
	 */
	public static boolean hasOpenedCheckpoints(List<Datacheckpoint> list)
	{
		boolean opened = false;
		for(int i=0;i<list.size();i++)
		{
			if(list.get(i).getCheckpoint().isEvaluable() && list.get(i).getPunctuation().getId() == 0)
			{
				opened = true;
				break;
			}
		}
		return opened;
	}
	
	/**
	 * Returns true at the first evaluable checkpoint whose annotations are non-null and non-empty;
	 * annotations on non-evaluable checkpoints are ignored, and an empty list gives false.
	 */
	public static boolean hasAnnotations(List<Datacheckpoint> list)
	{
		boolean annos = false;
		for(int i=0;i<list.size();i++)
		{
			if(list.get(i).getCheckpoint().isEvaluable() && list.get(i).getAnnotations() != null && list.get(i).getAnnotations().equals("") == false)
			{
				annos = true;
				break;
			}
		}
		return annos;
	}

	// Metodo de generacion de fichero de log, multiencabezados y desactivables.

	public static void Log(String msg)
	{
		Log(msg, android.util.Log.DEBUG, null);
	}

	public static void Log(String msg, String header)
	{
		Log(msg, android.util.Log.DEBUG, header);
	}

	public static void Log(String msg, int priority)
	{
		Log(msg, priority, null);
	}

	/**
	 * A null header becomes the priority's name, and an unknown priority leaves it null. The file
	 * line carries a timestamp but not the header; the finally block writes to the Android log
	 * whether or not the file write failed, so a failure logs its error and then the original
	 * message.
	 */
	public static void Log(String msg, int priority, String header)
	{
		try
		{
			if(header == null)
			{
				switch(priority)
				{
					case android.util.Log.VERBOSE:
						header = "VERBOSE";
						break;
					case android.util.Log.DEBUG:
						header = "DEBUG";
						break;
					case android.util.Log.INFO:
						header = "INFO";
						break;
					case android.util.Log.WARN:
						header = "WARNING";
						break;
					case android.util.Log.ERROR:
						header = "ERROR";
						break;
				}
			}

			if(CommonSettings.isLogToFile())
			{
				File storage = checkStorage(CommonSettings.getStorageFolder(), MainApplication.getContext());
				String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new java.util.Date());
				File logFile = new File(storage.getPath() + File.separator + CommonSettings.getLogFile());
				// Opens in append mode, so each call adds one line and keeps earlier entries;
				// checkStorage above runs on every call and creates the folder if needed.
				FileOutputStream f = new FileOutputStream(logFile, true);
				PrintWriter pw = new PrintWriter(f);
				pw.println(timeStamp + ": " + msg);
				pw.flush();
				pw.close();
				f.close();
			}
		}
		catch (Exception e)
		{
			if(CommonSettings.isLogToConsole())
				android.util.Log.e(header, e.getMessage());
		}
		finally
		{
			if(CommonSettings.isLogToConsole())
			{
				switch(priority)
				{
					case android.util.Log.VERBOSE:
						android.util.Log.v(header, msg);
						break;
					case android.util.Log.DEBUG:
						android.util.Log.d(header, msg);
						break;
					case android.util.Log.INFO:
						android.util.Log.i(header, msg);
						break;
					case android.util.Log.WARN:
						android.util.Log.w(header, msg);
						break;
					case android.util.Log.ERROR:
						android.util.Log.e(header, msg);
						break;
				}
			}
		}
	}

	public static String getStringFromInputStream(InputStream in) throws IOException
	{
		BufferedReader rd = new BufferedReader(new InputStreamReader(in));
		String line;
		StringBuilder sb = new StringBuilder();
		try {
			// readLine drops line terminators and nothing re-adds them, so input a, newline, b
			// yields ab; InputStreamReader decodes with the platform default charset, and closing
			// the reader also closes the stream.
			while ((line = rd.readLine()) != null) {
				sb.append(line);
			}
		} finally {
			rd.close();
		}
		return sb.toString();
	}
	
	// Metodo para borrar los datos de usuario
	public static void clearUser(Activity activity)
	{
		// Removes only the IDEmpleado and Password keys, leaving the Theme preference and any
		// others; commit writes synchronously.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove("IDEmpleado");
		editor.remove("Password");
		editor.commit();
	}
}
