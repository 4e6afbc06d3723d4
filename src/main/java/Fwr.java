/*
 * Sets up a full-wave reflectometer simulation desktop, either as a standalone window or as an
 * applet. As an application, main checks for an upgrade, loads the color bands and saved
 * preferences, picks a look and feel, calls init on the shared static instance and places it in a
 * sized JFrame. As an applet, the applet container calls init directly, and only default
 * preferences are used. init fills the shared instance with default transmitter geometry, compute
 * regions and antennas, then builds the internal frames that read and change that public state.
 * Menu commands reach actionPerformed, credential changes reach credentialEventOccurred, and the
 * compute-region helpers keep the per-frequency region arrays in step.
 */
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;

import sv.cppgservlet.CPPGRequest;
import sv.cppgservlet.CredentialEvent;
import sv.cppgservlet.CredentialEventListener;
import sv.cppgservlet.CredentialFrame;
import sv.graph.ElvisFileFilter;
import sv.graph.GraphEditor;
import sv.graph.GraphFrame;
import sv.graph.GraphWindow;
import sv.graph.JFrameManager;
import sv.graph.Preferences;
import sv.service.GlobalStatusPanel;
import sv.whiteboard.WhiteBoardFrame;

/**
 * Acts as the applet, the menu's action listener and the credential listener at once, so the menu
 * bar and the credential frame are both given this object as their callback.
 */
public class Fwr extends JApplet implements ActionListener, CredentialEventListener {

    /**
     * Holds every internal frame; init reaches it through the shared instance, and the frame
     * managers and dialogs are placed on it.
     */
    public JDesktopPane desktopPane;
    /**
     * Shared instance through which init, the menu handlers and the frames reach the model state;
     * main calls init on this object rather than on a new one.
     */
    public static Fwr fwr = new Fwr();
    /**
     * Default base directory; in application mode the fwr.dir system property replaces it, and
     * readBands falls back to it when the input directory has no bands file.
     */
    public static String fwrDirectory = "/u/fwruser/dist/fwr";
    public static String driverFile;
    public static String webDir;
    public static String username = null;
    public static String passphrase = null;
    /**
     * Starting page for browsing data; in application mode the loadURLPath property overrides it,
     * and init resets it to a fixed page only if it ends up null.
     */
    public static String initialPage = "http://w3.lab.example/fwr/data";
    public static String fwrServlet = "http://grid.lab.example:8084/elvis/servlets/servlet/CaldaTix";
    public String credentialServlet = "http://grid.lab.example:8084/elvis/servlets/servlet/CaldaTix";
    public String credentialServer = "cert.grid.example";

    /**
     * Run counters; init sets both to zero before any frame is created.
     */
    public static int runIndex;
    public static int runIndex2;
    public static JTextArea commentArea;

    public String plasmaFile;
    public double transmitterR;
    public double transmitterZ;
    public double transmitterDirection;
    public double transmitterSize;
    public double transmitterFocal;
    public double transmitterWidth;
    public double transmitterHeight;
    public double transmitterBottom;
    public double transmitterVacuum;
    /**
     * The same widths appear as the literal offsets 0.3 and 0.45 (0.3 plus 0.15) that init uses to
     * place the paraxial and full-wave regions inside the vacuum region.
     */
    public double paraxialWidth = 0.3;
    public double fullWaveWidth = 0.15;
    public int xPoints = 10;
    public int yPoints = 10;
    public int transmitterSteps;
    public double deltaKx;
    public double deltaKy;
    public double lambdaX;
    public double lambdaY;
    public double Kx;
    public double Ky;
    /**
     * Fluctuation amplitude shared by all instances; init sets it to 0.01 before the fluctuation
     * frame is built.
     */
    public static double fluctuationLevel;
    public Antenna antenna;
    public Vector receiverV;
    public ComputeRegion vacuum;
    public ComputeRegion full;
    /**
     * One paraxial region and one full-wave region per frequency, each array of length
     * nFrequencies; every helper at the end of the class loops over both arrays together.
     */
    public ComputeRegion[] paraxial;
    public ComputeRegion[] fullwave;
    public ComputeRegion simulation;
    public String backwallS = new String("Absorb");
    public int transmitterPolarization;
    /**
     * Set from the first token of the bands file by readBands; it stays 0 when that file is empty,
     * which leaves an empty color-band array.
     */
    public static int numberBands = 0;
    public ColorBand colorBand[];
    /**
     * Two-element ranges; resetModel replaces them with what the plasma image loader returns.
     */
    public double rrMinMax[];
    public double zzMinMax[];

