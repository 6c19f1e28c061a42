package com.jalmelin.inspecciones.dao;

/**
 * A photo of a datacheckpoint. imageFile holds the image as base64 text, set only for a sync.
 */
public class DatacheckpointImage {
	
	private int id;
	private int datacheckpoint;
	private String imagePath;
	private String imageFile;
	
	public DatacheckpointImage(int datacheckpoint, String imagePath)
	{
		this.datacheckpoint = datacheckpoint;
		this.imagePath = imagePath;
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public int getDatacheckpoint() {
		return datacheckpoint;
	}
	
	public String getImagePath() {
		return imagePath;
	}
	
	public void setImageFile(String imageFile) {
		this.imageFile = imageFile;
	}
}
