/*
 * Holds one checkpoint definition: an integer id, a name, an evaluable flag and an integer
 * punctuation type, all given to the constructor and changeable through setters.
 */
package com.jalmelin.inspecciones.dao;

public class Checkpoint {
	
	private int id;
	private String name;
	private boolean evaluable;
	private int punctuationType;
	
	public Checkpoint(int id, String name, boolean evaluable, int punctuationType)
	{
		this.id = id;
		this.name = name;
		this.evaluable = evaluable;
		this.punctuationType = punctuationType;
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
	
	public boolean getEvaluable() {
		return evaluable;
	}
	
	public void setEvaluable(boolean evaluable) {
		this.evaluable = evaluable;
	}
	
	/**
	 * Returns the same field as getEvaluable; CommonUtils reads this one to skip non-evaluable
	 * checkpoints when looking for open or annotated ones.
	 */
	public boolean isEvaluable() {
		return evaluable;
	}
	
	public int getPunctuationType() {
		return punctuationType;
	}
	
	public void setPunctuationType(int punctuationType) {
		this.punctuationType = punctuationType;
	}
}
