package service;

/** Names of the Fwr program and of its download, copied by the default package's Launcher. */
public class Launcher {
	/**
	 * Public static and not final, so other code can change these at run time.
	 */
	public static String programName = "fwr";
	public static String jarName = "fwr.jar";
	public static String downloadPath = "http://updates.example/fwr/latest/";
}
