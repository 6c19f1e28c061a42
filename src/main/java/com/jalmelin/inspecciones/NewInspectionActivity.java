/*
 * Shows a form that either creates a new inspection or edits the one held in MainApplication,
 * chosen by the boolean "isNewInspection" intent extra. onCreate fills the spinners from
 * MainApplication's lists and wires their listeners. For an edit it loads the stored values before
 * applying field visibility and the reference/ubication mode. The subtype spinner decides which
 * optional fields are shown, and the label spinner switches between a free-text reference and the
 * ubication spinner. On OK, a new inspection is written to the database with one datacheckpoint
 * per template checkpoint and then opened in EditInspectionActivity; an edit copies the form back
 * into the shared inspection and updates its row.
 */
package com.jalmelin.inspecciones;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmelin.inspecciones.dao.Checkpoint;
import com.jalmelin.inspecciones.dao.Datacheckpoint;
import com.jalmelin.inspecciones.dao.Inspection;
import com.jalmelin.inspecciones.dao.InspectorType;
import com.jalmelin.inspecciones.dao.Punctuation;
import com.jalmelin.inspecciones.dao.Subtype;
import com.jalmelin.inspecciones.dao.Templatecheckpoint;
import com.jalmelin.inspecciones.dao.Ubication;
import com.jalmelin.inspecciones.util.CommonUtils;
import com.jalmelin.inspecciones.util.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class NewInspectionActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
		CommonUtils.switchTheme(this); 
		// requestWindowFeature has to run before setContentView, which is why the window setup
		// comes ahead of inflating the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_new_inspection);
		
		// getExtras() is dereferenced directly, so callers must always put an extra in the intent.
		// If the key itself is missing, getBoolean returns false and the screen takes the edit
		// path.
		final boolean isNewInspection = getIntent().getExtras().getBoolean("isNewInspection");
		
		Spinner spinnerSubtype = (Spinner) findViewById(R.id.spinnerSubtype);
		ArrayAdapter<Subtype> dataAdapterSubtype = new ArrayAdapter<Subtype>(this, android.R.layout.simple_spinner_item, MainApplication.getSubtypeList());
		dataAdapterSubtype.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerSubtype.setAdapter(dataAdapterSubtype);
		
		spinnerSubtype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Keeps the optional fields in step with the chosen subtype. Spinners also report
				// their initial selection after layout, so this runs once without any user action.
				updateFormVisibility(isNewInspection);
			}
			
			@Override public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		Spinner spinnerLabel = (Spinner) findViewById(R.id.spinnerLabel);
		// The label order matters: position 0 is reference and position 1 is ubication, which is
		// what switchReferenceUbication and setReferenceUbication switch on.
		ArrayAdapter<String> dataAdapterLabel = new ArrayAdapter<String>(this, R.layout.spinner_layout, new String[] { getString(R.string.label_reference), getString(R.string.label_ubication) });
		dataAdapterLabel.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerLabel.setAdapter(dataAdapterLabel);
		
		spinnerLabel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Only one of the two inputs carries a value. Choosing reference resets the
				// ubication spinner to position 0, and choosing ubication clears the reference
				// text.
				switchReferenceUbication(position);
			}
			
			@Override public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		Spinner spinnerUbication = (Spinner) findViewById(R.id.spinnerUbication);
		ArrayAdapter<Ubication> dataAdapterUbication = new ArrayAdapter<Ubication>(this, android.R.layout.simple_spinner_item, MainApplication.getUbicationList());
		dataAdapterUbication.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerUbication.setAdapter(dataAdapterUbication);
		
		Spinner spinnerInspectorType = (Spinner) findViewById(R.id.spinnerInspectorType);
		ArrayAdapter<InspectorType> dataAdapterInspectorType = new ArrayAdapter<InspectorType>(this, android.R.layout.simple_spinner_item, MainApplication.getInspectorTypeList());
		dataAdapterInspectorType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerInspectorType.setAdapter(dataAdapterInspectorType);
		
		Button buttonOk = (Button) findViewById(R.id.buttonOk);
		Button buttonBack = (Button) findViewById(R.id.buttonBack);
		
		buttonOk.setOnClickListener(new Button.OnClickListener() {
			public void onClick (View v) {
				if (isNewInspection)
				{
					Spinner spinnerSubtype = (Spinner) findViewById(R.id.spinnerSubtype);
					// A subtype whose id is -1 acts as the "none chosen" entry, and a new
					// inspection is refused until another one is picked. Edits skip this check
					// because the subtype spinner is disabled for them.
					if (((Subtype) spinnerSubtype.getSelectedItem()).getId() != -1)
						newInspection();
					else
						Toast.makeText(NewInspectionActivity.this, R.string.warning_noSubtype, Toast.LENGTH_LONG).show();
				}
				else
				{
					// The edit path saves the form as it stands, with no subtype check, and then
					// closes the screen.
					updateInspection();
					finish();
				}
			}
		});
		buttonBack.setOnClickListener(new Button.OnClickListener() {
			public void onClick (View v) {
				finish();
			}
		});
		
		// Order matters here. loadInspectionData must set the spinner selections first, so that
		// updateFormVisibility reads the stored subtype and setReferenceUbication reads the stored
		// ubication. A new inspection keeps every spinner at position 0.
		if (!isNewInspection)
			loadInspectionData();
		
		updateFormVisibility(isNewInspection);
		
		setReferenceUbication();
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}
	
	private void updateInspection()
	{
		EditText textDescription = (EditText) findViewById(R.id.textDescription);
		EditText textReference = (EditText) findViewById(R.id.textReference);
		Spinner spinnerUbication = (Spinner) findViewById(R.id.spinnerUbication);
		EditText textMail = (EditText) findViewById(R.id.textMail);
		Spinner spinnerInspectorType = (Spinner) findViewById(R.id.spinnerInspectorType);
		EditText textRepresentatives = (EditText) findViewById(R.id.textRepresentatives);
		EditText textSubcontractor = (EditText) findViewById(R.id.textSubcontractor);
		EditText textWorks = (EditText) findViewById(R.id.textWorks);
		EditText textWorkersCount = (EditText) findViewById(R.id.textWorkersCount);
		EditText textTimeOfInspection = (EditText) findViewById(R.id.textTimeOfInspection);
		
		// The shared inspection object is changed in place, so other screens holding
		// MainApplication.getData() see the edits even before the database write.
		Inspection inspection = MainApplication.getData();
		inspection.setObservations(textDescription.getText().toString());
		inspection.setReference(textReference.getText().toString());
		inspection.setUbication((Ubication) spinnerUbication.getSelectedItem());
		inspection.setMail(textMail.getText().toString());
		inspection.setInspectorType((InspectorType) spinnerInspectorType.getSelectedItem());
		inspection.setRepresentatives(textRepresentatives.getText().toString());
		inspection.setSubcontractor(textSubcontractor.getText().toString());
		inspection.setWorks(textWorks.getText().toString());
		// Only an exactly empty field becomes 0. Any other text goes straight to Integer.parseInt,
		// so for example "12" gives 12, while non-digit text throws NumberFormatException.
		String workersCount  = textWorkersCount.getText().toString().equals("") ? "0" : textWorkersCount.getText().toString();
		String timeOfInspection = textTimeOfInspection.getText().toString().equals("") ? "0" : textTimeOfInspection.getText().toString();
		inspection.setWorkersCount(Integer.parseInt(workersCount));
		inspection.setTimeOfInspection(Integer.parseInt(timeOfInspection));
		
		// Each save opens its own helper and closes it right after the single update.
		DatabaseHelper dbh = new DatabaseHelper(this);
		dbh.updateInspection(inspection);
		dbh.closeDB();
		
		MainApplication.setData(inspection);
	}
	
	private void newInspection()
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		
		Spinner spinnerSubtype = (Spinner) findViewById(R.id.spinnerSubtype);
		EditText textDescription = (EditText) findViewById(R.id.textDescription);
		EditText textReference = (EditText) findViewById(R.id.textReference);
		Spinner spinnerUbication = (Spinner) findViewById(R.id.spinnerUbication);
		EditText textMail = (EditText) findViewById(R.id.textMail);
		Spinner spinnerInspectorType = (Spinner) findViewById(R.id.spinnerInspectorType);
		EditText textRepresentatives = (EditText) findViewById(R.id.textRepresentatives);
		EditText textSubcontractor = (EditText) findViewById(R.id.textSubcontractor);
		EditText textWorks = (EditText) findViewById(R.id.textWorks);
		EditText textWorkersCount = (EditText) findViewById(R.id.textWorkersCount);
		EditText textTimeOfInspection = (EditText) findViewById(R.id.textTimeOfInspection);
		
		Subtype subtype = (Subtype) spinnerSubtype.getSelectedItem();
		String title = textDescription.getText().toString();
		// The inspector key is read from default preferences under "IDEmpleado", and falls back to
		// the literal "NotFound" when that key was never stored.
		String fkInspector = settings.getString("IDEmpleado", "NotFound");
		String fecha = CommonUtils.getDateTime();
		String reference = textReference.getText().toString();
		Ubication ubication = (Ubication) spinnerUbication.getSelectedItem();
		String mail = textMail.getText().toString();
		InspectorType inspectorType = (InspectorType) spinnerInspectorType.getSelectedItem();
		String representatives = textRepresentatives.getText().toString();
		String subcontractor = textSubcontractor.getText().toString();
		String works = textWorks.getText().toString();
		String workersCount  = textWorkersCount.getText().toString().equals("") ? "0" : textWorkersCount.getText().toString();
		String timeOfInspection = textTimeOfInspection.getText().toString().equals("") ? "0" : textTimeOfInspection.getText().toString();
		int intWorkersCount = Integer.parseInt(workersCount);
		int intTimeOfInspection = Integer.parseInt(timeOfInspection);
					
		// createInspection inserts the inspection and all its datacheckpoints before returning, so
		// the object handed to MainApplication already carries database ids.
		Inspection inspection = createInspection(subtype, title, fkInspector, fecha, reference, ubication, inspectorType, representatives, mail, subcontractor, works, intWorkersCount, intTimeOfInspection );
		MainApplication.setData(inspection);
		MainApplication.setEditable(true);
		
		Intent intent = new Intent(this, EditInspectionActivity.class);
		// With CLEAR_TOP, an EditInspectionActivity already in the task is brought forward and the
		// activities above it are removed. finish() then drops this form, so Back does not return
		// to it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
	private Inspection createInspection(Subtype subtype, String title, String fkInspector, String fecha, String reference, Ubication ubication, InspectorType inspectorType, String representatives, String mail, String subcontractor, String works, int workersCount, int timeOfInspection)
	{
		DatabaseHelper dbh = new DatabaseHelper(this);
		
		// Only the six constructor fields are part of the object when it is inserted. The row id
		// returned as a long is cast to int and set on the object, because every Datacheckpoint
		// below is built with this inspection.
		Inspection inspection = new Inspection(subtype, title, fkInspector, fecha, reference, ubication);
		int id = (int) dbh.createInspection(inspection);
		inspection.setId(id);
		inspection.setInspectorType(inspectorType);
		inspection.setRepresentatives(representatives);
		inspection.setMail(mail);
		inspection.setSubcontractor(subcontractor);
		inspection.setWorks(works);
		inspection.setWorkersCount(workersCount);
		inspection.setTimeOfInspection(timeOfInspection);
		// Each template row for the subtype yields exactly one datacheckpoint, copying its
		// checkpoint, order and applicable flag. An empty template list leaves the inspection with
		// an empty checkpoint list.
		List<Templatecheckpoint> templatecheckpoints = dbh.getAllTemplatecheckpointsBySubtype(subtype.getId());
		List<Datacheckpoint> datacheckpoints = new ArrayList<Datacheckpoint>();

		for(int i=0; i < templatecheckpoints.size(); i++)
		{
			Templatecheckpoint templatecheckpoint = templatecheckpoints.get(i);
			Checkpoint checkpoint = templatecheckpoint.getCheckpoint();
			int order = templatecheckpoint.getOrder();
			boolean applicable = templatecheckpoint.isApplicable();
			// Every new datacheckpoint starts with the punctuation stored under id 0, fetched
			// again on each pass through the loop.
			Punctuation punctuation = dbh.getPunctuation(0L);
			Datacheckpoint datacheckpoint = new Datacheckpoint(inspection, checkpoint, punctuation, order, applicable, "");
			// The insert id is set back on the datacheckpoint so that later updates can address
			// its row.
			int datacheckpointId = (int) dbh.createDatacheckpoint(datacheckpoint);
			datacheckpoint.setId(datacheckpointId);
			datacheckpoints.add(datacheckpoint);
		}
		
		// A single helper serves the inspection insert and all the checkpoint inserts, and is
		// closed only after the loop.
		dbh.closeDB();
		
		inspection.setDatacheckpoints(datacheckpoints);

		return inspection;
	}
	
	private void updateFormVisibility(boolean isNewInspection)
	{
		Spinner spinnerSubtype = (Spinner) findViewById(R.id.spinnerSubtype);
		Subtype subtype = (Subtype)spinnerSubtype.getSelectedItem();
		
		// An existing inspection's subtype is locked, since its datacheckpoints were generated
		// from that subtype's templates when it was created.
		if(!isNewInspection)
			spinnerSubtype.setEnabled(false);
		
		TextView label_description = (TextView) findViewById(R.id.label_description);
		EditText textDescription = (EditText) findViewById(R.id.textDescription);
		TextView label_inspectorType = (TextView) findViewById(R.id.label_inspectorType);
		Spinner spinnerInspectorType = (Spinner) findViewById(R.id.spinnerInspectorType);
		TextView label_representatives = (TextView) findViewById(R.id.label_representatives);
		EditText textRepresentatives = (EditText) findViewById(R.id.textRepresentatives);
		TextView label_mail = (TextView) findViewById(R.id.label_mail);
		EditText textMail = (EditText) findViewById(R.id.textMail);
		TextView label_subcontractor = (TextView) findViewById(R.id.label_subcontractor);
		EditText textSubcontractor = (EditText) findViewById(R.id.textSubcontractor);
		TextView label_works = (TextView) findViewById(R.id.label_works);
		EditText textWorks = (EditText) findViewById(R.id.textWorks);
		TextView label_workersCount = (TextView) findViewById(R.id.label_workersCount);
		EditText textWorkersCount = (EditText) findViewById(R.id.textWorkersCount);
		TextView label_timeOfInspection = (TextView) findViewById(R.id.label_timeOfInspection);
		EditText textTimeOfInspection = (EditText) findViewById(R.id.textTimeOfInspection);
		
		// Each label/input pair follows one subtype flag. GONE removes the view from the layout,
		// but the view keeps its text, and the save methods still read hidden fields.
		label_description.setVisibility(subtype.isHasObservations() ? View.VISIBLE : View.GONE);
		textDescription.setVisibility(subtype.isHasObservations() ? View.VISIBLE : View.GONE);
		label_inspectorType.setVisibility(subtype.isHasInspectorType() ? View.VISIBLE : View.GONE);
		spinnerInspectorType.setVisibility(subtype.isHasInspectorType() ? View.VISIBLE : View.GONE);
		label_representatives.setVisibility(subtype.isHasRepresentatives() ? View.VISIBLE : View.GONE);
		textRepresentatives.setVisibility(subtype.isHasRepresentatives() ? View.VISIBLE : View.GONE);
		label_mail.setVisibility(subtype.isHasMail() ? View.VISIBLE : View.GONE);
		textMail.setVisibility(subtype.isHasMail() ? View.VISIBLE : View.GONE);
		label_subcontractor.setVisibility(subtype.isHasSubcontractor() ? View.VISIBLE : View.GONE);
		textSubcontractor.setVisibility(subtype.isHasSubcontractor() ? View.VISIBLE : View.GONE);
		label_works.setVisibility(subtype.isHasWorks() ? View.VISIBLE : View.GONE);
		textWorks.setVisibility(subtype.isHasWorks() ? View.VISIBLE : View.GONE);
		label_workersCount.setVisibility(subtype.isHasWorkersCount() ? View.VISIBLE : View.GONE);
		textWorkersCount.setVisibility(subtype.isHasWorkersCount() ? View.VISIBLE : View.GONE);
		label_timeOfInspection.setVisibility(subtype.isHasTimeOfInspection() ? View.VISIBLE : View.GONE);
		textTimeOfInspection.setVisibility(subtype.isHasTimeOfInspection() ? View.VISIBLE : View.GONE);
	}
	
	private void loadInspectionData()
	{
		Inspection inspection = MainApplication.getData();
		Spinner spinnerSubtype = (Spinner) findViewById(R.id.spinnerSubtype);
		EditText textDescription  = (EditText) findViewById(R.id.textDescription);
		EditText textReference = (EditText) findViewById(R.id.textReference);
		Spinner spinnerUbication = (Spinner) findViewById(R.id.spinnerUbication);
		Spinner spinnerInspectorType = (Spinner) findViewById(R.id.spinnerInspectorType);
		EditText textRepresentatives = (EditText) findViewById(R.id.textRepresentatives);
		EditText textMail = (EditText) findViewById(R.id.textMail);
		EditText textSubcontractor = (EditText) findViewById(R.id.textSubcontractor);
		EditText textWorks = (EditText) findViewById(R.id.textWorks);
		EditText textWorkersCount = (EditText) findViewById(R.id.textWorkersCount);
		EditText textTimeOfInspection = (EditText) findViewById(R.id.textTimeOfInspection);
		
		int i;
		// Entries are matched by id rather than by object, because the inspection's subtype need
		// not be the same instance as the list entry. With no match the selection stays where it
		// was; with duplicate ids the last match wins.
		for(i=0; i < MainApplication.getSubtypeList().size(); i++)
		{
			if(MainApplication.getSubtypeList().get(i).getId() == inspection.getSubtype().getId())
				spinnerSubtype.setSelection(i);
		}
		textDescription.setText(inspection.getObservations());
		textReference.setText(inspection.getReference());
		textMail.setText(inspection.getMail());
		for(i=0; i < MainApplication.getUbicationList().size(); i++)
		{
			// The same id search runs for ubication and inspector type, so neither getter may
			// return null here.
			if(MainApplication.getUbicationList().get(i).getId() == inspection.getUbication().getId())
				spinnerUbication.setSelection(i);
		}
		for(i=0; i < MainApplication.getInspectorTypeList().size(); i++)
		{
			if(MainApplication.getInspectorTypeList().get(i).getId() == inspection.getInspectorType().getId())
				spinnerInspectorType.setSelection(i);
		}
		textRepresentatives.setText(inspection.getRepresentatives());
		textSubcontractor.setText(inspection.getSubcontractor());
		textWorks.setText(inspection.getWorks());
		// The ints are shown as text, so a stored 0 appears as "0" rather than an empty field.
		textWorkersCount.setText(""+inspection.getWorkersCount());
		textTimeOfInspection.setText(""+inspection.getTimeOfInspection());
	}
	
	private void setReferenceUbication()
	{
		Spinner spinnerLabel = (Spinner) findViewById(R.id.spinnerLabel);
		Spinner spinnerUbication = (Spinner) findViewById(R.id.spinnerUbication);
		TextView textReference = (TextView) findViewById(R.id.textReference);

		// Position 0 of the ubication list is read as "no ubication", which puts the form in
		// reference mode. Setting the label spinner then triggers its listener, which runs
		// switchReferenceUbication for the same position.
		if(spinnerUbication.getSelectedItemPosition() != 0)
		{
			spinnerLabel.setSelection(1);
			textReference.setVisibility(View.GONE);
			spinnerUbication.setVisibility(View.VISIBLE);
		}
		else
		{
			spinnerLabel.setSelection(0);
			spinnerUbication.setVisibility(View.GONE);
			textReference.setVisibility(View.VISIBLE);
		}
	}
	
	private void switchReferenceUbication(int position)
	{
		Spinner spinnerUbication = (Spinner) findViewById(R.id.spinnerUbication);
		TextView textReference = (TextView) findViewById(R.id.textReference);
		
		switch(position)
		{
		case 0:
			// Going back to reference resets ubication to position 0, and that first entry is what
			// gets saved. setReferenceUbication also reads position 0 as reference mode on the
			// next load.
			spinnerUbication.setSelection(0);
			spinnerUbication.setVisibility(View.GONE);
			textReference.setVisibility(View.VISIBLE);
			break;
		case 1:
			// Switching to ubication discards the typed reference, so the two values are never
			// kept together.
			textReference.setText("");
			textReference.setVisibility(View.GONE);
			spinnerUbication.setVisibility(View.VISIBLE);
			break;
		}
	}
}
