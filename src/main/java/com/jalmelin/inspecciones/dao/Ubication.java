package com.jalmelin.inspecciones.dao;

/**
 * Place of an inspection. Its reference replaces the inspection's own reference, except for the
 * id -1 entry, which stands for no ubication.
 */
public class Ubication {
	
	private int id;
	private String name;
	private String reference;
	
	public Ubication(int id, String name, String reference)
	{
		this.id = id;
		this.name = name;
		this.reference = reference;
	}
	
	public int getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public String getReference() {
		return reference;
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
