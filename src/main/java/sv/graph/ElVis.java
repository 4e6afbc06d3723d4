package sv.graph;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JDesktopPane;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;

import sv.cppgservlet.CredentialFrame;
import sv.graph.browser.BrowserHook;
import sv.graph.browser.Downloader;
import sv.graph.browser.URLBrowser;
import sv.graph.event.NetCDFEvent;
import sv.graph.event.NetCDFEventListener;
import sv.service.FFSubmitPanel;
import sv.service.GlobalStatusPanel;
import sv.service.TranspWorker;
import sv.whiteboard.WhiteBoardFrame;

import ucar.nc2.NetcdfFile;

/**
 * The graph viewer: a desktop of graph frames with the EMenuBar, started as an application
 * through main() or as an applet. Graph windows reach it from files, URLs, the program consoles
 * and, through the GraphWindowServer, from other programs (DataSource) and collaborators.
 */
public class ElVis extends JApplet implements ActionListener, NetCDFEventListener, BrowserHook {

	private static final long serialVersionUID = 2807236421517203658L;

	/** The one viewer; set by init(). */
	public static ElVis Elvis = null;
	public static boolean application = false;
	public static Preferences preferences = null;
	/** true when a stored settings file was read */
	public static boolean preferencesLoaded = false;
	/** The one frame manager: JFrameManager keeps its frames and desktop in statics. */
	public static JFrameManager frameManager;
	public static String lastSave;
	public static File printDirectory = null;
	/**
	 * About strips the markers from this string, which shows "3.9.2010".
	 */
	public static String version = "VERSION: 3.9.2010.END";
	static final String dateS = "3/9/2010";
	public static String hostName = "localhost";
	/** the port the GraphWindowServer is bound to, 7654 or the next free one */
	public static int myServerPort = DataSource.DEFAULT_PORT;
	/** the frame of the NSTX Web Tools form, parent of its messages */
	public static JInternalFrame NSTXframe = null;
	public static JFrame mainFrame;
	public static GraphEditor graphEditor;
	public static WhiteBoardFrame whiteboardFrame;
	public static GlobalStatusPanel sp = null;

	// Servers; each is overridden by the system property of the same name.
	static String elvisServlet = "http://grid.lab.example:8084/elvis/servlets/servlet/CaldaTix";
	static String credentialServlet = "http://grid.lab.example:8084/elvis/servlets/servlet/CaldaTix";
	static String credentialServer = "cert.grid.example";
	static String fwrServlet = "http://grid.lab.example:8084/elvis/servlets/servlet/CaldaTix";
	static String collaborationServlet = "http://grid.lab.example:8084/elvis/servlets/servlet/Collaborate";
	/** the NSTX Web Tools form, served by the plot server its Submit asks */
	static String nstxWebTools = "http://plotserver.example:2554/";
	/** the MDSplus server:port of the scopes, and the servlet that reads their signals from it */
	static String mdsServer = "mdsserver1.example:8000";
	static String mdsServlet = "http://grid.lab.example:8084/elvis/servlets/servlet/CaldaTix";
	static String initialPage = "http://w3.lab.example/elvis/data";
	static String username = null;

	public static final String BROWSER_HEIGHT_KEY = "browser_height";
	public static final String BROWSER_WIDTH_KEY = "browser_width";
	public static final String LAST_DIR_KEY = "last_dir";
	public static final String LAST_EXT_KEY = "last_ext";
	public static final String LAST_FILE_KEY = "last_file";
	public static final String LAST_PRINT_KEY = "last_print";
	public static final String LAST_SAVE_KEY = "last_save";
	public static final String LAST_THEME_KEY = "last_theme";
	public static final String LAST_URL_KEY = "last_url";
	public static final String SWIM_HEIGHT_KEY = "swim_height";
	public static final String SWIM_WIDTH_KEY = "swim_width";
	static final String CLASSIC_THEME = "ElVis Classic";
	/**
	 * The applet uses these defaults directly. The application falls back on them when the
	 * settings file has no value.
	 */
	private final static Properties defaults = new Properties();

	static {
		defaults.setProperty(LAST_URL_KEY, "http://w3.lab.example/elvis/data");
		defaults.setProperty(BROWSER_HEIGHT_KEY, "360");
		defaults.setProperty(BROWSER_WIDTH_KEY, "640");
		defaults.setProperty(SWIM_HEIGHT_KEY, "600");
		defaults.setProperty(SWIM_WIDTH_KEY, "800");

		// On Unix this is, for example, "/home/u/Elvis/data". It is the start directory for saves,
		// prints and the file chooser.
		String save_and_print_dir = System.getProperty("user.home")
				+ System.getProperty("file.separator") + "Elvis"
				+ System.getProperty("file.separator") + "data";
		defaults.setProperty(LAST_SAVE_KEY, save_and_print_dir);
		defaults.setProperty(LAST_PRINT_KEY, save_and_print_dir);
		defaults.setProperty(LAST_FILE_KEY, save_and_print_dir);
	}

	public JDesktopPane desktop;
	EDesktopManager desktopManager;
	GraphWindowServer gws;
	CollaboratorFrame collaboratorFrame;
	ScopeEditor scopeEditor;
	CredentialFrame credentialFrame;
	/** the console frames, stopped by the shutdown hook */
	public ArrayList<GraphFrame> clFrames = new ArrayList<GraphFrame>();
	String userS;
	String pshrS;

