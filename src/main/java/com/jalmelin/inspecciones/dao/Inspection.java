/*
 * Holds one inspection in memory and formats it for the inspection list and for naming its folder.
 * The constructor sets the core fields and an empty checkpoint list; all other fields keep Java
 * defaults (null, 0, false) until their setters run. toString and toFolderName both take the shown
 * reference from getReferenceAbsolute, and both expect startDate in the dd-MM-yyyy HH:mm:ss shape
 * that CommonUtils.getDateTime produces.
 */
package com.jalmelin.inspecciones.dao;

import android.content.Context;

import com.jalmelin.inspecciones.MainApplication;
import com.jalmelin.inspecciones.R;

import java.util.ArrayList;
import java.util.List;

public class Inspection {
	
	private int id;
	private Subtype subtype;
	private String observations;
	private String inspector;
	private String startDate;
	private String endDate;
	private String reference;
	private Ubication ubication;
	
	/**
	 * Starts as a new empty list, so getDatacheckpoints returns null only after setDatacheckpoints
	 * is given null; the getter hands out the live list, so callers' changes show up here.
	 */
	private List<Datacheckpoint> datacheckpoints;
	
	private InspectorType inspectorType;
	private String representatives;
	private String inspectorSignPath;
	private String targetSignPath;
	
	private String inspectorSignFile;
	private String targetSignFile;
	private boolean closed;
	
	private String mail;
	private String subcontractor;
	private String works;
	private int workersCount;
	private int timeOfInspection;
	/**
	 * Kept as text; toString prints it followed by a percent sign, or NA when it is null.
	 */
	private String conformity;
	
	public Inspection(Subtype subtype, String observations, String inspector, String startDate, String reference, Ubication ubication)
	{
		this.subtype = subtype;
		this.observations = observations;
		this.inspector = inspector;
		this.startDate = startDate;
		this.reference = reference;
		this.ubication = ubication;
		datacheckpoints = new ArrayList<Datacheckpoint>();
	}
	
	public List<Datacheckpoint> getDatacheckpoints() {
		return datacheckpoints;
	}

	public void setDatacheckpoints(List<Datacheckpoint> datacheckpoints) {
		this.datacheckpoints = datacheckpoints;
	}

	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public Subtype getSubtype() {
		return subtype;
	}

	public void setSubtype(Subtype subtype) {
		this.subtype = subtype;
	}

	public String getObservations() {
		return observations;
	}

	public void setObservations(String observations) {
		this.observations = observations;
	}

	public String getInspector() {
		return inspector;
	}

