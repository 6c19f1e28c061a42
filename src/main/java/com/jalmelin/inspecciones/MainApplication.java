/*
 * Holds process-wide static state that the activities share: the inspection being worked on, the
 * list of inspections, the master lists of punctuations, subtypes, ubications and inspector types,
 * an editable flag, and a context. Each value is held in a static field and read or replaced
 * through a static getter and setter pair, with no copying or checks, so whatever a caller stores
 * is exactly what later callers get back. The values stay null until some caller sets them, and
 * the master lists are filled by the main menu when it is created.
 */
package com.jalmelin.inspecciones;

import android.app.Application;
import android.content.Context;

import com.jalmelin.inspecciones.dao.Inspection;
import com.jalmelin.inspecciones.dao.InspectorType;
import com.jalmelin.inspecciones.dao.Punctuation;
import com.jalmelin.inspecciones.dao.Subtype;
import com.jalmelin.inspecciones.dao.Ubication;

import java.util.List;

/**
 * Clase singleton que contiene todas las variables estaticas de la
 * aplicacion.
 */
public class MainApplication extends Application {
	
	/**
	 * Singleton slot, filled either by getInstance or directly through setmInstance.
	 */
	private static MainApplication mInstance = null;
	private static Context context;
	
	/**
	 * Creates an instance with a plain constructor the first time it is called while the slot is
	 * empty; otherwise it returns the stored one.
	 */
	public static MainApplication getInstance() {
		if (mInstance == null) {
			mInstance = new MainApplication ();
		}
		return mInstance;
	}
	
	/**
	 * Unlike getInstance, this returns null when nothing has been stored yet.
	 */
	public static MainApplication getmInstance() {
		return mInstance;
	}

	public static void setmInstance(MainApplication mInstance) {
		MainApplication.mInstance = mInstance;
	}
	
	/**
	 * Inspection Object
	 */
	private static Inspection data = null;
	/**
	 * List of inspections
	 */
	private static List<Inspection> dataList = null;
	/**
	 * List of punctuation values
	 */
	private static List<Punctuation> punctuationList = null;
	/**
	 * List of subtypes inspections
	 */
	private static List<Subtype> subtypeList = null;
	/**
	 * List of ubications
	 */
	private static List<Ubication> ubicationList = null;
	/**
	 * List of types inspectors
	 */
	private static List<InspectorType> inspectorTypeList = null;
	
	/**
	 * Whether the listed inspections can be edited.
	 */
	private static boolean editable = false;
	
	public static Inspection getData() {
		return data;
	}

	public static void setData(Inspection data) {
		MainApplication.data = data;
	}

	public static List<Inspection> getDataList() {
		return dataList;
	}

	public static void setDataList(List<Inspection> dataList) {
		MainApplication.dataList = dataList;
	}

	public static List<Punctuation> getPunctuationList() {
		return punctuationList;
	}

	public static void setPunctuationList(List<Punctuation> list) {
		MainApplication.punctuationList = list;
	}

	public static List<Subtype> getSubtypeList() {
		return subtypeList;
	}

	public static void setSubtypeList(List<Subtype> list) {
		MainApplication.subtypeList = list;
	}

	/**
	 * Set true when the main menu opens locally stored inspections for editing, and false before
	 * it requests the list from the server.
	 */
	public static boolean isEditable() {
		return editable;
	}

	public static void setEditable(boolean editable) {
		MainApplication.editable = editable;
	}

	public static List<Ubication> getUbicationList() {
		return ubicationList;
	}

	public static void setUbicationList(List<Ubication> list) {
		MainApplication.ubicationList = list;
	}

	public static List<InspectorType> getInspectorTypeList() {
		return inspectorTypeList;
	}

	public static void setInspectorTypeList(List<InspectorType> list) {
		MainApplication.inspectorTypeList = list;
	}

	/**
	 * Holds the main menu activity that most recently ran loadData.
	 */
	public static Context getContext() {
		return context;
	}

	public static void setContext(Context context) {
		MainApplication.context = context;
	}

}