    public static JFrameManager frameManager;
    public static JFrame mainFrame;
    public static PlasmaFrame plasmaFrame = null;
    public static SetUpFrame setUpFrame = null;
    public static HistoryFrame historyFrame = null;
    public static TransmitterFrame transmitterFrame = null;
    public static FluctuationFrame fluctuationFrame = null;
    public static CredentialFrame credentialFrame = null;
    public static WhiteBoardFrame whiteboardFrame;
    public static GraphEditor graphEditor;

    public static boolean application = false;
    public static boolean credential = false;
    public static boolean proxy = false;
    public static boolean authenticated = false;
    public static boolean firstCredentialEvent = true;
    public static GlobalStatusPanel sp = null;

    /**
    * Directory for input files - plasma profiles, etc.
    */
    private static String inputDirectory;
    /**
     * Sets the length of the paraxial and full-wave arrays and the bound of every loop over them,
     * so a frequency index passed in must lie from 0 to 19.
     */
    static final int nFrequencies     = 20;      // Number of frequencies
    /**
     * Number of receiver antennas created in init and used as the initial capacity of receiverV.
     */
    static final int nReceivers       = 10;


    public String userS;
    public String pshrS;
    public static String webURL = new String("http://w3.lab.example/fgweb/fwr/");
    public static String last_ext = "";
    public static String browse_here = "";
    public static String last_dir = "";
    public static String lastSave;

    public static String publicprintDirectory = "";
    public static String choice = "";     // look and feel 
    public static int trial = 1;
    public static boolean count = true;
    public static File printDirectory = null;
    public static File saveDirectory = null;
    public static String version = "VERSION: 3.9.2010.END"; 

    /**
     * Shown in the main window title and in the About dialog.
     */
    static final String dateS = new String("3/9/2010");

    /**
     * Property keys under which the last directories, files, URL, theme and window sizes are
     * stored in the Preferences file.
     */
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
    static Preferences preferences = null;
    /**
     * Fallback values that every Preferences object built here is given, so a missing settings
     * file still yields a URL, browser size and save and print directories.
     */
    private final static Properties defaults = new Properties();

    static {
        defaults.setProperty(LAST_URL_KEY, "http://w3.lab.example/elvis/data");
        defaults.setProperty(BROWSER_HEIGHT_KEY, "360");
        defaults.setProperty(BROWSER_WIDTH_KEY, "640");

        // Builds the default save and print directory from the user's home, using the platform
        // separator so the path works on any OS.
        String save_and_print_dir = System.getProperty("user.home")
                + System.getProperty("file.separator") + "ElFresco"
                + System.getProperty("file.separator") + "data";
        defaults.setProperty(LAST_SAVE_KEY, save_and_print_dir);
        defaults.setProperty(LAST_PRINT_KEY, save_and_print_dir);
    }

