package com.jalmelin.inspecciones.dao;

/**
 * Inspector type offered in the inspection form.
 */
public class InspectorType {
	
	private int id;
	private String name;
	
	public InspectorType(int id, String name)
	{
		this.id = id;
		this.name = name;
	}
	
	public int getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Returns only the name, as spinners show it.
	 */
	@Override
	public String toString()
	{
		return name;
	}
}
