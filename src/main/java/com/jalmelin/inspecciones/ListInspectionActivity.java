/*
 * Lists the inspections held in MainApplication's data list. A tap opens one in
 * EditInspectionActivity; in editable mode it first reloads that inspection's checkpoints from the
 * database. A long press, which is only wired in editable mode, makes the inspection the shared
 * current one and opens an action dialog to edit, close, sign or delete it. The dialog's helpers
 * read that inspection back through MainApplication.getData, so it must be set before any button
 * runs. Closing is refused while open checkpoints remain, and deleting removes the list entry,
 * then the checkpoint rows, then the inspection row.
 */
package com.jalmelin.inspecciones;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmelin.inspecciones.dao.Datacheckpoint;
import com.jalmelin.inspecciones.dao.Inspection;
import com.jalmelin.inspecciones.util.CommonUtils;
import com.jalmelin.inspecciones.util.DatabaseHelper;

import java.util.List;

/**
 * Gestiona el listado de inspecciones
 */
public class ListInspectionActivity extends ListActivity {
	private ArrayAdapter<Inspection> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Cargamos theme
		CommonUtils.switchTheme(this);
		
		// Ocultamos titulo y mostramos a pantalla completa
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_list_inspection);
		
		// Cargamos lista de inspecciones
		adapter = new ArrayAdapter<Inspection>(this, android.R.layout.simple_list_item_1, MainApplication.getDataList());
	    setListAdapter(adapter);
	    
	    Button buttonBack = (Button) this.findViewById(R.id.buttonBack);
	    buttonBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		    	finish();
			}
	    });
	    
	    // Outside editable mode no long-press actions exist and the list can only be opened
	    // read-only.
	    if(MainApplication.isEditable()){
		    getListView().setOnItemLongClickListener(new OnItemLongClickListener() {
	
				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int position, long id) {
					Inspection inspection = (Inspection) getListAdapter().getItem(position);
					showActionDialog(parent, inspection);
					return true;
				}
		    	
		    });
	    }
	    
	    TextView emptyTextView = (TextView) findViewById(android.R.id.empty);
		// The empty view is shown instead of the list when the data list has no inspections.
		getListView().setEmptyView(emptyTextView);
	    
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
        Inspection inspection = (Inspection) getListAdapter().getItem(position);
        // In editable mode a closed inspection only produces a toast. An open one gets its
        // checkpoints reloaded from the database, so the edit screen sees the stored values. In
        // read-only mode the checkpoints already held by the list item are used.
        if(MainApplication.isEditable()){
			if(inspection.isClosed()){
				Toast.makeText(this, getResources().getString(R.string.closedInspectionMessage), Toast.LENGTH_SHORT).show();
			} else {
				DatabaseHelper dbh = new DatabaseHelper(ListInspectionActivity.this);
				inspection.setDatacheckpoints(dbh.getAllDatacheckpointsByInspection(inspection.getId()));
				dbh.closeDB();
			}
        }

        // Closed inspections are only opened read-only, in the server's list.
        if(!inspection.isClosed() || !MainApplication.isEditable()){
			// EditInspectionActivity works on this shared current inspection, not on an intent
			// extra.
			MainApplication.setData(inspection);

			Intent intent = new Intent(this, EditInspectionActivity.class);
			startActivity(intent);			
        }
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}
	
	/** Elimina inspeccion */
	private void deleteInspection(AdapterView<?> parent, Inspection inspection) {
		DatabaseHelper dbh = new DatabaseHelper(ListInspectionActivity.this);
		@SuppressWarnings("unchecked")
		ArrayAdapter<Inspection> managedAdapter = (ArrayAdapter<Inspection>) parent.getAdapter();
		managedAdapter.remove(inspection);

		// Eliminamos datacheckpoints de la inspeccion
		List<Datacheckpoint> datacheckpoints = dbh.getAllDatacheckpointsByInspection(inspection.getId());
		for(int i=0; i<datacheckpoints.size(); i++){
			dbh.deleteDatacheckpoint(datacheckpoints.get(i).getId());
		}
		
		// Eliminamos inspeccion
		dbh.deleteInspection(inspection.getId());
		dbh.closeDB();
	}

	/** Menu interno */
	private void showActionDialog(AdapterView<?> parent,
			Inspection inspection) {
		final Dialog dialog = new Dialog(ListInspectionActivity.this);
		dialog.setContentView(R.layout.action_dialog);
		dialog.setTitle(R.string.menu_title);
		
		// showButtons and closeInspection read the inspection from MainApplication, so it must be
		// stored here before either runs.
		MainApplication.setData(inspection);
		
		Button buttonEdit = (Button) dialog.findViewById(R.id.menu_edit);
		final Button buttonClose = (Button) dialog.findViewById(R.id.menu_close);
		final Button buttonInspectorSign = (Button) dialog.findViewById(R.id.menu_inspectorSign);
		final Button buttonTargetSign = (Button) dialog.findViewById(R.id.menu_targetSign);
		Button buttonDelete = (Button) dialog.findViewById(R.id.menu_delete);
		
		// A closed inspection offers only signing, and an open one offers only closing; edit and
		// delete are always shown.
		showButtons(buttonClose, buttonInspectorSign, buttonTargetSign);
		
		buttonEdit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ListInspectionActivity.this, NewInspectionActivity.class);
				intent.putExtra("isNewInspection", false);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		
		buttonClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeInspection();
				dialog.dismiss();
			}
		});
		
		buttonInspectorSign.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ListInspectionActivity.this, SignActivity.class);
				intent.putExtra("isInspectorSign", true);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		
		buttonTargetSign.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ListInspectionActivity.this, SignActivity.class);
				intent.putExtra("isInspectorSign", false);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		
		buttonDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The action dialog is dismissed at once while the confirmation stays open; the
				// inspection is deleted only if Accept is pressed.
				new AlertDialog.Builder(ListInspectionActivity.this)
				.setTitle(getResources().getString(R.string.warningDialogTitle))
				.setMessage(getResources().getString(R.string.warningDialogDeleteMessage))
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.buttonDialogAccept, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						deleteInspection(parent,inspection);
					}
				}).setNegativeButton(R.string.buttonDialogCancel, null).show();
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws rows after returning from the edit, sign or edit-checkpoint screens, since they
		// may have changed the shared inspections.
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Hides whichever of the close and sign buttons does not apply to the current inspection's
	 * closed state.
	 */
	private void showButtons(Button buttonClose, Button buttonInspectorSign, Button buttonTargetSign) {
		if(MainApplication.getData().isClosed()){
			buttonClose.setVisibility(View.GONE);
		} else {
			buttonInspectorSign.setVisibility(View.GONE);
			buttonTargetSign.setVisibility(View.GONE);
		}		
	}
	
	private void closeInspection() {
		Inspection inspection = MainApplication.getData();
		// While any checkpoint is still open, only a warning is shown, and its Accept button does
		// nothing, so the inspection stays open.
		if (CommonUtils.hasOpenedCheckpoints(inspection.getDatacheckpoints())) {
			new AlertDialog.Builder(ListInspectionActivity.this)
			.setTitle
			(getResources().getString(R.string.warningDialogTitle))
			.setMessage(getResources().getString(R.string.warningDialogCloseInspection))
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setPositiveButton(R.string.buttonDialogAccept, null).show();
		} else {
			// The flag is set in memory before it is persisted. The list row is the same object,
			// so it reflects the change at once.
			MainApplication.getData().setClosed(true);
			DatabaseHelper dbh = new DatabaseHelper(ListInspectionActivity.this);
			dbh.updateInspection(MainApplication.getData());
			dbh.closeDB();
		}
	}
	
}
