/*
 * Drives an expandable list of inspection chapters and their checkpoints, reading and writing the
 * shared checkpoint data held by MainApplication. Each group row shows a chapter name. The row is
 * checked unless CommonUtils.hasOpenedCheckpoints reports true for its checkpoints, and it turns
 * red when CommonUtils.hasAnnotations does. Each evaluable child row gets a punctuation spinner, a
 * camera button that starts CameraActivity, and a long-press annotations dialog, all addressing
 * the global checkpoint list through one index built from the chapter's order and the child
 * position. Picking a changed punctuation that requires a solution opens the dialog in rollback
 * mode, whose Cancel restores what the adapter's old* fields saved. setInflater must be called
 * before any row is built.
 */
package com.jalmelin.inspecciones;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalmelin.inspecciones.dao.Datacheckpoint;
import com.jalmelin.inspecciones.dao.Punctuation;
import com.jalmelin.inspecciones.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for an expandable list where each group is a chapter and each child is one of its
 * checkpoints. Element i of childItems must be the List<Datacheckpoint> for group i.
 */
class AdapterCheckpoint extends BaseExpandableListAdapter {

	/**
	 * One chapter entry per group; its getOrder() is the base from which child rows compute their
	 * index into the global checkpoint list.
	 */
	private final List<Datacheckpoint> parentItems;
	/**
	 * Element i is cast to List<Datacheckpoint> for group i, so any other element type fails with
	 * ClassCastException when that group is drawn.
	 */
	private final List<Object> childItems;
	/**
	 * Null until setInflater is called; building a row without a recycled view throws
	 * NullPointerException before then.
	 */
	private LayoutInflater inflater;
	/**
	 * Must be an Activity, because the camera button casts it to start CameraActivity for a
	 * result.
	 */
	private final Context context;
	/**
	 * The Activity receiving results must check for this same value, 100, to recognise returns
	 * from CameraActivity.
	 */
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	
	/*
	 * Variables used for the rollbacks when pressing the 'Cancel' button
	 */
	private Punctuation oldPunctuation;
	/**
	 * Shared by every row, so these fields only describe the most recent spinner selection; this
	 * one is the spinner position read in that callback, which Cancel re-selects.
	 */
	private int oldPosition;
	/**
	 * The spinner view from the last selection callback, on which Cancel calls setSelection.
	 */
	private AdapterView oldAdapter;

	/**
	 * Keeps references to the given lists rather than copies, so changes to them appear after
	 * notifyDataSetChanged.
	 */
	public AdapterCheckpoint(Context context,
			List<Datacheckpoint> parents, List<Object> children) {
		this.context = context;
		this.parentItems = parents;
		this.childItems = children;
	}

