/*
 * Gson fills the private fields of GSonData by reflection from the ERP's JSON answer; with no
 * setters, the getters only expose what was parsed. Under Gson's default naming, each JSON key
 * must match a field name exactly. Any list the answer does not carry stays null rather than
 * empty, so a reader checks cmd, and error, before using a list.
 */
package com.jalmelin.inspecciones.util;

import com.jalmelin.inspecciones.dao.Checkpoint;
import com.jalmelin.inspecciones.dao.Inspection;
import com.jalmelin.inspecciones.dao.InspectorType;
import com.jalmelin.inspecciones.dao.Punctuation;
import com.jalmelin.inspecciones.dao.Subtype;
import com.jalmelin.inspecciones.dao.Templatecheckpoint;
import com.jalmelin.inspecciones.dao.Ubication;

import java.util.List;

/**
 * The ERP's answer as Gson reads it. cmd names the answer; the lists it carries depend on it.
 */
public class GSonData {
	
	private String cmd;
	/**
	 * Null when the answer carries no error key.
	 */
	private String error;
	/**
	 * Like every list field here, this is null, not empty, when the answer omits it.
	 */
	private List<Subtype> subtypes;
	private List<Punctuation> punctuations;
	private List<Checkpoint> checkpoints;
	private List<Templatecheckpoint> templatecheckpoints;
	private List<Ubication> ubications;
	private List<InspectorType> inspectorTypes;
	private List<Inspection> inspections;
	
	public String getCmd() {
		return cmd;
	}
	
	public String getError() {
		return error;
	}
	
	public List<Subtype> getSubtypes() {
		return subtypes;
	}
	
	public List<Punctuation> getPunctuations() {
		return punctuations;
	}
	
	public List<Checkpoint> getCheckpoints() {
		return checkpoints;
	}
	
	public List<Templatecheckpoint> getTemplatecheckpoints() {
		return templatecheckpoints;
	}
	
	public List<Ubication> getUbications() {
		return ubications;
	}
	
	public List<InspectorType> getInspectorTypes() {
		return inspectorTypes;
	}
	
	public List<Inspection> getInspections() {
		return inspections;
	}
}
