package com.jalmelin.inspecciones.dao;

/**
 * Employee ID and password, sent as JSON with each request to the ERP.
 */
public class User {
	
	private String idEmpleado;
	private String password;
	
	public User(String idEmpleado, String password)
	{
		this.idEmpleado = idEmpleado;
		this.password = password;
	}
}
