/*
 * Holds one inspection subtype: an id, a name and eight boolean flags whose names match optional
 * fields of Inspection (observations, inspector type, representatives, mail, subcontractor, works,
 * workers count, time of inspection). Each value is set through the constructor and read through
 * an isHas getter.
 */
package com.jalmelin.inspecciones.dao;

public class Subtype {
	
	private int id;
	private String name;
	private boolean hasObservations;
	private boolean hasInspectorType;
	private boolean hasRepresentatives;
	private boolean hasMail;
	private boolean hasSubcontractor;
	private boolean hasWorks;
	private boolean hasWorkersCount;
	private boolean hasTimeOfInspection;
	
	/**
	 * All ten arguments are positional and the last eight are booleans in the same order as the
	 * fields, so swapping two flags at a call site still compiles but sets the wrong ones; keep
	 * call sites and this order in step.
	 */
	public Subtype(int id, String name, boolean hasObservations, boolean hasInspectorType, boolean hasRepresentatives, boolean hasMail, boolean hasSubcontractor, boolean hasWorks, boolean hasWorkersCount, boolean hasTimeOfInspection)
	{
		this.id = id;
		this.name = name;
		this.hasObservations = hasObservations;
		this.hasInspectorType = hasInspectorType;
		this.hasRepresentatives = hasRepresentatives;
		this.hasMail = hasMail;
		this.hasSubcontractor = hasSubcontractor;
		this.hasWorks = hasWorks;
		this.hasWorkersCount = hasWorkersCount;
		this.hasTimeOfInspection = hasTimeOfInspection;
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public boolean isHasObservations() {
		return hasObservations;
	}
	
	public void setHasObservations(boolean hasObservations) {
		this.hasObservations = hasObservations;
	}
	
	public boolean isHasInspectorType() {
		return hasInspectorType;
	}
	
	public void setHasInspectorType(boolean hasInspectorType) {
		this.hasInspectorType = hasInspectorType;
	}
	
	public boolean isHasRepresentatives() {
		return hasRepresentatives;
	}

	public void setHasRepresentatives(boolean hasRepresentatives) {
		this.hasRepresentatives = hasRepresentatives;
	}

	public boolean isHasMail() {
		return hasMail;
	}

	public void setHasMail(boolean hasMail) {
		this.hasMail = hasMail;
	}

	public boolean isHasSubcontractor() {
		return hasSubcontractor;
	}

	public void setHasSubcontractor(boolean hasSubcontractor) {
		this.hasSubcontractor = hasSubcontractor;
	}

	public boolean isHasWorks() {
		return hasWorks;
	}

	public void setHasWorks(boolean hasWorks) {
		this.hasWorks = hasWorks;
	}

	public boolean isHasWorkersCount() {
		return hasWorkersCount;
	}

	public void setHasWorkersCount(boolean hasWorkersCount) {
		this.hasWorkersCount = hasWorkersCount;
	}

	public boolean isHasTimeOfInspection() {
		return hasTimeOfInspection;
	}

	public void setHasTimeOfInspection(boolean hasTimeOfInspection) {
		this.hasTimeOfInspection = hasTimeOfInspection;
	}

	/**
	 * Returns only the name, so a Subtype converted to text shows just its name;
	 * Inspection.toString calls getName directly rather than this.
	 */
	@Override
	public String toString()
	{
		return name;
	}
}
