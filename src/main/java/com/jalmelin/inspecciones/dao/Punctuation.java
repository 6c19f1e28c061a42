/*
 * Holds one scoring option: an integer id, a name, an integer punctuation type and whether
 * choosing it requires a solution; CommonUtils treats a checkpoint whose punctuation id is 0 as
 * not yet scored.
 */
package com.jalmelin.inspecciones.dao;

public class Punctuation {
	
	private int id;
	private String name;
	private int punctuationType;
	private boolean requireSolution;
	
	public Punctuation(int id, String name, int punctuationType, boolean requireSolution)
	{
		this.id = id;
		this.name = name;
		this.punctuationType = punctuationType;
		this.requireSolution = requireSolution;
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
	
	public int getPunctuationType() {
		return punctuationType;
	}
	
	public void setPunctuationType(int punctuationType) {
		this.punctuationType = punctuationType;
	}
	
	public boolean isRequireSolution() {
		return requireSolution;
	}

	public void setRequireSolution(boolean requireSolution) {
		this.requireSolution = requireSolution;
	}

	/**
	 * Returns only the name, so a Punctuation converted to text shows just its name.
	 */
	@Override
	public String toString()
	{
		return name;
	}
}