    /**
     * Initialize the layout, create graph editor and append it
     */
    public void init() {
        // In application mode the program quits with status -1 when the upgrade manager says it
        // should not run; this check comes before any frame is built.
        if (application && !UpgradeManager.willRun()) {
            System.exit(-1);
        }
        if (!application) {
            preferences = new Preferences(defaults);
        }

        saveDirectory = new File(preferences.getProperty(LAST_SAVE_KEY));
        // Creates the save directory and any missing parents so later saves have a target.
        if (!saveDirectory.exists()) {
            saveDirectory.mkdirs();
        }

        // On macOS the Metal look and feel with its default theme is forced; a failure only prints
        // a message and the platform default stays in use.
        if (System.getProperty("os.name").toString().indexOf("Mac") != -1) {
            try {
                MetalLookAndFeel.setCurrentTheme(new DefaultMetalTheme());
                UIManager.setLookAndFeel(new MetalLookAndFeel());
            } catch (Exception exc) {
                System.out.println("Could not set ElVis look and feel");
            }
        }
        Container contentPane = getContentPane();
        fwr.desktopPane = new JDesktopPane();

        fwr.desktopPane.setDragMode(JDesktopPane.OUTLINE_DRAG_MODE);
        contentPane.add(fwr.desktopPane);
        // The frame manager must exist before the white board frame, which is built from it later
        // in init.
        frameManager = new JFrameManager(fwr.desktopPane);
        setJMenuBar(new FMenuBar(this));
        // Tooltips stay up 15 s, reappear after 0.5 s and first show after 0.4 s.
        ToolTipManager.sharedInstance().setDismissDelay(15000);
        ToolTipManager.sharedInstance().setReshowDelay(500);
        ToolTipManager.sharedInstance().setInitialDelay(400); // delay in ms 
        runIndex = 0; 
        runIndex2 = 0; 

        webDir = new String("http://w3.lab.example/fgweb/fwr/");
        fwr.plasmaFile = "/u/fwruser/w3_html/fwrpub/data/init.cdf";
        fwr.transmitterR = 4.5;
        fwr.transmitterZ = 0;
        fwr.transmitterDirection = 0;
        fwr.transmitterSize = 0.05;
        fwr.transmitterFocal = 3.0;
        fwr.transmitterWidth = 1.65;
        fwr.transmitterHeight = 1.;
        fwr.transmitterBottom = -0.5;
        fwr.transmitterVacuum = 0.5;
        fwr.transmitterSteps = -1;
        fwr.deltaKx = 1.0;
        fwr.deltaKy = 1.0;
        // Wavelengths come from the wave-number spacing as 2/delta; with both deltas at 1.0 each
        // wavelength is 2.0.
        fwr.lambdaX = (2.)/fwr.deltaKx;
        fwr.lambdaY = (2.)/fwr.deltaKy;
        fluctuationLevel = 0.01;
        fwr.rrMinMax = new double[2];
        fwr.zzMinMax = new double[2];

        // Regions are given left, bottom, right and top edges plus a 10 by 10 grid. With the
        // defaults the full region spans 4.5 - 1.65 = 2.85 to 4.5 in R and -0.5 to 0.5 in Z.
        fwr.full = new ComputeRegion("", fwr.transmitterR - fwr.transmitterWidth,
                                         fwr.transmitterBottom,
                                         fwr.transmitterR,
                                         fwr.transmitterBottom + fwr.transmitterHeight, 10, 10);
        fwr.full.setColor(new Color(0.0f, 1.0f, 0.0f));
        fwr.full.setThickness(2);
        // The vacuum region runs from 4.5 - 0.5 = 4.0 up to the transmitter at 4.5, with the same
        // vertical extent as the full region.
        fwr.vacuum = new ComputeRegion("Vacuum", fwr.transmitterR - fwr.transmitterVacuum,
                                             fwr.transmitterBottom,
                                             fwr.transmitterR,
                                             fwr.transmitterBottom + fwr.transmitterHeight, 10, 10);
        fwr.vacuum.setColor(new Color(0.0f, 0.0f, 1.0f));
        fwr.vacuum.setThickness(2);
        fwr.paraxial = new ComputeRegion[nFrequencies];
        fwr.fullwave = new ComputeRegion[nFrequencies];
        // Every frequency starts with the same geometry: paraxial from 3.7 to 4.0 and full wave
        // from 3.55 to 3.7, so the full-wave, paraxial and vacuum regions sit side by side moving
        // toward the transmitter.
        for (int i=0;i<nFrequencies;i++) {
            fwr.paraxial[i] = new ComputeRegion("Paraxial",
                                             fwr.transmitterR - fwr.transmitterVacuum - 0.3,
                                             fwr.transmitterBottom,
                                             fwr.transmitterR - fwr.transmitterVacuum ,
                                             fwr.transmitterBottom + fwr.transmitterHeight, 10, 10);
            fwr.fullwave[i] = new ComputeRegion("Full Wave",
                                             fwr.transmitterR - fwr.transmitterVacuum - 0.45,
                                             fwr.transmitterBottom,
                                             fwr.transmitterR - fwr.transmitterVacuum - 0.3,
                                             fwr.transmitterBottom + fwr.transmitterHeight, 10, 10);
            fwr.paraxial[i].twoColor = true;
            fwr.fullwave[i].twoColor = true;
        }

        // Only the application reads system properties for directories, servlet and server
        // addresses and the user name; the applet keeps the defaults and uses the built-in color
        // bands instead.
        if (application) {   // application version, not applet
            if (System.getProperty("fwr.dir") != null) {
                fwrDirectory = new String(System.getProperty("fwr.dir"));
            }

            fwr.setInputDirectory(fwrDirectory);
            if (System.getProperty("loadURLPath") != null) {
                initialPage = System.getProperty("loadURLPath");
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
            if (System.getProperty("web.dir") != null) {
                fwr.webDir = System.getProperty("web.dir");
            }
            if (System.getProperty("user.name") != null) {
                fwr.username = System.getProperty("user.name");
                System.out.println("user.name = " + fwr.username);
            }
        } else {
            setBands();
        }

// Logger         
        try {
            // The status panel logs locally unless the logfile system property is exactly "false".
            boolean local = true;
            if ((System.getProperty("logfile") != null) &&
                    (System.getProperty("logfile").equals("false"))) {
                local = false;
            }
            // Creates the status panel, adds it to the desktop and iconifies it; if this fails,
            // only the application shows a dialog and a stack trace.
            sp = new GlobalStatusPanel(application, preferences,
                    local, "ElFresco");
            desktopPane.add(sp);
            sp.setSize(400, 200);
            sp.show(true);
            sp.setVisible(true);
            sp.moveToFront();
            sp.setIcon(true);
        } catch (Exception exc) {
            if (application) {
                JOptionPane.showMessageDialog(null,
                        "unable to create system logger");
                exc.printStackTrace();
            }
        }
        // Starts the status panel on its own thread; actionPerformed stops it on Exit.
        new Thread(sp).start();

        fwr.driverFile = new String("####");


        if (initialPage == null) {
            initialPage = new String("http://www.lab.example");
        }

// SetUpFrame
        setUpFrame = new SetUpFrame(fwr);
        fwr.desktopPane.add(setUpFrame);
        setUpFrame.show();
        setUpFrame.setLocation(0,0);

// FluctuationFrame
        fluctuationFrame = new FluctuationFrame(fwr);
        fwr.desktopPane.add(fluctuationFrame);
        fluctuationFrame.show();
        fluctuationFrame.setLocation(0,300);

// TransmitterFrame
        fwr.antenna = new Antenna();
        fwr.antenna.set(fwr.transmitterR, fwr.transmitterZ, fwr.transmitterDirection, fwr.transmitterSize);
        fwr.antenna.defined = true;
        fwr.receiverV = new Vector(nReceivers);
        for (int i=0; i<nReceivers; i++) {
            Antenna receiver = new Antenna();
            receiver.set(0,0,0, 0.05);
            receiver.focalLength = 3.;
            receiver.setColor(Color.RED) ;
            fwr.receiverV.add(receiver);
        } // for i in receivers
        // The transmitter frame must exist before resetModel runs, because a successful model load
        // calls its setVacuum.
        transmitterFrame = new TransmitterFrame(fwr);  // TransmitterFrame
        fwr.desktopPane.add(transmitterFrame);
        transmitterFrame.show();
        // On screens at least 1600 pixels wide, the transmitter frame goes to x = 1000 and the
        // set-up frame moves below it to y = 620; narrower screens put the transmitter frame at x
        // = 400 and leave set-up at the origin.
        if (fwr.getToolkit().getScreenSize().width >= 1600) {
            transmitterFrame.setLocation(1000,0);
            setUpFrame.setLocation(1000, 620);
        } else {
            transmitterFrame.setLocation(400,0);
        }

// PlasmaFrame
        plasmaFrame = new PlasmaFrame(fwr);
        plasmaFrame.pack();
        fwr.desktopPane.add(plasmaFrame);
        plasmaFrame.show();
        // Loads the initial plasma profile into the plasma frame just built, which fills the R and
        // Z ranges when the load succeeds.
        resetModel("http://w3.lab.example/fwr/data/init.cdf");

        // A username system property overrides the one taken from user.name, and it is passed to
        // the credential frame built next.
        if (application && (System.getProperty("username") != null)) {
            fwr.username = System.getProperty("username");
            System.out.println("username for credentialFrame = " + fwr.username);

        }

// CredentialFrame
        credentialFrame = new CredentialFrame("FusionGrid Credential / Proxy",
                fwrServlet, credentialServer, this.username, this);
        credentialFrame.addCredentialEventListener(this);

        // The user name comes from the credential panel; a prefixed form of it becomes the third
        // argument to initUser when the user is registered with the servlet.
        userS = credentialFrame.credentialPanel.checkUsername(credentialFrame);
        pshrS = new String("el_"+userS);

        // In application mode a local address counts as already holding a credential, so no
        // password is asked for; elsewhere the password stays required and credential stays false
        // until checked.
        if (application) {
            System.out.println("Fwr main - checking IP");
            boolean PPL = credentialFrame.credentialPanel.isPPLAddress();

            // no password needed from a local address
            credentialFrame.credentialPanel.setPasswordRequired(!PPL);
            this.credential = PPL;
        } // if application
        fwr.desktopPane.add(credentialFrame);
        credentialFrame.show();
        credentialFrame.setLocation(740,648);

// GraphEditor
        whiteboardFrame = new WhiteBoardFrame(fwr.frameManager);
        fwr.desktopPane.add(whiteboardFrame);
        whiteboardFrame.show();

        graphEditor = new GraphEditor();
        fwr.desktopPane.add(graphEditor);
        graphEditor.show();

        frameManager.setGraphEditor(graphEditor);
        // Both graph frames are iconified; a refusal to iconify is ignored so the rest of init
        // still runs.
        try {
            whiteboardFrame.setIcon(true);
            graphEditor.setIcon(true);
        } catch (Exception exc) {
        }

        // Clicking the grid and antenna checkboxes fires their listeners as if the user had
        // toggled them, so the plot shows the grid and antenna at start.
        plasmaFrame.gridCB.doClick();
        plasmaFrame.antennaCB.doClick();

// Register the user with the servlet
        CPPGRequest comm2 = new CPPGRequest(fwrServlet);
        comm2.initUser(userS, "fwr", pshrS);

// Run History Frame
        historyFrame = new HistoryFrame(fwr); 
        historyFrame.update();
        fwr.desktopPane.add(historyFrame);
        historyFrame.show();
        historyFrame.setLocation(400,0);

    } // init

    /**
     * Asks the credential panel only while no credential is known; once true, the cached value is
     * returned without asking again.
     */
    public boolean checkCredential() {
        if (!credential) {
            credential = credentialFrame.credentialPanel.checkCredential();
        }
        return credential;
    }

    /**
     * Points the plasma frame and this instance at the new file, then loads the image from the
     * file name with "s" appended. A null result means failure: rrMinMax becomes null, while the
     * title, vacuum and zzMinMax keep their previous values.
     */
    public void resetModel(String fname) {
        plasmaFrame.fname = fname;
        plasmaFile = fname;
        fwr.rrMinMax =
                plasmaFrame.drawingP.getImage(new String(plasmaFrame.fname + "s"), 0);
        if (fwr.rrMinMax != null) {
            plasmaFrame.plotBorder.setTitle(plasmaFrame.fname);
            plasmaFrame.plotP.setBorder(plasmaFrame.plotBorder);
            fwr.transmitterFrame.setVacuum();
            fwr.zzMinMax = plasmaFrame.drawingP.getZZMinMax();
        }
    }

    /**
     * Reads the user name from the credential panel each time and stores it in the shared static
     * field as well as returning it.
     */
    public String getUsername() {
        this.username = credentialFrame.credentialPanel.checkUsername(credentialFrame);
        return this.username;
        }

    /**
     * Reads the passphrase from the credential panel on every call and keeps a copy in the static
     * field.
     */
    public String getPassphrase() {
        this.passphrase = credentialFrame.credentialPanel.getPassphrase();
        return this.passphrase;
    }

    public void displayStatus(String str) {
    }

    /**
     * Main program
     * @param args command line arguments
     * screenSize is a Dimension.  Get width and height fields.
     */
    public static void main(String args[]) {
        // version check.
        try {
            // A newer release brings up a yes/no prompt, and "yes" starts the download with any
            // download error ignored. An error in the check itself only prints a message, and
            // startup goes on.
            if (!UpgradeManager.isLatest()) {
                int import_value = JOptionPane.showConfirmDialog(null, "There is a new release of Elfresco available!\nWould you like to download it now?", "", JOptionPane.YES_NO_OPTION);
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
        // Must be set before init so init takes the application branch and reads system
        // properties.
        application = true;
        mainFrame = new JFrame("ELFRESCO     (" + dateS + ")");
        // Runs before any input directory is set; any failure opening the bands file makes
        // readBands use the built-in bands.
        fwr.readBands();
        if (application) {
            // default properties file
            try {
                // Settings live in the ElFresco folder under the user's home as settings.props; if
                // that cannot be opened, a defaults-only Preferences is used instead.
                preferences = new Preferences(new File(
                        System.getProperty("user.home")
                        + System.getProperty("file.separator") + "ElFresco"),
                        "settings", ".props", defaults);

            } catch (Exception exc) {
                System.out.println("unable to get system properties, probably running as an Applet");
            }
        }

        if (preferences == null) {
            preferences = new Preferences(defaults);
        }
        // Values are restored only when a settings file was loaded; a stored URL without "http" in
        // it is replaced with the default data location.
        if (preferences.loaded) {
            last_ext = preferences.getProperty(LAST_EXT_KEY);
            printDirectory = new File(preferences.getProperty(LAST_PRINT_KEY));
            browse_here = preferences.getProperty(LAST_URL_KEY);
            if (!browse_here.contains("http")) {
                browse_here = "http://w3.lab.example/elvis/data";
            }

            last_dir = preferences.getProperty(LAST_FILE_KEY);
            lastSave = preferences.getProperty(LAST_SAVE_KEY);
            saveDirectory = new File(lastSave);


        }
      
        if (printDirectory != null) {
            publicprintDirectory = printDirectory.toString();
        } else {
            printDirectory = null;
        }
        if (printDirectory != null) {
            publicprintDirectory = printDirectory.toString();
        }
        publicprintDirectory = null;
        // When settings were loaded, the stored theme name is looked up among the installed
        // look-and-feel names; a match installs that class, and otherwise Metal with its default
        // theme is used. Failures are printed and startup continues.
        if (preferences.loaded) {
            choice = preferences.getProperty("LAST_THEME_KEY");
            count = false;
            trial = 0;
            UIManager.LookAndFeelInfo[] LAFinfo = UIManager.getInstalledLookAndFeels();
            HashMap HMLAFinfo = new HashMap();
            String[] LAFNames = new String[LAFinfo.length + 1];
            for (int i = 0; i < LAFinfo.length; i++) {
                LAFNames[i] = LAFinfo[i].getName();
                HMLAFinfo.put(LAFinfo[i].getName(), LAFinfo[i].getClassName());
            }

            LAFNames[LAFinfo.length] = "ElVis Classic";
            String theme = (String) HMLAFinfo.get(choice);
            try {
                if (theme != null) {

                    UIManager.setLookAndFeel(theme);
                } else {
                    javax.swing.plaf.metal.MetalLookAndFeel.setCurrentTheme(new javax.swing.plaf.metal.DefaultMetalTheme());
                    UIManager.setLookAndFeel(new javax.swing.plaf.metal.MetalLookAndFeel());
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (UnsupportedLookAndFeelException e) {
                e.printStackTrace();
            }
        } else {
            // With no settings loaded, the application saves the defaults, so a settings file
            // exists on the next start.
            if (application) {
                preferences.save();
            }
        }
        fwr.init();
        mainFrame.getContentPane().add("Center", fwr);
        Dimension screenSize = fwr.getToolkit().getScreenSize();
        double scale = 0.9;

        // The window takes 90% of the screen height and 90% of the width, capped at 1600; a 1920
        // by 1080 screen gives 1600 by 972.
        int fheight = (int) (scale * screenSize.height);
        int fwidth = (int) Math.min(1600.0, scale * screenSize.width);
        String size;
        // The width, locationX and locationY system properties override the width and position;
        // each must parse as an integer.
        size = System.getProperty("width");
        if (size != null) {
            fwidth = (new Integer(size)).intValue();
        }

        mainFrame.setSize(fwidth, fheight);
        size = System.getProperty("locationX");
        int lx = 0;
        int ly = 0;
        if (size != null) {
            lx = (new Integer(size)).intValue();
        }
        size = System.getProperty("locationY");
        if (size != null) {
            ly = (new Integer(size)).intValue();
        }
        mainFrame.setLocation(new Point(lx, ly));

        mainFrame.setVisible(true);
        // Closing the main window ends the process without the preference save that the Exit menu
        // item does.
        mainFrame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                System.exit(0);
            }
        });
        mainFrame.setVisible(true);

        System.setProperty("sun.net.client.defaultConnectTimeout", "15000");
    }

    /**
     * Six built-in bands, each built from six integers and chained so that each band's last three
     * values equal the next band's first three.
     */
    private void setBands() {
        fwr.colorBand = new ColorBand[6];
        fwr.colorBand[0] = new ColorBand(80, 80, 80, 128, 0, 128);
        fwr.colorBand[1] = new ColorBand(128, 0, 128, 0, 0, 255);
        fwr.colorBand[2] = new ColorBand(0, 0, 255, 0, 150, 255);
        fwr.colorBand[3] = new ColorBand(0, 150, 255, 255, 255, 0);
        fwr.colorBand[4] = new ColorBand(255, 255, 0, 255, 0, 0);
        fwr.colorBand[5] = new ColorBand(255, 0, 0, 245, 245, 245);
    } // setBands

    private void readBands() {
        BufferedReader bandsF = null;
        try {
            // Looks for bands.txt in the input directory first, then in the base directory; if
            // neither can be opened, the built-in bands are used and nothing more is read.
            String filen = new String(fwr.getInputDirectory() +
                    "/bands.txt");

            File f = new File(filen);
            if (f.exists()) {
                bandsF = new BufferedReader(new FileReader(filen));
            } else {
                filen = new String(fwrDirectory + "/bands.txt");
                bandsF = new BufferedReader(new FileReader(filen));
            }
        } catch (Exception exc) {
            System.err.println("Using fallback colors.");
            setBands();
            return;
        }

        String numberS = new String();
        try {
            // The first token of the first line gives the band count; a bad or missing count
            // leaves numberBands as before, and each band after that is read from the same reader
            // in order.
            String line = bandsF.readLine();
            if (line != null) {
                StringTokenizer st = new StringTokenizer(line);
                numberS = st.nextToken();
                numberBands = new Integer(numberS).intValue();
            }
        } catch (Exception exc) {
            System.err.println("exception " + exc);
            System.err.println("Could not read number of bands");
        }
        fwr.colorBand = new ColorBand[numberBands];
        for (int i = 0; i < numberBands; i++) {
            fwr.colorBand[i] = new ColorBand();
            fwr.colorBand[i].read(bandsF);
        }
        return;
    } // readBands


// Fwr implements CredentialEventListener

    public void credentialEventOccurred(CredentialEvent ce) {
        System.out.println("credentialEventOccurred !!");
        System.out.println("  " + ce.getValid());
        if (ce.getValid() && firstCredentialEvent) {
            historyFrame.updateB.doClick();
            firstCredentialEvent = false;
        }
    }


// ActionListener

    public void actionPerformed(ActionEvent event) {
        String label = event.getActionCommand();
        // Exit always stops the status panel, but only the application saves preferences and ends
        // the process.
        if (label.equals("Exit")) {
            sp.stop();
            if (application) {
                System.runFinalization();
                preferences.save();
                System.exit(0);
            }
        } else if (label.equals("Save Run")) {
            // Sends the three plasma scale fields, separated by single spaces, to the servlet
            // through a new driver.
            String buffer;
            buffer = new String(plasmaFrame.neScaleTF.getText() + " " +
                    plasmaFrame.teScaleTF.getText()  + " " +
                    plasmaFrame.bScaleTF.getText());
            FwrDriver driver = new FwrDriver(this.fwr);
            driver.sendToServlet(fwrServlet, buffer, false);
        } else if (label.equals("Load Graph")) {
            JFileChooser chooser = new JFileChooser();
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            chooser.setDialogTitle("Load Graph");
            chooser.setFileFilter(ElvisFileFilter.G);
            try {
                chooser.setCurrentDirectory(new File(System.
                        getProperty("user.dir")));
            } catch (Exception exc) {
                System.out.println(exc);
            }

            int returnVal = chooser.showOpenDialog(this);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                File f = chooser.getSelectedFile();
                String filen = null;
                try {
                    filen = f.getCanonicalPath();
                } catch (Exception exc) {
                    System.err.println(exc);
                }

                // Only an existing file whose canonical path ends in .gw is opened; anything else
                // shows a not-found dialog.
                if (!f.exists() || (!filen.endsWith(".gw"))) {
                    JOptionPane.showMessageDialog(desktopPane,
                            filen + " not Found",
                            "File Not Found",
                            JOptionPane.ERROR_MESSAGE);
                } else {
                    // The graph is read from the file, put in a 300 by 300 frame tied to the white
                    // board, placed at (30,30) and brought to the front.
                    GraphWindow gw = new GraphWindow(filen);
                    gw.read(filen);
                    GraphFrame gf = new GraphFrame(gw, 300,300,null);
                    gf.setWhiteBoardFrame(fwr.whiteboardFrame);
                    gf.setLocation(30,30);
                    fwr.desktopPane.add(gf);
                    gf.moveToFront();
                }
            } // if OK to open file.

        } else if (label.equals("About")) {
            JOptionPane.showMessageDialog(desktopPane,
                    "Full Wave Reflectometer Simulation\n" +
                    "Developed at the Example Research Laboratory\n" +
                    "    " + dateS + "\n" +
                    "Contact:  Example Maintainer\n" +
                    "    maintainer@lab.example");
        } else if (label.equals("Plasma")) {
                // Each window command de-iconifies its frame, brings it forward and moves it to a
                // fixed spot; a refusal to de-iconify is ignored.
                try {
                    plasmaFrame.setIcon(false);
                    plasmaFrame.toFront();
                    plasmaFrame.setLocation(0,0);
                } catch (Exception exc) {
                } 
        } else if (label.equals("Transmitter")) {
                try {
                    transmitterFrame.setIcon(false);
                    transmitterFrame.toFront();
                    transmitterFrame.setLocation(400,0);
                } catch (Exception exc) {
                }
        } else if (label.equals("Fluctuation")) {
                try {
                    fluctuationFrame.setIcon(false);
                    fluctuationFrame.toFront();
                    fluctuationFrame.setLocation(0,300);
                } catch (Exception exc) {
                }
        } else if (label.equals("Run History")) {
                try {
                    historyFrame.setIcon(false);
                    historyFrame.toFront();
                    historyFrame.setLocation(300,0);
                } catch (Exception exc) {
                }
        } else if (label.equals("Credential")) {
                try {
                    credentialFrame.setIcon(false);
                    credentialFrame.toFront();
                    credentialFrame.setLocation(100,0);
                } catch (Exception exc) {
                }
        } else if (label.equals("Set Up")) {
                try {
                    setUpFrame.setIcon(false);
                    setUpFrame.toFront();
                    setUpFrame.setLocation(0,0);
                } catch (Exception exc) {
                }
        }

    } // actionPerformed

    public boolean hasCredential() {
        return credential;
    }

    public void setInputDirectory(String inDir) {
        this.inputDirectory = inDir;
    }

    public String getInputDirectory() {
        return this.inputDirectory;
    }

    /**
     * Clears the selection flag on every paraxial and full-wave region, then sets it on both
     * regions for the given frequency, so exactly one pair is selected.
     */
    public void selectComputeRegion(int frequency) {
        for (int i = 0; i < nFrequencies; i++) {
            ComputeRegion c = fullwave[i];
            paraxial[i].selected = false;
            c.selected = false;
        }

        ComputeRegion c = fullwave[frequency];
        paraxial[frequency].selected = true;
        c.selected = true;
    } // selectComputeRegion

    /**
     * Shows or hides the paraxial and full-wave regions of every frequency together.
     */
    public void showComputeRegions(boolean s) {
        for (int i = 0; i < nFrequencies; i++) {
            ComputeRegion c = fullwave[i];
            paraxial[i].show = s;
            c.show = s;
        }

    } // showComputeRegions

    /**
     * Moves every per-frequency region to the same bottom edge; setCRHeight does the same for
     * height.
     */
    public void setCRBottom(double b) {
        for (int i = 0; i < nFrequencies; i++) {
            ComputeRegion c = fullwave[i];
            c.setBottom(b);
            paraxial[i].setBottom(b);
        }
    } // setCRBottom

    public void setCRHeight(double h) {
        for (int i = 0; i < nFrequencies; i++) {
            ComputeRegion c = fullwave[i];
            c.setHeight(h);
            paraxial[i].setHeight(h);
        }
    } // setCRHeight

    /**
     * Re-stacks the regions after the vacuum region changes: in right-to-left mode each paraxial
     * region ends at the vacuum's left edge and each full-wave region ends at that paraxial
     * region's left edge. The transmitter frame then recomputes the full-wave center.
     */
    public void vacuumChanged(boolean rightToLeft) {
        for (int i = 0; i < nFrequencies; i++) {
            paraxial[i].setRightToLeft(rightToLeft);
            fullwave[i].setRightToLeft(rightToLeft);
            if (rightToLeft) {
                paraxial[i].setRight(vacuum.llx);
                fullwave[i].setRight(paraxial[i].llx);
            } else {
                paraxial[i].setLeft(vacuum.urx);
                fullwave[i].setRight(paraxial[i].urx);
            }
        } // for i
        transmitterFrame.setFullWaveCenter();
    } // vacuumChanged

    /**
     * Returns the smallest left edge of the outermost region across all frequencies: the full-wave
     * region when it runs right to left, the paraxial region otherwise.
     */
    public double getCRLeft() {
        double left = Double.MAX_VALUE;
        for (int i = 0; i < nFrequencies; i++) {
            ComputeRegion c = fullwave[i];
            double x;
            if (c.rightToLeft) {
                x = c.llx;
            } else {
                x = paraxial[i].llx;
            }
            if (x < left) {
                left = x;
            }
        }
        return left;
    }


    /**
     * Asks the servlet for the next run ID for the current user, stores it as the driver file name
     * and shows it in the set-up frame before returning it.
     */
    public String getNextRunID() {
        CPPGRequest comm2 = new CPPGRequest(fwrServlet);
        username = credentialFrame.credentialPanel.checkUsername(credentialFrame);
        driverFile =
            comm2.getNextRunID(username, "fwr");

            setUpFrame.driverTF.setText(driverFile);
        return driverFile;
    }  // getNextRunID


} // Fwr
