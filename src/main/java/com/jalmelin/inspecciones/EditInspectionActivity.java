/*
 * Shows the current inspection's checkpoints, taken from MainApplication, as an expandable list.
 * Each non-evaluable checkpoint heads a group, and the evaluable checkpoints that follow it are
 * that group's children. setData fills the two lists before the adapter is built. The OK button
 * and onPause both call saveCheckpoints, which writes the end date and each evaluable checkpoint
 * to the database; onPause does so only while the inspection is editable. In read-only mode the OK
 * button is hidden and only Back leaves the screen.
 */
package com.jalmelin.inspecciones;

import android.app.ExpandableListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.jalmelin.inspecciones.dao.Datacheckpoint;
import com.jalmelin.inspecciones.dao.Inspection;
import com.jalmelin.inspecciones.util.CommonUtils;
import com.jalmelin.inspecciones.util.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Edicion de los checkpoints de la inspeccion
 */
public class EditInspectionActivity extends ExpandableListActivity {
	
	private AdapterCheckpoint adapter;
    /**
     * The two lists are index-aligned: the child list at index i holds the evaluable checkpoints
     * under the header at index i in parentItems.
     */
    private final List<Datacheckpoint> parentItems = new ArrayList<>();
    private final List<Object> childItems = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Cargamos theme
		CommonUtils.switchTheme(this);
		
		// Ocultamos titulo y mostramos a pantalla completa
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_edit_inspection);

        ExpandableListView expandableList = getExpandableListView();
        expandableList.setDividerHeight(2);
        expandableList.setGroupIndicator(null);
        expandableList.setClickable(true);
        // This must run before the adapter is created, because the adapter receives these two
        // lists.
        setData();
        adapter = new AdapterCheckpoint(this, parentItems, childItems);
        adapter .setInflater((LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        expandableList.setAdapter(adapter);
        expandableList.setOnChildClickListener(this);

 		Button buttonOk = (Button) findViewById(R.id.buttonOk);
    	Button buttonBack = (Button) findViewById(R.id.buttonBack);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish() later triggers onPause, which saves again while the inspection is
				// editable.
				saveCheckpoints();
				finish();
			}
		});
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	
		// Inspeccion cerrada (solo lectura)
        if(!MainApplication.isEditable()) {
        	buttonOk.setVisibility(View.GONE);
        	buttonBack.setVisibility(View.VISIBLE);
        }
	}

	@Override
	protected void onPause() {
		// Saving on every pause keeps edits even when the user leaves without pressing OK; it is
		// skipped in read-only mode.
		if (MainApplication.isEditable()) {
			saveCheckpoints();
		}
		super.onPause();
	}
	
	/** Guarda los datos en la base datos */
	private void saveCheckpoints() {
		DatabaseHelper dbh = new DatabaseHelper(EditInspectionActivity.this);
		
		// Actualiza fecha de finalizacion
		Inspection inspection = MainApplication.getData();
		// The end date is overwritten with the current time on every save, not just the first one.
		String endDate = CommonUtils.getDateTime();
		inspection.setEndDate(endDate);
		dbh.updateInspection(inspection);
		
		// Guarda valores de los checkpoints
		int top = MainApplication.getData().getDatacheckpoints().size();
		for (int i = 0; i < top; i++) {
			// Non-evaluable checkpoints only act as group headers, so they are never written back.
			if (MainApplication.getData().getDatacheckpoints().get(i).isEvaluable()) {
				Datacheckpoint datacheckpoint = MainApplication.getData().getDatacheckpoints().get(i);
				dbh.updateDatacheckpoint(datacheckpoint);
			}
		}
		dbh.closeDB();
	}
	
    /**
     * Each header closes the previous child list and opens a new one, and the last element closes
     * the final list. For example, headers H1 and H2 with evaluable E1, E2 and E3 in the order H1,
     * E1, E2, H2, E3 give parents [H1, H2] and children [[E1, E2], [E3]]. The code relies on the
     * first checkpoint being a header, since child is created only there. An empty list adds
     * nothing.
     */
    private void setData() {
    	// Add parent and child items
    	List<Datacheckpoint> datacheckpoints = MainApplication.getData().getDatacheckpoints();
        List<Datacheckpoint> child = null;
 
        for (int i = 0; i < datacheckpoints.size(); i++) {

            Datacheckpoint datacheckpoint = datacheckpoints.get(i);

            if (!datacheckpoint.isEvaluable()) {
                if (child != null){
                    childItems.add(child);
                }
                parentItems.add(datacheckpoint);
                child = new ArrayList<>();
            }
            else {
            	assert child != null;
                child.add(datacheckpoint);
            }
            if (i == datacheckpoints.size() - 1){
                childItems.add(child);
            }


         }
     }
	
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the groups so that checkpoint values changed in the shared data while this
		// screen was paused show up.
		adapter.notifyDataSetChanged();
	}	
	
	
}
