/*
 * Main menu screen that gates every action behind preconditions before opening other screens or
 * starting a RequestTask. On creation it applies the saved theme, then copies the master tables
 * from the local database into MainApplication's static fields, then sets up a full-screen layout.
 * If no employee ID is stored in the default preferences, it shows a login dialog. New inspections
 * need the "Synchronized" preference, while listing and syncing need an active network; syncing
 * also needs every stored inspection to be closed. A context menu on the settings button saves a
 * theme ID and recreates the activity so that the theme is applied.
 */
package com.jalmelin.inspecciones;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.jalmelin.inspecciones.dao.Inspection;
import com.jalmelin.inspecciones.util.CommonSettings;
import com.jalmelin.inspecciones.util.CommonUtils;
import com.jalmelin.inspecciones.util.DatabaseHelper;
import com.jalmelin.inspecciones.util.RequestTask;

import java.util.List;

/**
 * Clase para la pantalla principal de la aplicacion.
 */
public class MainMenuActivity extends Activity {

	/**
	 * The theme is applied before any view is built, and the window feature is requested before
	 * setContentView, because Android rejects requestWindowFeature once content has been set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set the activity style.
        CommonUtils.switchTheme(this);
		
		loadData ();
		
        // Before more, request for fullscreen
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
		//Setting the view
		setContentView(R.layout.activity_main_menu);
		
		// The dialog only stores credentials. Cancelling leaves nothing stored, so the dialog
		// appears again on the next onCreate.
		if (!isIDEmpleado()) 
			showLoginDialog ();
		
		//Button definision.
		Button buttonNewInspection = (Button) findViewById(R.id.buttonNew);
		Button buttonEditInspection = (Button) findViewById(R.id.buttonEdit);
		Button buttonListInspection = (Button) findViewById(R.id.buttonList);
		Button buttonSync = (Button) findViewById(R.id.buttonSync);
		Button buttonExit = (Button) findViewById(R.id.buttonExit);
		final ImageButton buttonSettings = (ImageButton) findViewById(R.id.buttonSettings);
		
		//Setting buttons actions.
		buttonNewInspection.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Defaults to false when the key has never been written, so new inspections stay
				// blocked until something records a synchronization.
				boolean isSynchronized = PreferenceManager.getDefaultSharedPreferences(MainMenuActivity.this).getBoolean("Synchronized", false);
				
				if (isSynchronized) {
					Intent intent = new Intent (MainMenuActivity.this, NewInspectionActivity.class);
					// Is a new inspection.
					intent.putExtra("isNewInspection", true);
					startActivity (intent);
				}
				else
					Toast.makeText (MainMenuActivity.this, R.string.warning_noSynchronize, Toast.LENGTH_LONG).show();
			}
		});
		
		buttonEditInspection.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Reads every stored inspection into the shared list and marks them editable
				// before the list screen starts. The database is closed straight after the read.
				DatabaseHelper dbh = new DatabaseHelper (MainMenuActivity.this);
				MainApplication.setDataList(dbh.getAllInspections());
				MainApplication.setEditable (true);
				dbh.closeDB();
				
				Intent intent = new Intent (MainMenuActivity.this, ListInspectionActivity.class);
				startActivity (intent);
			}
		});
		
		buttonListInspection.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Si la aplicacion no tiene conexion a internet no se
				// puede ejecutar la peticion.
				if (!isNetworkEnabled ()) {
					CommonUtils.showAlertDialog((getResources().getString(R.string.networkRequired)), (getResources().getString(R.string.buttonOk)), MainMenuActivity.this);
				}
				else {
					// The flag is cleared first, so the fetched list is treated as read-only. The
					// task receives the server URL and the list command as its two parameters.
					MainApplication.setEditable (false);
					new RequestTask (MainMenuActivity.this).execute(CommonSettings.getUrl (), CommonSettings.getListCmd ());
				}
			}
		});
		
		buttonSync.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Si la aplicacion no tiene conexion a internet no se
				// puede ejecutar la sincronizacion.
				if (!isNetworkEnabled ()) {
					CommonUtils.showAlertDialog((getResources().getString(R.string.networkRequired)), (getResources().getString(R.string.buttonOk)), MainMenuActivity.this);
				}
				else if (isAllInspectionsClosed()) {
					new RequestTask (MainMenuActivity.this).execute(CommonSettings.getUrl (), CommonSettings.getSyncCmd ());
				} else {
					CommonUtils.showAlertDialog((getResources().getString(R.string.syncErrorCloseInspection)), (getResources().getString(R.string.buttonOk)), MainMenuActivity.this);
				}
			}
		});
		
		buttonExit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish ();
			}
		});
		
		buttonSettings.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
		        // Register for context menu
		        registerForContextMenu(buttonSettings);
		        
		        openContextMenu(buttonSettings);
			}
		});
		
	}

	@Override
    protected void onPostCreate (Bundle savedInstanceState) {
        super.onPostCreate (savedInstanceState);
    }
	
	/**
	 * Devuelve true si el campo 'IDEmpleado' en preferencias esta informado.
	 */
	private boolean isIDEmpleado () {
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MainMenuActivity.this);
		String IDEmpleado = preferences.getString("IDEmpleado", "NotFound");
		
