/**
 * Re-exports the service launcher's program name, jar name and download path.
 */
public class Launcher{
	public static String programName = service.Launcher.programName;
	public static String jarName = service.Launcher.jarName;
	public static String downloadPath = service.Launcher.downloadPath;
}