	/**
	 * Builds the desktop, the frame manager, the editor, whiteboard and collaboration frames and
	 * starts the GraphWindowServer.
	 */
	public void init() {
		// Only the application checks this, and it exits with status -1 when the check fails.
		if (application && !UpgradeManager.willRun()) {
			System.exit(-1);
		}
		Elvis = this;
		if (!application) {
			// main() has built the preferences from the settings file; the applet uses the
			// defaults.
			preferences = new Preferences(defaults);
		}
		// main() sets lastSave only when stored settings were read. Otherwise it is taken here
		// from the preferences.
		if (lastSave == null) {
			lastSave = preferences.getProperty(LAST_SAVE_KEY);
		}
		// A failed mkdirs only leaves the dialogs starting elsewhere.
		new File(lastSave).mkdirs();
		// printDirectory gets the same fallback as lastSave.
		if (printDirectory == null) {
			printDirectory = new File(preferences.getProperty(LAST_PRINT_KEY));
		}
		// the save dialogs of the frames start here
		GraphWindow.lastSave = lastSave;

		// This runs after main() has applied the stored theme, so on a Mac the classic Metal look
		// replaces it at every start.
		if (System.getProperty("os.name").toString().indexOf("Mac") != -1) {
			try {
				MetalLookAndFeel.setCurrentTheme(new DefaultMetalTheme());
				UIManager.setLookAndFeel(new MetalLookAndFeel());
			} catch (Exception exc) {
				System.out.println("Could not set ElVis look and feel");
			}
		}

		// Only the application reads these properties. The applet keeps the built-in servers.
		if (application) {
			if (System.getProperty("loadURLPath") != null) {
				initialPage = System.getProperty("loadURLPath");
			}
			if (System.getProperty("elvisServlet") != null) {
				elvisServlet = System.getProperty("elvisServlet");
			}
			if (System.getProperty("credentialServlet") != null) {
				credentialServlet = System.getProperty("credentialServlet");
			}
			if (System.getProperty("credentialServer") != null) {
				credentialServer = System.getProperty("credentialServer");
			}
			if (System.getProperty("fwrServlet") != null) {
				fwrServlet = System.getProperty("fwrServlet");
			}
			if (System.getProperty("collaborationServlet") != null) {
				collaborationServlet = System.getProperty("collaborationServlet");
			}
			if (System.getProperty("nstxWebTools") != null) {
				nstxWebTools = System.getProperty("nstxWebTools");
			}
			// This is the same override as the null checks above, written with a default value.
			mdsServer = System.getProperty("mdsServer", mdsServer);
			mdsServlet = System.getProperty("mdsServlet", mdsServlet);
			if (System.getProperty("user.name") != null) {
				username = System.getProperty("user.name");
			}
			// "username" is checked last, so it wins over "user.name".
			if (System.getProperty("username") != null) {
				username = System.getProperty("username");
			}
		}
		// When the lookup fails, hostName stays "localhost". It then goes into the collaborator
		// name and the console frames.
		try {
			hostName = InetAddress.getLocalHost().getHostName();
		} catch (Exception exc) {
			System.out.println("unable to get the local host name: " + exc);
		}

		Container contentPane = getContentPane();
		desktop = new JDesktopPane();
		desktop.setDragMode(JDesktopPane.OUTLINE_DRAG_MODE);
		contentPane.add(desktop);
		frameManager = new JFrameManager(desktop);
		desktopManager = new EDesktopManager();
		desktopManager.setFrameManager(frameManager);
		desktop.setDesktopManager(desktopManager);
		// The menu bar hands ElVis.frameManager to its size buttons, so it comes after it.
		setJMenuBar(new EMenuBar(this));
		// Tooltips stay up for 15 s. They appear after 400 ms and reappear after 500 ms.
		ToolTipManager.sharedInstance().setDismissDelay(15000);
		ToolTipManager.sharedInstance().setReshowDelay(500);
		ToolTipManager.sharedInstance().setInitialDelay(400); // delay in ms

// Logger
		try {
			// Logging stays local unless the system property logfile is exactly "false".
			boolean local = true;
			if ((System.getProperty("logfile") != null)
					&& (System.getProperty("logfile").equals("false"))) {
				local = false;
			}
			// If this fails in the applet, nothing is shown and sp stays null. Exit and
			// chooseLookAndFeel check for that.
			sp = new GlobalStatusPanel(application, preferences, local, "Elvis");
			desktop.add(sp);
			sp.setSize(400, 200);
			sp.show(true);
			sp.setVisible(true);
			sp.moveToFront();
			sp.setIcon(true);
			new Thread(sp).start();
		} catch (Exception exc) {
			if (application) {
				JOptionPane.showMessageDialog(null, "unable to create system logger");
				exc.printStackTrace();
			}
		}

// CredentialFrame
		credentialFrame = new CredentialFrame("FusionGrid Credential / Proxy",
				credentialServlet, credentialServer, username, this);
		userS = credentialFrame.credentialPanel.checkUsername(credentialFrame);
		// For a user "abc" this gives "el_abc".
		pshrS = "el_" + userS;
		if (application) {
			// no password needed from a local address
			boolean local = credentialFrame.credentialPanel.isPPLAddress();
			credentialFrame.credentialPanel.setPasswordRequired(!local);
		}
		desktop.add(credentialFrame);
		credentialFrame.show();

// GraphEditor and WhiteBoard
		whiteboardFrame = new WhiteBoardFrame(frameManager);
		desktop.add(whiteboardFrame);
		whiteboardFrame.show();

		graphEditor = new GraphEditor();
		desktop.add(graphEditor);
		graphEditor.show();
		graphEditor.setFrameManager(frameManager);

		frameManager.setGraphEditor(graphEditor);
		frameManager.setWhiteBoardFrame(whiteboardFrame);

// GraphWindowServer and collaboration
		gws = new GraphWindowServer(DataSource.DEFAULT_PORT, frameManager);
		myServerPort = gws.getPort();
		// local DataSource clients find the server on this port
		System.setProperty("elvis.port", String.valueOf(myServerPort));

		collaboratorFrame = new CollaboratorFrame(collaborationServlet, userS, hostName,
				frameManager, new LoginDialog("Collaboration login", "User", "Pass phrase", desktop,
						credentialServer, credentialServlet));
		collaboratorFrame.setPort(myServerPort);
		// One name, user@host:port, marks the windows of this viewer everywhere.
		frameManager.setName(collaboratorFrame.myName);
		desktop.add(collaboratorFrame);
		collaboratorFrame.show();

// ScopeEditor
		scopeEditor = new ScopeEditor(desktop, mdsServer, mdsServlet);
		scopeEditor.setFrameManager(frameManager);
		scopeEditor.setCollaboratorFrame(collaboratorFrame);
		scopeEditor.setWhiteBoardFrame(whiteboardFrame);
		desktop.add(scopeEditor);
		scopeEditor.show();

		// The server is given its collaborator frame, whiteboard and client name before start().
		// As a daemon thread it does not keep the JVM alive after the main frame exits.
		gws.setCollaboratorFrame(collaboratorFrame);
		gws.setWhiteBoardFrame(whiteboardFrame);
		gws.setClientName(collaboratorFrame.myName);
		gws.setDaemon(true);
		gws.start();

		// setIcon may be vetoed. The first veto skips the remaining frames, which then stay open.
		try {
			credentialFrame.setIcon(true);
			collaboratorFrame.setIcon(true);
			whiteboardFrame.setIcon(true);
			graphEditor.setIcon(true);
			scopeEditor.setIcon(true);
		} catch (Exception exc) {
		}

		// sp may still be null here when the status panel could not be built.
		Runtime.getRuntime().addShutdownHook(new ShutdownThread(clFrames, sp));

		if (!application) {
			// An applet page names the netCDF file to show.
			String monitor = getParameter("netCDFMonitor");
			if (monitor != null) {
				loadURL(monitor);
			}
		}
	} // init

