package sv.service;

/** Names of the ElVis program and of its download, read by sv.graph.UpgradeManager. */
public class Launcher {
	/**
	 * These are not final, so other code may change them before UpgradeManager reads them.
	 */
	public static String programName = "elvis";
	public static String jarName = "elvis.jar";
	public static String downloadPath = "http://updates.example/elvis/latest/";
}