	public void setInspector(String inspector) {
		this.inspector = inspector;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public Ubication getUbication() {
		return ubication;
	}
	
	public void setUbication(Ubication ubication) {
		this.ubication = ubication;
	}

	public InspectorType getInspectorType() {
		return inspectorType;
	}

	public void setInspectorType(InspectorType inspectorType) {
		this.inspectorType = inspectorType;
	}

	public String getRepresentatives() {
		return representatives;
	}

	public void setRepresentatives(String representatives) {
		this.representatives = representatives;
	}

	public String getInspectorSignPath() {
		return inspectorSignPath;
	}

	public void setInspectorSignPath(String inspectorSignPath) {
		this.inspectorSignPath = inspectorSignPath;
	}

	public String getTargetSignPath() {
		return targetSignPath;
	}

	public void setTargetSignPath(String targetSignPath) {
		this.targetSignPath = targetSignPath;
	}

	public String getInspectorSignFile() {
		return inspectorSignFile;
	}

	public void setInspectorSignFile(String inspectorSignFile) {
		this.inspectorSignFile = inspectorSignFile;
	}

	public String getTargetSignFile() {
		return targetSignFile;
	}

	public void setTargetSignFile(String targetSignFile) {
		this.targetSignFile = targetSignFile;
	}

	public boolean isClosed() {
		return closed;
	}

	public void setClosed(boolean closed) {
		this.closed = closed;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getSubcontractor() {
		return subcontractor;
	}

	public void setSubcontractor(String subcontractor) {
		this.subcontractor = subcontractor;
	}

	public String getWorks() {
		return works;
	}

	public void setWorks(String works) {
		this.works = works;
	}

	public int getWorkersCount() {
		return workersCount;
	}

	public void setWorkersCount(int workersCount) {
		this.workersCount = workersCount;
	}

	public int getTimeOfInspection() {
		return timeOfInspection;
	}

	public void setTimeOfInspection(int timeOfInspection) {
		this.timeOfInspection = timeOfInspection;
	}
	
	public String getConformity() {
		return conformity;
	}

	public void setConformity(String conformity) {
		this.conformity = conformity;
	}

	/**
	 * Builds the multi-line list entry: reference and subtype name, then the start date, then
	 * either signature status or inspector name and conformity, depending on
	 * MainApplication.isEditable. getSubtype and getStartDate must be non-null, or this throws.
	 */
	@Override
	public String toString() {

		Context context = MainApplication.getContext();
		String reference = getReferenceAbsolute();
		
		// Formateo de posición y orden de datos de cada item de la lista de selección de inspecciones

		String ret = reference + ".- " + getSubtype().getName();
		
		// Swaps dashes for slashes, so a start date of dd-MM-yyyy HH:mm:ss shows as dd/MM/yyyy
		// HH:mm:ss; the time part has no dashes and is untouched.
		ret += "\n" + context.getResources().getString(R.string.DAO_date) + ": " + getStartDate().replace('-', '/');
		
		if(MainApplication.isEditable())
		{
			ret += "\n" + context.getResources().getString(R.string.DAO_inspector) + ": ";
			// A signature counts as present only when its path is non-null and non-empty; null and
			// empty both show the not-signed text.
			if(getInspectorSignPath() != null && getInspectorSignPath().equals("") == false)
			{
				ret += context.getResources().getString(R.string.DAO_signed);
			}
			else
			{
				ret += context.getResources().getString(R.string.DAO_noSigned);
			}
			ret += "\n" + context.getResources().getString(R.string.DAO_responsible) + ": ";
			if(getTargetSignPath() != null && getTargetSignPath().equals("") == false)
			{
				ret += context.getResources().getString(R.string.DAO_signed);
			}
			else
			{
				ret += context.getResources().getString(R.string.DAO_noSigned);
			}
		}
		else
		{
			ret += "\n" + context.getResources().getString(R.string.DAO_inspector) + ": " + getInspector();
			// A null conformity prints NA; an empty string is not caught here and prints just the
			// percent sign.
			if(getConformity() != null)
			{
				ret += "\n" + context.getResources().getString(R.string.DAO_conformity) + ": " + getConformity() + "%";
			}
			else
			{
				ret += "\n" + context.getResources().getString(R.string.DAO_conformity) + ": NA";
			}
		}
		
		return ret;
	}
	
	/**
	 * Picks the reference to show: the ubication's own reference when a ubication is set with an
	 * id other than -1, else this inspection's reference when non-empty, else an empty string. For
	 * example, with a ubication whose id is -1 and a reference of A1, the result is A1.
	 */
	private String getReferenceAbsolute()
	{
		String reference = "";
		
		if(getUbication() != null && getUbication().getId() != -1)
		{
			reference = getUbication().getReference();
		}
		else if(getReference() != null && getReference().equals("") == false)
		{
			reference = getReference();
		}
		
		return reference;
	}
	
	/**
	 * Builds a folder name that sorts by start date: dd-MM-yyyy HH:mm:ss becomes yyyyMMdd_HHmmss_
	 * followed by the reference from getReferenceAbsolute. A start date lacking the space, or with
	 * fewer than three date or time parts, throws ArrayIndexOutOfBoundsException.
	 */
	public String toFolderName()
	{
		String reference = getReferenceAbsolute();
		
		String[] startDate = getStartDate().split(" ");
		String[] date = startDate[0].split("-");
		String[] time = startDate[1].split(":");
		return date[2]+date[1]+date[0] + "_" + time[0]+time[1]+time[2] + "_" + reference;
	}
}