	/**
	 * Main program
	 * @param args command line arguments
	 */
	public static void main(String args[]) {
		// Value in milliseconds: a 15 s connect timeout, so no request to an absent server hangs.
		System.setProperty("sun.net.client.defaultConnectTimeout", "15000");
		// version check.
		try {
			// Any failure of the check is only printed, and startup goes on.
			if (!UpgradeManager.isLatest()) {
				int import_value = JOptionPane.showConfirmDialog(null, "There is a new release of ElVis available!\nWould you like to download it now?", "", JOptionPane.YES_NO_OPTION);
				if (import_value == JOptionPane.YES_OPTION) {
					try {
						UpgradeManager.newVersion();
					} catch (Exception exc) {
					}
				} else if (import_value == JOptionPane.CANCEL_OPTION) {
					System.exit(0);
				}
			}
		} catch (Exception exc) {
			System.out.println("error checking version");
		}
		// This is set after the version check but before init(). init() relies on it to read the
		// system properties and to keep the preferences built below.
		application = true;
		try {
			preferences = new Preferences(new File(
					System.getProperty("user.home")
					+ System.getProperty("file.separator") + "Elvis"),
					"settings", ".props", defaults);
		} catch (Exception exc) {
			System.out.println("unable to get system properties, probably running as an Applet");
		}
		if (preferences == null) {
			preferences = new Preferences(defaults);
		}
		preferencesLoaded = preferences.loaded;
		if (preferencesLoaded) {
			printDirectory = new File(preferences.getProperty(LAST_PRINT_KEY));
			lastSave = preferences.getProperty(LAST_SAVE_KEY);
			// LAST_THEME_KEY has no default, so a settings file without a stored theme gives the
			// classic look.
			setLookAndFeel(preferences.getProperty(LAST_THEME_KEY));
		} else {
			// With no stored settings, the defaults are written out so the next start finds a
			// file.
			preferences.save();
		}

		mainFrame = new JFrame("ElVis     (" + dateS + ")");
		ElVis elvis = new ElVis();
		elvis.init();
		mainFrame.getContentPane().add("Center", elvis);
		Dimension screenSize = elvis.getToolkit().getScreenSize();
		double scale = 0.9;

		// The frame is 90% of the screen, with width capped at 1600. The width, locationX and
		// locationY properties override this.
		int fheight = (int) (scale * screenSize.height);
		// For a 1920×1080 screen the frame is 1600×972, with the width capped. For a 1280×1024
		// screen it is 1152×921.
		int fwidth = (int) Math.min(1600.0, scale * screenSize.width);
		String size;
		size = System.getProperty("width");
		if (size != null) {
			// A value that is not a number throws NumberFormatException and ends main() after
			// init() has run. The height has no override.
			fwidth = Integer.parseInt(size);
		}
		mainFrame.setSize(fwidth, fheight);
		int lx = 0;
		int ly = 0;
		size = System.getProperty("locationX");
		if (size != null) {
			lx = Integer.parseInt(size);
		}
		size = System.getProperty("locationY");
		if (size != null) {
			ly = Integer.parseInt(size);
		}
		mainFrame.setLocation(new Point(lx, ly));
		mainFrame.addWindowListener(new WindowAdapter() {
			// Closing the window exits without saving the preferences; only the Exit command and
			// the look-and-feel choice call save().
			public void windowClosing(WindowEvent event) {
				System.exit(0);
			}
		});
		mainFrame.setVisible(true);
	}