	public void setInflater(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// Declare variables
		final List<Datacheckpoint> child = (List<Datacheckpoint>) childItems.get(groupPosition);
		TextView text = null;

		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.rowcheckpoint, null);
		}
				
		// The shown number is the checkpoint's order minus the group position, e.g. order 7 in
		// group 2 displays "5- name".
		text = (TextView) convertView.findViewById(R.id.text);
		
		// Make the translation of the chapter number and the checkpoint number
		text.setText((child.get(childPosition).getOrder()-groupPosition) + "- " +
				child.get(childPosition).getCheckpoint().getName());
		
		// Only shows the punctuation spinner in the evaluable checkpoints
		if (child.get(childPosition).isEvaluable()) {

			final List<Punctuation> list = new ArrayList<Punctuation>();
			
			// Global index of this checkpoint: chapter order plus child position plus one, e.g. a
			// chapter at order 10 with child 2 uses index 13, so the first child maps to the entry
			// right after the chapter's own index.
			final int position = parentItems.get(groupPosition).getOrder()+childPosition+1;
			
			final Spinner spinner = (Spinner) convertView.findViewById(R.id.spinner);
			
			if (MainApplication.isEditable()) {
								
				// Offers only punctuations whose type is 0 or equals this checkpoint's punctuation
				// type.
				for (int i = 0; i < MainApplication.getPunctuationList().size(); i++) {
					if (MainApplication.getPunctuationList().get(i).getPunctuationType() == 0 ||
						MainApplication.getPunctuationList().get(i).getPunctuationType() ==
						child.get(childPosition).getCheckpoint().getPunctuationType()) {
						list.add(MainApplication.getPunctuationList().get(i));
					}
				}
				
				ArrayAdapter<Punctuation> dataAdapter = new ArrayAdapter<Punctuation>(context,
						android.R.layout.simple_spinner_item, list);
				dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// A new adapter is set on every bind because a recycled row may belong to a
				// checkpoint with a different punctuation type.
				spinner.setAdapter(dataAdapter);
				
				// Loads the selected value
				for (int i = 0; i < dataAdapter.getCount(); i++) {
					// Matches by id rather than by object identity; the stored punctuation must be
					// non-null or this throws NullPointerException.
					if (dataAdapter.getItem(i).getId() ==
							MainApplication.getData().getDatacheckpoints().get(position).
							getPunctuation().getId()) {
						spinner.setSelection(dataAdapter.getPosition(dataAdapter.getItem(i)));
						break;
					}
				}
				
				// The listener also fires for selections made by code after setAdapter or
				// setSelection, which is why the id check below decides whether the dialog
				// appears.
				spinner.setOnItemSelectedListener(
					new AdapterView.OnItemSelectedListener() {
	
						@Override
						public void onItemSelected(AdapterView<?> parentView,
								View selectedItemView, int index, long id) {
						
							// If 'loaded' is true then the dialog for the checkpoint annotations will be shown
							boolean loaded = false;
							
							// The dialog may open only when the selected punctuation differs from
							// the stored one, so re-binding a row with an unchanged value saves
							// the same value without prompting.
							if (MainApplication.getData().getDatacheckpoints().get(position).getPunctuation().getId() !=
									((Punctuation) spinner.getSelectedItem()).getId()) {
								
								loaded = true;
							}
							
							// Save values for the cancel rollback when pressing 'Cancel' button
							oldPunctuation = MainApplication.getData().getDatacheckpoints().get(position).
									getPunctuation();
							oldPosition = spinner.getSelectedItemPosition();
							oldAdapter = parentView;
							
							// Save new punctuation
							MainApplication.getData().getDatacheckpoints().get(position).
							setPunctuation((Punctuation) spinner.getSelectedItem());
							
							// If the new punctuation requires a solution the dialog will be loaded
							if (MainApplication.isEditable() && loaded &&
									((Punctuation) spinner.getSelectedItem()).isRequireSolution()) {							
								
								// true enables rollback: cancelling this dialog undoes the
								// punctuation change just made.
								showDialog(position, true);
							}
						}
	
						@Override
						public void onNothingSelected(AdapterView<?> parentView) {
						}
					});
			} else {
				
				// Read-only mode shows only the stored punctuation in a disabled spinner, so it
				// cannot be changed.
				list.add(MainApplication.getData().getDatacheckpoints().get(position).getPunctuation());
				
				ArrayAdapter<Punctuation> dataAdapter = new ArrayAdapter<Punctuation>(context,
						android.R.layout.simple_spinner_item, list);
				dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner.setAdapter(dataAdapter);
				spinner.setEnabled(false);	
			}
			
			// Set the camera button
			ImageButton buttonCamera = (ImageButton) convertView.findViewById(R.id.buttonCamera);
			
			// In editable forms, if there are photos of this checkpoint, this button image will be green.
			// If not, no color filter is applied.
			if (MainApplication.isEditable() &&
					MainApplication.getData().getDatacheckpoints().get(position).getFiles().size() > 0) {
				
				// Green tint marks a checkpoint that already has files; the else branch clears it
				// because a recycled row may still carry the tint.
				buttonCamera.setColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);
			} else {
				buttonCamera.setColorFilter(null);
			}
							
			buttonCamera.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(context, CameraActivity.class);
					// The activity receives the global checkpoint index, not the child position,
					// under this extra key.
					intent.putExtra("Datacheckpoint_position", position);
					((Activity) context).startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
				}
				
			});
			
			// Set Camera button not visible in not-editable forms
			if (!MainApplication.isEditable()) {
				buttonCamera.setVisibility(View.GONE);
			}
			
			// Set onLongPress function on asset for accessing the annotations dialog
			text.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
								
					// Opened without rollback, so Cancel here only closes the dialog and leaves
					// the punctuation alone.
					showDialog(position, false);
					
					return true;
				}
			});
			
			// If this checkpoint has annotations, its text view will turn orange
			if (MainApplication.getData().getDatacheckpoints().get(position).getAnnotations() != null &&
					!MainApplication.getData().getDatacheckpoints().get(position).getAnnotations().equals("")) {
				
				// Orange when annotations are non-null and non-empty; otherwise the default color
				// is restored because the recycled view may still be orange.
				text.setTextColor(Color.argb(255, 235, 70, 0));
			} else {
				
				// A throwaway TextView is created only to read the theme's default text color.
				TextView textView = new TextView(context);
				text.setTextColor(textView.getCurrentTextColor());
			}
		} 

		return convertView;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		// The rowchapter layout's root must be a CheckedTextView, since it is cast directly below.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.rowchapter, null);
		}

		((CheckedTextView) convertView).setText(parentItems.get(groupPosition).getCheckpoint().getName());
		
		// If there are non-evaluated checkpoints, the chapter checkbox of this chapter will not be marked.
		((CheckedTextView) convertView).setChecked(!CommonUtils.hasOpenedCheckpoints((List<Datacheckpoint>) this.childItems.get(groupPosition)));
	
		// If this chapter has annotations, its background will turn red; otherwise it is cleared,
		// since the row may have been red before
		if (CommonUtils.hasAnnotations((List<Datacheckpoint>) this.childItems.get(groupPosition))) {
			// Red at alpha 0x8C (140 of 255, about 55% opaque).
			convertView.setBackgroundColor(0x8CFF0000);
			
		} else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		
		return convertView;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return ((List<Datacheckpoint>) childItems.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions; hasStableIds returns true, which holds only while groups and
		// children are not reordered.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return ((List<Datacheckpoint>) childItems.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return parentItems.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return parentItems.size();
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * isCancelRollback is true only when a spinner change opened the dialog; long presses pass
	 * false.
	 */
	private void showDialog(final int position, final boolean isCancelRollback) {

		// Shows a dialog where introducing the annotations of this checkpoint
		
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.checkpoint_dialog);
		dialog.setTitle(context.getResources().getString(R.string.checkpointDialogTitle));
		// With back and outside taps disabled, the dialog closes only through its buttons, so the
		// rollback logic on Cancel cannot be skipped.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		// Set dialog texts
		
		final EditText annotationsText = (EditText) dialog.findViewById(R.id.anotationsText);
		final EditText solutionText = (EditText) dialog.findViewById(R.id.textSolution);
		final EditText solutionDateText = (EditText) dialog.findViewById(R.id.textSolutionDate);
		final EditText solutionResponsibleText = (EditText) dialog.findViewById(R.id.textSolutionResponsible);
		
		annotationsText.setText(MainApplication.getData().getDatacheckpoints().get(position).getAnnotations());
		
		final Button buttonAccept = (Button) dialog.findViewById(R.id.buttonDialogAccept);
		Button buttonCancel = (Button) dialog.findViewById(R.id.buttonDialogCancel);
				
		// Stored solution values are pre-filled only when the current punctuation requires a
		// solution.
		if (MainApplication.getData().getDatacheckpoints().get(position).getPunctuation().isRequireSolution()) {
			solutionText.setText(MainApplication.getData().getDatacheckpoints().
					get(position).getSolution());
			solutionDateText.setText(MainApplication.getData().getDatacheckpoints().
					get(position).getSolutionDate());
			solutionResponsibleText.setText(MainApplication.getData().getDatacheckpoints().
					get(position).getSolutionResponsible());
		}
		
		// Handle buttons click
		buttonAccept.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				String annotations = ((EditText) dialog.findViewById(R.id.anotationsText)).getText().toString();
				
				// When no solution is required these stay empty and are saved as such, overwriting
				// any earlier solution values.
				String textSolution = "";
				String textSolutionDate = "";
				String textSolutionResponsible = "";
				
				// If the annotations and/or the solution are not filled, the dialog will not close
				if (MainApplication.getData().getDatacheckpoints().get(position).getPunctuation().isRequireSolution()) {
					textSolution = ((EditText) dialog.findViewById(R.id.textSolution)).getText().toString();
					textSolutionDate = ((EditText) dialog.findViewById(R.id.textSolutionDate)).getText().toString();
					textSolutionResponsible = ((EditText) dialog.findViewById(R.id.textSolutionResponsible)).getText().toString();
					
					// All four fields must be non-empty; a string of spaces counts as filled.
					if (annotations.equals("") || textSolution.equals("") ||
							textSolutionDate.equals("") || textSolutionResponsible.equals("")) {
						CommonUtils.showAlertDialog(context.getResources().getString(R.string.warningNoAnnotations), 
								context.getResources().getString(R.string.buttonOk),
								context);	
						// Returning before dismiss keeps the dialog open so the user can complete
						// the fields.
						return;
					}
				}				
					
				MainApplication.getData().getDatacheckpoints().get(position).setAnnotations(annotations);
				MainApplication.getData().getDatacheckpoints().get(position).setSolution(textSolution);
				MainApplication.getData().getDatacheckpoints().get(position).setSolutionDate(textSolutionDate);
				MainApplication.getData().getDatacheckpoints().get(position).setSolutionResponsible(textSolutionResponsible);
				dialog.dismiss();
			}
		});
		buttonCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				// If the dialog's window was shown when the punctuation changed, the previous punctuation will be set again
				if (isCancelRollback && MainApplication.getData().getDatacheckpoints().get(position).getPunctuation().isRequireSolution()) {
					// Restores the saved punctuation and spinner selection, then
					// notifyDataSetChanged redraws rows and chapter headers so colors and check
					// marks match the restored data.
					MainApplication.getData().getDatacheckpoints().get(position).setPunctuation(oldPunctuation);
					oldAdapter.setSelection(oldPosition);
					
					AdapterCheckpoint.this.notifyDataSetChanged();
				}
				
				dialog.dismiss();
			}
		});

		// Only shows the solution fields if the punctuation requires a solution
		if (MainApplication.getData().getDatacheckpoints().get(position).getPunctuation().isRequireSolution()) {
			
			// These solution labels and fields are made visible only here, for punctuations that
			// require a solution.
			TextView label_solution = (TextView) dialog.findViewById(R.id.label_solution);
			TextView textSolution = (TextView) dialog.findViewById(R.id.textSolution);
			
			TextView label_solutionDate = (TextView) dialog.findViewById(R.id.label_solutionDate);
			TextView textSolutionDate = (TextView) dialog.findViewById(R.id.textSolutionDate);
			
			TextView label_solutionResponsible = (TextView) dialog.findViewById(R.id.label_solutionResponsible);
			TextView textSolutionResponsible = (TextView) dialog.findViewById(R.id.textSolutionResponsible);
			
			label_solution.setVisibility(View.VISIBLE);
			textSolution.setVisibility(View.VISIBLE);
			
			label_solutionDate.setVisibility(View.VISIBLE);
			textSolutionDate.setVisibility(View.VISIBLE);
			
			label_solutionResponsible.setVisibility(View.VISIBLE);
			textSolutionResponsible.setVisibility(View.VISIBLE);
		}
				
		// If not editable the fields become read-only and the accept button is hidden
		if (!MainApplication.isEditable()) {
			// Clearing focusability and the key listener makes the fields read-only while keeping
			// their text visible; empty hints avoid prompting for input.
			annotationsText.setFocusable(false);
			annotationsText.setKeyListener(null);
			annotationsText.setHint("");
			
			solutionText.setFocusable(false);
			solutionText.setKeyListener(null);
			solutionText.setHint("");
			
			solutionDateText.setFocusable(false);
			solutionDateText.setKeyListener(null);
			solutionDateText.setHint("");
			
			solutionResponsibleText.setFocusable(false);
			solutionResponsibleText.setKeyListener(null);
			solutionResponsibleText.setHint("");
			
			// With Accept hidden, Cancel is the only way out, and in read-only mode the data is
			// never written.
			buttonAccept.setVisibility(View.GONE);
		}
		
		dialog.show();
	}
}