		// Any stored value other than the sentinel counts as logged in, including an empty string
		// saved from blank fields.
		return !IDEmpleado.equals("NotFound");
	}
	
	/**
	 * Establece el IDEmpleado y su contraseña en Preferencias.
	 * 
	 * @param IDEmpleado
	 * @param Password
	 */
	private void setUser (String IDEmpleado, String Password) {
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainMenuActivity.this);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putString("IDEmpleado", IDEmpleado);
	    editor.putString("Password", Password);
	    // commit writes synchronously, so the ID is in place before the dialog closes.
	    editor.commit();
	}
	
	private void showLoginDialog () {
		
		final Dialog dialog = new Dialog(MainMenuActivity.this);
		dialog.setContentView(R.layout.login_dialog);
		dialog.setTitle(getResources().getString(R.string.loginDialogTitle));
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		Button buttonAccept = (Button) dialog.findViewById(R.id.buttonDialogAccept);
		Button buttonCancel = (Button) dialog.findViewById(R.id.buttonDialogCancel);
		
		buttonAccept.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				EditText IDEmpleadoText = (EditText) dialog.findViewById(R.id.IDEmpleado);
				EditText PasswordText = (EditText) dialog.findViewById(R.id.Password);
				
				// Establecemos la constraseña del usuario almacenada en las preferencia y
				// el ID del empleado.
				setUser(IDEmpleadoText.getText().toString().toUpperCase(), PasswordText.getText().toString());
				
				//Cerramos el dialogo.
				dialog.dismiss();
			}
		});
		
		buttonCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dialog.dismiss();
			}
		});
		
		dialog.show();
		
	}
	
	/**Carga los datos maestro a memoria.
	 * 
	 */
	private void loadData () {

		// Each master list replaces the previous one in MainApplication every time this activity
		// is created, including after recreate.
		DatabaseHelper dbh = new DatabaseHelper (this);
		
		MainApplication.setSubtypeList(dbh.getAllSubtypes());
		MainApplication.setPunctuationList(dbh.getAllPunctuations());
		MainApplication.setUbicationList(dbh.getAllUbications());
		MainApplication.setInspectorTypeList(dbh.getAllInspectorTypes());
		// Stores this activity as the shared context.
		MainApplication.setContext(this);
		
		dbh.closeDB();
	}
	
	/**
	 * Compueba si tenemos red.
	 * 
	 * @return True si disponemos de red (Wi-Fi o Redes moviles), en otro caso false.
	 */
	private boolean isNetworkEnabled () {
		
		ConnectivityManager connManager = (ConnectivityManager) getSystemService (Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active; a connection that is still
		// being established also counts as available.
		return ((netInfo != null) && netInfo.isConnectedOrConnecting());
	}

	/**
	 * Comprueba si todas las inspecciones estan cerradas
	 */
	private boolean isAllInspectionsClosed () {
		
		// Starts as true, so an empty database counts as all closed and sync is allowed. The loop
		// stops at the first open inspection.
		boolean closed = true;
		// Obtenemos todas las inspecciones que hay en la BBDD.
		DatabaseHelper dbh = new DatabaseHelper (this);
		List<Inspection> list = dbh.getAllInspections();
		dbh.closeDB();
		
		//Comprobamos si todas las inspecciones estan cerradas.
		for (int i = 0; i < list.size(); i++) {
			if (! list.get(i).isClosed()) {
				closed = false;
				break;
			}
		}
		
		return closed;
	}

	@Override
    public void onCreateContextMenu (ContextMenu menu, View v,
		                                ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(getResources().getString(R.string.preferences));
		// Each item's ID is a theme constant from CommonSettings, so the selected ID can be stored
		// directly as the theme value.
		menu.add(Menu.NONE, CommonSettings.theme_holo, Menu.NONE, getResources().getString(R.string.preferences_theme_holo));
		menu.add(Menu.NONE, CommonSettings.theme_holo_light, Menu.NONE, getResources().getString(R.string.preferences_theme_holo_light));
    }
 
    @Override
    public boolean onContextItemSelected (MenuItem item) {
    	// Save the selected theme in the preferences.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();  
        // The item ID is saved as the theme under "Theme". recreate then runs onCreate again,
        // which calls CommonUtils.switchTheme before building any view.
        editor.putInt("Theme", item.getItemId());
        editor.commit();
    		
        // Recreate the activity to apply the new style.
        recreate ();

        return super.onContextItemSelected(item);
    }
}