	/**
	 * Sets the look and feel of that name, one of the installed ones or "ElVis Classic"; an
	 * unknown or missing name gives the classic one: Metal with its default theme.
	 */
	static void setLookAndFeel(String name) {
		// Installed looks are keyed by display name. "ElVis Classic" is never among them, so it
		// takes the Metal branch.
		HashMap<String, String> lafs = new HashMap<String, String>();
		for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
			lafs.put(info.getName(), info.getClassName());
		}
		try {
			if (name != null && lafs.get(name) != null) {
				UIManager.setLookAndFeel(lafs.get(name));
			} else {
				MetalLookAndFeel.setCurrentTheme(new DefaultMetalTheme());
				UIManager.setLookAndFeel(new MetalLookAndFeel());
			}
		} catch (Exception e) {
			System.out.println("Could not set ElVis look and feel");
			e.printStackTrace();
		}
	}

	public static String getCredentialServlet() {
		return credentialServlet;
	}

	/**
	 * Shows the graph windows of the EML document at url, with subsString replaced by
	 * expression.
	 */
	public static void loadEML(URL url, String expression, String subsString) throws Exception {
		// This uses the static Elvis, so init() must have run first.
		Vector<GraphWindow> v = new EMLProc(url, expression, subsString).getGraphWindowVector();
		for (GraphWindow gw : v) {
			Elvis.showGraphWindow(gw);
		}
	}

	/** Opens a local netCDF file in a new frame with a NetCDFPanel. */
	public static void loadNetCDFExternal(String path) {
		try {
			// Errors here are only printed.
			Elvis.loadNetCDF(new File(path).toURI().toURL(), null);
		} catch (Exception exc) {
			System.out.println("could not load " + path + ": " + exc);
		}
	}

	/**
	 * Loads the netCDF file named in a numpy console text between "%%" marks and returns the
	 * path of its local copy, or null.
	 */
	public String loadCDF(String text) {
		// For "run %%/tmp/a.nc%% ok", start is the index just after the first mark and end is the
		// second mark, which gives "/tmp/a.nc". With no closing mark, the name runs to the end of
		// the text.
		int start = text.indexOf("%%") + 2;
		int end = text.indexOf("%%", start);
		String name = (end == -1 ? text.substring(start) : text.substring(start, end)).trim();
		try {
			// Remote files are downloaded, and the path of the local copy is returned so the
			// caller can pass it to delFile. A local file is opened in place and null is returned,
			// so delFile gets nothing to delete.
			if (name.startsWith("http:") || name.startsWith("https:") || name.startsWith("ftp:")) {
				File local = download(new URL(name));
				if (local != null) {
					loadNetCDF(local.toURI().toURL(), new URL(name));
					return local.getPath();
				}
			} else {
				loadNetCDF(new File(name).toURI().toURL(), null);
			}
		} catch (Exception exc) {
			System.out.println("could not load " + name + ": " + exc);
		}
		return null;
	}

	/** Deletes the local copy returned by loadCDF. */
	public void delFile(String path) {
		if (path != null) {
			// A failed delete is ignored.
			new File(path).delete();
		}
	}

	/**
	 * Opens a netCDF file in a new GraphFrame with a NetCDFPanel; a file of graph windows saved by
	 * the viewer opens as those windows.
	 * @param localURL the file to read
	 * @param remoteURL where it was downloaded from, or null for a local file (then it can be
	 *            monitored)
	 */
	public GraphFrame loadNetCDF(URL localURL, URL remoteURL) throws Exception {
		String path = new File(localURL.toURI()).getPath();
		// The file stays open for the NetCDFPanel. It is closed here only when it holds saved
		// graph windows.
		NetcdfFile nc = NetcdfFile.open(path);
		if (NetCDFProc.isElVisFile(nc)) {
			// graph windows the viewer saved as netCDF
			nc.close();
			// The frame of the last window is returned, or null when the file holds no windows.
			GraphFrame gf = null;
			for (GraphWindow gw : new NetCDFProc(path).getGraphWindows()) {
				gf = showGraphWindow(gw);
			}
			return gf;
		}
		// The name is taken from the remote URL when there is one, so a copy downloaded from
		// "/data/shot.nc" is titled "shot.nc" rather than its temporary name.
		String name = (remoteURL != null ? remoteURL : localURL).getPath();
		name = name.substring(name.lastIndexOf('/') + 1);
		GraphWindow gw = new GraphWindow(name);
		gw.originalClient = frameManager.getName();
		GraphFrame gf = new GraphFrame(gw, frameManager.getWidth(), frameManager.getHeight(), frameManager);
		gf.netCDFPanel = new NetCDFPanel(gf, nc, localURL, remoteURL);
		gf.showNetCDFPanel();
		frameManager.receivedDataSet(gf, true);
		gf.setGraphEditor(graphEditor);
		gf.setWhiteBoardFrame(whiteboardFrame);
		gf.setCollaboratorFrame(collaboratorFrame);
		gf.netCDFPanel.init();
		return gf;
	}

	/** Shows a graph window in a new frame (or a collecting one) as this viewer's own. */
	GraphFrame showGraphWindow(GraphWindow gw) {
		gw.originalClient = frameManager.getName();
		GraphFrame gf = frameManager.addGraphWindow(gw);
		gf.setCollaboratorFrame(collaboratorFrame);
		return gf;
	}

	/** Downloads url to a temporary file that keeps its name; null when that fails. */
	File download(URL url) throws Exception {
		// For "/a/b/shot.nc", name is "shot.nc" and the copy becomes "elvis<digits>-shot.nc". The
		// suffix keeps the extension that loadURL and isHooked match on.
		String name = url.getPath();
		name = name.substring(name.lastIndexOf('/') + 1);
		File local = File.createTempFile("elvis", "-" + name);
		local.deleteOnExit();
		// On failure, the empty temporary file is left behind until exit.
		if (Downloader.download(url, local, mainFrame, true) == null) {
			return null;
		}
		return local;
	}

	/** true when the URL names a file the viewer loads itself */
	public boolean isHooked(String url) {
		// The whole URL is tested, query included, while loadURL tests only the path. So
		// "x.nc?v=1" is not hooked, but "X.NC" is.
		String s = url.toLowerCase();
		return s.endsWith(".nc") || s.endsWith(".cdf") || s.endsWith(".eml") || s.endsWith(".xml")
				|| s.endsWith(".gw") || s.endsWith(".lst") || s.endsWith(".txt");
	}

	public void hook(String url, URLBrowser browser) {
		// A browser is closed only after a successful load. Monitor SWIM sets disposeAfterLoading
		// to false, so its browser stays open.
		if (loadURL(url) && browser.disposeAfterLoading) {
			browser.dispose();
		}
	}

	/** Loads the data file at url by its name; true when it was shown. */
	public boolean loadURL(String urlS) {
		try {
			URL url = new URL(urlS);
			String s = url.getPath().toLowerCase();
			// Extensions are matched on the lowercased path, so ".NC" loads the same as ".nc".
			if (s.endsWith(".nc") || s.endsWith(".cdf")) {
				loadNetCDFURL(url);
			} else if (s.endsWith(".eml") || s.endsWith(".xml")) {
				Vector<GraphWindow> v = new EMLProc(url).getGraphWindowVector();
				// An EML document with no windows counts as not loaded.
				if (v.isEmpty()) {
					return false;
				}
				for (GraphWindow gw : v) {
					showGraphWindow(gw);
				}
			} else if (s.endsWith(".gw")) {
				File local = url.getProtocol().equals("file") ? new File(url.toURI()) : download(url);
				GraphWindow gw = new GraphWindow(local.getPath());
				// A read that returns 0 means nothing was read, and the load fails.
				if (gw.read(local.getPath()) == 0) {
					return false;
				}
				showGraphWindow(gw);
			} else if (s.endsWith(".lst")) {
				showImages(new Fxm(url, desktop, -1), urlS);
			} else if (s.endsWith(".txt")) {
				// a plot listing (x y pairs), sent to this viewer's GraphWindowServer
				new WebToolsProc(url);
			} else {
				return false;
			}
			return true;
		} catch (Exception exc) {
			System.out.println("could not load " + urlS + ": " + exc);
			// Every failure is shown in a dialog and returns false.
			JOptionPane.showMessageDialog(desktop, "Could not load " + urlS + "\n" + exc,
					"Load failed", JOptionPane.ERROR_MESSAGE);
		}
		return false;
	}

	/** Opens a netCDF file from a URL: local files in place, others after a download. */
	void loadNetCDFURL(URL url) throws Exception {
		// A file URL is read in place with no remote URL, which leaves it open to monitoring.
		if (url.getProtocol().equals("file")) {
			loadNetCDF(url, null);
		} else {
			File local = download(url);
			// A failed download shows nothing.
			if (local != null) {
				loadNetCDF(local.toURI().toURL(), url);
			}
		}
	}

	void showImages(Fxm fxm, String name) {
		GraphWindow gw = new GraphWindow(name);
		gw.setType(GraphWindow.FXM);
		gw.addGraph(fxm, 0, 0);
		showGraphWindow(gw);
	}

	/** A netCDF file a console or the Pest panel produced. */
	public void netCDFEventOccurred(NetCDFEvent e) {
		try {
			// A malformed URL is only printed.
			loadNetCDFURL(new URL(e.getURL()));
		} catch (Exception exc) {
			System.out.println("could not load " + e.getURL() + ": " + exc);
		}
	}

	/** Loads the file chosen with a Load File item (label); nothing when f is null. */
	void loadFile(String label, File f) throws Exception {
		if (f == null) {
			return;
		}
		// These labels must match the menu command strings exactly, as command() passes them
		// through unchanged.
		if (label.equals("netCDF file")) {
			loadNetCDF(f.toURI().toURL(), null);
		} else if (label.equals("ElVis Mark-Up Language file")) {
			for (GraphWindow gw : new EMLProc(f.getPath()).getGraphWindowVector()) {
				showGraphWindow(gw);
			}
		} else if (label.equals("gnuplot file")) {
			showGraphWindow(new GNUPlot(f.getPath()).getGraphWindow());
		} else if (label.equals("Image sequence")) {
			if (f.getName().toLowerCase().endsWith(".lst")) {
				showImages(new Fxm(f.toURI().toURL(), desktop, -1), f.getPath());
			} else {
				// Separators become '/' before the path reaches Fxm. The parent directory names
				// the window.
				showImages(new Fxm(f.getPath().replace(File.separatorChar, '/'), desktop), f.getParent());
			}
		} else if (label.equals("GraphWindow file")) {
			GraphWindow gw = new GraphWindow(f.getPath());
			if (gw.read(f.getPath()) == 0) {
				JOptionPane.showMessageDialog(desktop, "Could not read " + f, "Load failed",
						JOptionPane.ERROR_MESSAGE);
			} else {
				showGraphWindow(gw);
			}
		} else if (label.equals("xy file") || label.equals("netCDF sequence")) {
			// a monitor of the numbered files that follow this one
			GraphWindow gw = new GraphWindow(f.getName());
			gw.setType(GraphWindow.FXI);
			gw.addGraph(new FxiMonitor(f.getPath().replace(File.separatorChar, '/')), 0, 0);
			showGraphWindow(gw);
		}
	}

	/** Asks for a file with the filter; null when cancelled. */
	File chooseFile(String title, javax.swing.filechooser.FileFilter... filters) {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setDialogTitle(title);
		for (javax.swing.filechooser.FileFilter f : filters) {
			chooser.addChoosableFileFilter(f);
		}
		// The first filter is the default one, so at least one filter must be passed.
		chooser.setFileFilter(filters[0]);
		// The dialog starts in the last directory used, which defaults to the Elvis data
		// directory.
		chooser.setCurrentDirectory(new File(preferences.getProperty(LAST_FILE_KEY)));
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		File f = chooser.getSelectedFile();
		// A typed name of a file that does not exist is refused here.
		if (!f.exists()) {
			JOptionPane.showMessageDialog(desktop, f + " not Found", "File Not Found",
					JOptionPane.ERROR_MESSAGE);
			return null;
		}
		// The directory is remembered and written out when the settings are saved.
		preferences.setProperty(LAST_FILE_KEY, f.getParent());
		return f;
	}

	/** The selected graph frame, or null when there is none with graphs. */
	GraphFrame selectedFrame() {
		GraphFrame gf = frameManager.getSelected();
		// A frame without a scope panel counts as no selection, so frameCommand never sees a null
		// scopePanel.
		if (gf == null || gf.scopePanel == null) {
			return null;
		}
		return gf;
	}

	/** The selected graph panel of the frame: the one with a selected border, else selected. */
	GraphPanel selectedPanel(GraphFrame gf) {
		GraphPanel gp = null;
		// When several panels have a selected border, the last one in graphPanelV wins.
		for (GraphPanel panel : gf.graphPanelV) {
			if (panel.getBorderSelected()) {
				gp = panel;
			}
		}
		if (gp == null) {
			// This may still be null; callers check before using it.
			gp = gf.scopePanel.getFirstSelected();
		}
		return gp;
	}

	/** The directory of the last save is kept in the settings. */
	void keepLastSave() {
		// GraphWindow.lastSave, seeded in init(), is read back so the next start opens the save
		// dialog in the same directory.
		if (GraphWindow.lastSave != null) {
			lastSave = GraphWindow.lastSave;
			preferences.setProperty(LAST_SAVE_KEY, lastSave);
		}
	}

	/** A console frame running prog on the program servlet. */
	void openConsole(String prog) {
		GraphFrame gf = new GraphFrame(prog, elvisServlet, hostName, userS, pshrS, frameManager);
		frameManager.receivedDataSet(gf);
		// Consoles are kept here so the shutdown hook can stop them.
		clFrames.add(gf);
	}

	void showFrame(JInternalFrame f) {
		desktop.add(f);
		f.show();
		f.moveToFront();
		try {
			// A vetoed selection leaves the frame shown but not selected.
			f.setSelected(true);
		} catch (Exception exc) {
		}
	}

