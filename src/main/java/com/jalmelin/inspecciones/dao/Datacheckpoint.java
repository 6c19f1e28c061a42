/*
 * Holds one checkpoint's result within one inspection: the chosen punctuation, free-text
 * annotations, the solution text with its date and responsible, and a list of photo entries. The
 * inspection, checkpoint, order and applicability are fixed by the constructor. The id,
 * punctuation, texts and photo list can be replaced later through setters. isEvaluable is answered
 * by the linked Checkpoint, not by this object.
 */
package com.jalmelin.inspecciones.dao;

import java.util.ArrayList;
import java.util.List;

/**
 * The value of one checkpoint in one inspection: its punctuation, annotations, solution and
 * photos. Starts with an empty photo list.
 */
public class Datacheckpoint {
	
	/**
	 * Stays 0 until setId is called, because the constructor never assigns it.
	 */
	private int id;
	private Inspection inspection;
	private Checkpoint checkpoint;
	private Punctuation punctuation;
	/**
	 * Position of this entry among its inspection's datacheckpoints; the tests use it as an array
	 * index from 0 upward.
	 */
	private int order;
	private boolean applicable;
	private String annotations;
	private String solution;
	/**
	 * Like solution and solutionResponsible, this is left null by the constructor and only filled
	 * through its setter.
	 */
	private String solutionDate;
	private String solutionResponsible;
	private List<DatacheckpointImage> files;
	
	public Datacheckpoint(Inspection inspection, Checkpoint checkpoint, Punctuation punctuation, int order, boolean applicable, String annotations)
	{
		this.inspection = inspection;
		this.checkpoint = checkpoint;
		this.punctuation = punctuation;
		this.order = order;
		this.applicable = applicable;
		this.annotations = annotations;
		// Starts as an empty list, so getFiles returns a non-null list unless setFiles(null) is
		// called.
		files = new ArrayList<DatacheckpointImage>();
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public Inspection getInspection() {
		return inspection;
	}
	
	public Checkpoint getCheckpoint() {
		return checkpoint;
	}
	
	public Punctuation getPunctuation() {
		return punctuation;
	}
	
	public void setPunctuation(Punctuation punctuation) {
		this.punctuation = punctuation;
	}
	
	public int getOrder() {
		return order;
	}
	
	public boolean isApplicable() {
		return applicable;
	}
	
	public String getAnnotations() {
		return annotations;
	}
	
	public void setAnnotations(String annotations) {
		this.annotations = annotations;
	}
	
	public String getSolution() {
		return solution;
	}
	
	public void setSolution(String solution) {
		this.solution = solution;
	}
	
	public String getSolutionDate() {
		return solutionDate;
	}
	
	public void setSolutionDate(String solutionDate) {
		this.solutionDate = solutionDate;
	}
	
	public String getSolutionResponsible() {
		return solutionResponsible;
	}
	
	public void setSolutionResponsible(String solutionResponsible) {
		this.solutionResponsible = solutionResponsible;
	}
	
	public List<DatacheckpointImage> getFiles() {
		return files;
	}
	
	public void setFiles(List<DatacheckpointImage> files) {
		// Replaces the list reference, so a list fetched earlier through getFiles no longer
		// reflects later additions.
		this.files = files;
	}
	
	/**
	 * Chapters are the non-evaluable checkpoints.
	 */
	public boolean isEvaluable() {
		// Throws NullPointerException if the checkpoint was constructed as null.
		return checkpoint.isEvaluable();
	}
}
