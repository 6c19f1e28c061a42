package com.jalmelin.inspecciones.dao;

/**
 * A checkpoint of a subtype's template, at its order. New inspections copy order and
 * applicability into their datacheckpoints.
 */
public class Templatecheckpoint {
	
	private int id;
	private Subtype subtype;
	private Checkpoint checkpoint;
	private int order;
	private boolean applicable;
	
	public Templatecheckpoint(int id, Subtype subtype, Checkpoint checkpoint, int order, boolean applicable)
	{
		this.id = id;
		this.subtype = subtype;
		this.checkpoint = checkpoint;
		this.order = order;
		this.applicable = applicable;
	}
	
	public int getId() {
		return id;
	}
	
	public Subtype getSubtype() {
		return subtype;
	}
	
	public Checkpoint getCheckpoint() {
		return checkpoint;
	}
	
	public int getOrder() {
		return order;
	}
	
	public boolean isApplicable() {
		return applicable;
	}
}