// ActionListener

	public void actionPerformed(ActionEvent event) {
		String label = event.getActionCommand();
		// Failures of a command are only logged; the user sees no message.
		try {
			command(label);
		} catch (Exception exc) {
			System.out.println(label + ": " + exc);
			exc.printStackTrace();
		}
	}

	void command(String label) throws Exception {
		GraphFrame gf;
		if (label.equals("Exit")) {
			// In the applet, Exit only stops the status panel; nothing is saved and the JVM keeps
			// running.
			if (sp != null) {
				sp.stop();
			}
			if (application) {
				preferences.save();
				System.exit(0);
			}
		} else if (label.equals("Browse URL")) {
			URLBrowser browser = new URLBrowser(preferences.getProperty(LAST_URL_KEY, initialPage), this);
			browser.setPreferences(preferences, "browser");
			browser.setSize(preferences.getPropertyInt(BROWSER_WIDTH_KEY),
					preferences.getPropertyInt(BROWSER_HEIGHT_KEY));
			showFrame(browser);
		} else if (label.equals("Monitor SWIM")) {
			// The swimURL property comes first, then the last URL, then the initial page.
			URLBrowser browser = new URLBrowser(System.getProperty("swimURL",
					preferences.getProperty(LAST_URL_KEY, initialPage)), this);
			browser.setSize(preferences.getPropertyInt(SWIM_WIDTH_KEY),
					preferences.getPropertyInt(SWIM_HEIGHT_KEY));
			browser.disposeAfterLoading = false;
			showFrame(browser);
		} else if (label.equals("netCDF file") || label.equals("netCDF sequence")) {
			loadFile(label, chooseFile(label, ElvisFileFilter.NC));
		} else if (label.equals("ElVis Mark-Up Language file")) {
			loadFile(label, chooseFile(label, ElvisFileFilter.EML));
		} else if (label.equals("gnuplot file")) {
			loadFile(label, chooseFile(label, ElvisFileFilter.GNU));
		} else if (label.equals("Image sequence")) {
			loadFile(label, chooseFile(label, ElvisFileFilter.JPG, ElvisFileFilter.LST));
		} else if (label.equals("GraphWindow file")) {
			loadFile(label, chooseFile(label, ElvisFileFilter.G));
		} else if (label.equals("xy file")) {
			loadFile(label, chooseFile(label, ElvisFileFilter.XY));
		} else if (label.equals("Save All")) {
			// Frames without a scope panel have nothing to write and are skipped.
			for (GraphFrame frame : frameManager.getGraphFrames()) {
				if (frame.scopePanel != null) {
					frame.writeFile();
				}
			}
			keepLastSave();
		} else if (label.equals("Save")) {
			if ((gf = selectedFrame()) != null) {
				gf.writeFile();
				keepLastSave();
			}
		} else if (label.equals("Print")) {
			if ((gf = selectedFrame()) != null) {
				printDirectory = gf.printDialog(printDirectory, false);
				preferences.setProperty(LAST_PRINT_KEY, printDirectory.toString());
			}
		} else if (label.equals("Close All")) {
			frameManager.killAllFrames(false);
		} else if (label.equals("Tile")) {
			frameManager.tile();
		} else if (label.equals("Hide")) {
			frameManager.iconify(true);
		} else if (label.equals("Show")) {
			frameManager.iconify(false);
		} else if (label.equals("Editor...")) {
			frameManager.show(graphEditor);
		} else if (label.equals("Whiteboard...")) {
			frameManager.show(whiteboardFrame);
		} else if (label.equals("rplot...")) {
			openConsole("rplot");
		} else if (label.equals("cstate...")) {
			openConsole("cstate");
		} else if (label.equals("get_fbm...")) {
			openConsole("get_fbm");
		} else if (label.equals("balloon...")) {
			openConsole("balloon");
		} else if (label.equals("NumPy/Sage...")) {
			openConsole("numpy");
		} else if (label.equals("NumPy/Sage (local)...")) {
			NumPyLocalPanel.startNumPyLocal(desktop);
		} else if (label.equals("transp...")) {
			new TranspWorker(userS, pshrS, frameManager, elvisServlet, hostName,
					credentialFrame.credentialPanel, this).execute();
		} else if (label.equals("pest...")) {
			sv.service.PestFrame pest = new sv.service.PestFrame(desktop, pshrS, userS, elvisServlet, fwrServlet);
			pest.addNetCDFEventListener(this);
			showFrame(pest);
		} else if (label.equals("NUBEAM FGen...")) {
			sv.service.FFManager.init(elvisServlet, hostName, userS, pshrS, frameManager);
			JInternalFrame fgen = new JInternalFrame("NUBEAM FGen", true, true, true, true);
			fgen.getContentPane().add(new FFSubmitPanel());
			fgen.pack();
			showFrame(fgen);
		} else if (label.equals("NSTX Web Tools")) {
			showNSTXWebTools();
		} else if (label.equals("New GraphFrame")) {
			showGraphWindow(new GraphWindow("New"));
		} else if (label.equals("Look and Feel")) {
			chooseLookAndFeel();
		} else if (label.equals("Content")) {
			showFrame(new HelpFrame());
		} else if (label.equals("About")) {
			JOptionPane.showMessageDialog(desktop,
					"ElVis\n" +
					"Scientific graphs on a shared desktop\n" +
					"    Version " + version.replace("VERSION: ", "").replace(".END", "") + "\n" +
					"    " + dateS);
		} else if (label.equals("<----|---->") || label.equals("QuickLook")) {
			// NButton and PButton resize the graphs themselves.
		} else if (label.equals("Duplicate")) {
			if (selectedFrame() != null) {
				frameManager.duplicate();
			}
		} else if (label.equals("Fx -> Fxi")) {
			if (selectedFrame() != null) {
				frameManager.fxToFxi();
			}
		} else if (label.equals("Unselect All")) {
			graphEditor.clearAll();
			frameManager.unselectAll();
		} else if ((gf = selectedFrame()) != null) {
			frameCommand(label, gf);
		}
	}

	/** The commands on the selected graph frame. */
	void frameCommand(String label, GraphFrame gf) {
		GraphPanel gp;
		if (label.equals("Maximize & Fill")) {
			gf.scopePanel.maximumFit();
			gf.fillGraphs();
		} else if (label.equals("Fit Graph")) {
			gf.scopePanel.fitGraphs();
		} else if (label.equals("Fill Graphs")) {
			gf.fillGraphs();
		} else if (label.equals("Fit Scope Panel")) {
			desktopManager.resizeScopePanel(gf, EDesktopManager.MAXIMIZE);
		} else if (label.equals("Reset Scope Panel")) {
			gf.scopePanel.resetCellSize();
		} else if (label.equals("Add Row")) {
			gf.addRow();
		} else if (label.equals("Add Column")) {
			gf.addColumn();
		} else if (label.equals("Show NetCDF Panel")) {
			if (gf.netCDFPanel != null) {
				gf.showNetCDFPanel();
			}
		} else if (label.equals("Start Collecting")) {
			frameManager.setCollector(gf);
		} else if (label.equals("Stop Collecting")) {
			frameManager.stopCollector(gf);
		} else if (label.equals("Clear Cell")) {
			gf.clearSingle();
		} else if (label.equals("Clear Row")) {
			if ((gp = selectedPanel(gf)) != null) {
				clearCells(gf, gp, gp.getRow(), true);
			}
		} else if (label.equals("Clear Column")) {
			if ((gp = selectedPanel(gf)) != null) {
				clearCells(gf, gp, gp.getColumn(), false);
			}
		} else if (label.equals("Clear All")) {
			gf.clearAll();
		} else if (label.equals("Delete Row")) {
			// A row is deleted only when more than one is left, so the grid never drops to zero
			// rows. Delete Column follows the same rule.
			if ((gp = selectedPanel(gf)) != null && gf.nRows > 1) {
				deleteCells(gf, gp.getRow(), true);
			}
		} else if (label.equals("Delete Column")) {
			if ((gp = selectedPanel(gf)) != null && gf.nColumns > 1) {
				deleteCells(gf, gp.getColumn(), false);
			}
		} else if (label.equals(EMenuBar.GRID_LAYOUT)) {
			gf.toGridLayout();
		} else if (label.equals(EMenuBar.FILMSTRIP_LAYOUT_TOP)) {
			gf.toFilmstripLayout(FilmstripPanel.Orientation.TOP);
		} else if (label.equals(EMenuBar.FILMSTRIP_LAYOUT_BOTTOM)) {
			gf.toFilmstripLayout(FilmstripPanel.Orientation.BOTTOM);
		} else if (label.equals(EMenuBar.FILMSTRIP_LAYOUT_LEFT)) {
			gf.toFilmstripLayout(FilmstripPanel.Orientation.LEFT);
		} else if (label.equals(EMenuBar.FILMSTRIP_LAYOUT_RIGHT)) {
			gf.toFilmstripLayout(FilmstripPanel.Orientation.RIGHT);
		} else if (label.equals("Select All")) {
			graphEditor.selectAll();
			gf.scopePanel.selectAll();
		} else if (label.equals("Autoscale X")) {
			gf.scopePanel.autoscale(true, false);
		} else if (label.equals("Autoscale Y")) {
			gf.scopePanel.autoscale(false, true);
		} else if (label.equals("Autoscale X-Y")) {
			gf.scopePanel.autoscale(true, true);
		} else if (label.equals("Apply Scale All")) {
			gf.getGraphContainer().applyScaleAll();
		} else if (label.equals("Legend On/Off")) {
			gf.scopePanel.legendToggle();
		} else if (label.equals("Bigger Labels")) {
			// 1.25 and 0.8 are reciprocals, so Bigger followed by Smaller returns to the starting
			// height (1.25 × 0.8 = 1.0).
			gf.scopePanel.scaleLabels(1.25f);
		} else if (label.equals("Smaller Labels")) {
			gf.scopePanel.scaleLabels(0.8f);
		} else if (label.equals("Reset Label Height")) {
			gf.scopePanel.resetLabelHeight();
		}
	}

	/** Empties the cells of row (or column) index, one at a time as Clear Cell does. */
	void clearCells(GraphFrame gf, GraphPanel selected, int index, boolean row) {
		// clearSingle clears the selected cell, so each matching cell is selected on its own
		// before it is cleared. The original selection is restored afterwards.
		for (GraphPanel p : gf.graphPanelV) {
			if ((row ? p.getRow() : p.getColumn()) == index) {
				gf.scopePanel.unselectAll();
				p.selectBorder(true);
				gf.clearSingle();
			}
		}
		gf.scopePanel.unselectAll();
		selected.setSelected(true);
	}

	/** Takes row (or column) index out of the grid with its cells and their graphs. */
	void deleteCells(GraphFrame gf, int index, boolean row) {
		// Matching panels are gathered first and removed afterwards, because removing from
		// graphPanelV while iterating over it would throw ConcurrentModificationException.
		Vector<GraphPanel> gone = new Vector<GraphPanel>();
		for (GraphPanel p : gf.graphPanelV) {
			if ((row ? p.getRow() : p.getColumn()) == index) {
				gone.add(p);
			}
		}
		for (GraphPanel p : gone) {
			gf.graphWindow.graphV.remove(p.getBaseGraph());
			gf.graphPanelV.remove(p);
			gf.scopePanel.remove(p);
		}
		if (row) {
			gf.scopePanel.deleteRow(index);
			gf.nRows--;
		} else {
			gf.scopePanel.deleteColumn(index);
			gf.nColumns--;
		}
		// the cells left are numbered again in grid order
		gf.scopePanel.adjustPanels();
		gf.scopePanel.relayout();
		// The window's layout is kept in step with the frame's counts. For example, a 3×2 grid
		// becomes 2×2 after a row is deleted.
		gf.graphWindow.setLayout(gf.nRows, gf.nColumns);
		gf.fillGraphs();
		gf.repaint();
	}

	/** Lets the user pick a look and feel, applies it and keeps it in the settings. */
	void chooseLookAndFeel() {
		UIManager.LookAndFeelInfo[] lafInfo = UIManager.getInstalledLookAndFeels();
		// The extra last slot holds the classic theme, which is not an installed look and feel.
		String[] names = new String[lafInfo.length + 1];
		for (int i = 0; i < lafInfo.length; i++) {
			names[i] = lafInfo[i].getName();
		}
		names[lafInfo.length] = CLASSIC_THEME;
		// The current look is preselected. A cancelled dialog returns null.
		String choice = (String) JOptionPane.showInputDialog(desktop, "Look and Feel", "Look and Feel",
				JOptionPane.QUESTION_MESSAGE, null, names, UIManager.getLookAndFeel().getName());
		if (choice == null) {
			return;
		}
		setLookAndFeel(choice);
		SwingUtilities.updateComponentTreeUI(SwingUtilities.getRoot(this));
		// iconified frames are not in the component tree
		for (JInternalFrame frame : new JInternalFrame[] { graphEditor, whiteboardFrame, collaboratorFrame, credentialFrame, sp }) {
			if (frame != null) {
				SwingUtilities.updateComponentTreeUI(frame);
			}
		}
		for (GraphFrame frame : frameManager.getGraphFrames()) {
			SwingUtilities.updateComponentTreeUI(frame);
		}
		preferences.setProperty(LAST_THEME_KEY, choice);
		// The choice is saved at once rather than at Exit.
		preferences.save();
	}

	/** The NSTX Web Tools form; its submit button plots through HTMLParse. */
	void showNSTXWebTools() {
		final JEditorPane pane = new JEditorPane();
		pane.setEditable(false);
		NSTXframe = new JInternalFrame("NSTX Web Tools", true, true, true, true);
		NSTXframe.getContentPane().add(new JScrollPane(pane));
		NSTXframe.setSize(800, 600);
		showFrame(NSTXframe);
		// The listener is added before setPage, so the first page load already triggers it. Every
		// later page load starts another HTMLParse thread on the new document.
		pane.addPropertyChangeListener("page", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				new Thread(new HTMLParse(pane.getDocument().getDefaultRootElement())).start();
			}
		});
		try {
			pane.setPage(nstxWebTools);
		} catch (Exception exc) {
			System.out.println("could not open " + nstxWebTools + ": " + exc);
			JOptionPane.showMessageDialog(NSTXframe, "Could not open " + nstxWebTools + "\n" + exc);
		}
	}
}
