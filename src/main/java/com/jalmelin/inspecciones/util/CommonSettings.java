/*
 * Collects the app's fixed settings as private constants behind static getters: theme codes,
 * logging switches, the service URL and download link, server command strings, auth values and
 * storage folder names.
 */
package com.jalmelin.inspecciones.util;

/**
 * Fixed settings. Every value is final, so changing behaviour means editing a constant and
 * rebuilding; only the web service URL can be pointed elsewhere, with the system property
 * inspecciones.url.
 */
public final class CommonSettings {

	/**
	 * Values stored under the Theme preference; CommonUtils.switchTheme maps 0 to Theme_Holo and 1
	 * to Theme_Holo_Light and ignores any other value.
	 */
	public static final int theme_holo = 0;
	public static final int theme_holo_light = 1;

	/**
	 * With both enabled, CommonUtils.Log appends to logFile inside storageFolder and also writes
	 * to the Android log.
	 */
	private static final boolean logToFile = true;
	/**
	 * Also governs whether a failed log-file write is reported, since CommonUtils.Log sends that
	 * error to the Android log only when this is true.
	 */
	private static final boolean logToConsole = true;
	private static final String logFile = "LogInspecciones.txt";
	
    /**
     * Default returned by getUrl when the inspecciones.url system property is not set.
     */
    private static final String url = "https://erp.example/webservices/inspecciones/service.php";

    private static final String appLink = "https://files.example/s/DOWNLOAD_ID/download";

    private static final String syncCmd = "sync";
	private static final String listCmd = "getList";
	private static final String unauthorizedCmd = "Unauthorized";
	private static final String errorCmd = "Error";
	private static final String majorVersionMismatchCmd = "MajorVersionMismatch";
	private static final String minorVersionMismatchCmd = "MinorVersionMismatch";

	private static final String authUser = "AUTH_USER";
	private static final String authPass = "AUTH_PASSWORD";

	/**
	 * Folder name under external storage; CommonUtils.Log passes it to checkStorage and appends
	 * logFile inside it.
	 */
	private static final String storageFolder = "Inspecciones";
	private static final boolean multipleImages = true;

	private static final String cameraFolder = "camera";
	private static final boolean synchronizeImages = false;
    private static final String imageDisplayed = "imageDisplayed";

    private static final String signFolder = "sign";

	/**
	 * System.getProperty returns the second argument when the property is unset, so with no
	 * override this is the url constant.
	 */
	public static String getUrl() {
		return System.getProperty("inspecciones.url", url);
	}

	public static String getAppLink() {
		return appLink;
	}

	public static String getSyncCmd() {
		return syncCmd;
	}

	public static String getListCmd() {
		return listCmd;
	}

	public static String getUnauthorizedCmd() {
		return unauthorizedCmd;
	}

	public static String getStorageFolder() {
		return storageFolder;
	}
	
	public static boolean isMultipleImages() {
		return multipleImages;
	}
	
	public static String getErrorCmd() {
		return errorCmd;
	}

	public static boolean isSynchronizeImages() {
		return synchronizeImages;
	}
	
	public static String getCameraFolder() {
		return cameraFolder;
	}
	
	public static String getSignFolder() {
		return signFolder;
	}

	public static String getAuthUser() {
		return authUser;
	}

	public static String getAuthPass() {
		return authPass;
	}

	public static String getMajorVersionMismatchCmd() {
		return majorVersionMismatchCmd;
	}
	
	public static String getMinorVersionMismatchCmd() {
		return minorVersionMismatchCmd;
	}
    
	public static String getImageDisplayed() {
		return imageDisplayed;
	}

	/**
	 * Read by CommonUtils.Log on every call to choose file and console output.
	 */
	public static String getLogFile() { return logFile; }
	public static boolean isLogToFile() { return logToFile; }
	public static boolean isLogToConsole() { return logToConsole; }
}
