/*
 * Drives the ElVis viewer end to end. A class-level setup calls ElVis.main with user.home set to a
 * new temporary directory, and each test writes an input file there (netCDF through
 * NetcdfFileWriteable, EML from the EML constant) and opens it from the menu bar. The helper menu
 * clicks an item later on the event thread, waits for the JFileChooser it shows, answers it and
 * then lets the remaining events run; dialog polls the open windows, and button and find walk
 * component trees. Reads of Swing state go through onEDT, which carries exceptions and errors back
 * to the test thread so assertions made on the event thread still fail the test.
 */
package sv.graph;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import sv.graph.browser.URLBrowser;
import ucar.ma2.ArrayFloat;
import ucar.ma2.DataType;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriteable;

/**
 * Starts the viewer as its main does, with no server reachable and the settings in a new home,
 * and drives it through its menus and file dialogs.
 */
public class ElVisTest {

	/**
	 * Temporary directory used as user.home; the settings file and every file a test writes live
	 * here.
	 */
	static File home;

	/**
	 * One window of one row and two columns, each cell holding one three-point data set: "up"
	 * rises 1, 3, 7 and "down" falls 5, 4, 2. Tests replace the window name to tell their frames
	 * apart.
	 */
	static final String EML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<visualstate>\n"
			+ " <graphwindow name=\"Two graphs\" rows=\"1\" columns=\"2\" graphtype=\"fx\">\n"
			+ "  <graph row=\"0\" column=\"0\" graphtype=\"fx\" title=\"Rising\">\n"
			+ "   <data1d name=\"up\"><point x=\"0\" y=\"1\"/><point x=\"1\" y=\"3\"/><point x=\"2\" y=\"7\"/></data1d>\n"
			+ "  </graph>\n"
			+ "  <graph row=\"0\" column=\"1\" graphtype=\"fx\" title=\"Falling\">\n"
			+ "   <data1d name=\"down\"><point x=\"0\" y=\"5\"/><point x=\"1\" y=\"4\"/><point x=\"2\" y=\"2\"/></data1d>\n"
			+ "  </graph>\n"
			+ " </graphwindow>\n"
			+ "</visualstate>\n";

	@BeforeClass
	public static void startViewer() throws Exception {
		home = Files.createTempDirectory("elvishome").toFile();
		System.setProperty("user.home", home.getPath());
		System.setProperty("forceRun", "true");
		ElVis.main(new String[0]);
		// isShowing is read on the event thread through onEDT.
		onEDT(() -> assertTrue(ElVis.mainFrame.isShowing()));
		// By the time main returns, the settings file is expected under the new home.
		assertTrue(new File(home, "Elvis/settings.props").exists());
	}

	@AfterClass
	public static void stopViewer() throws Exception {
		onEDT(() -> {
			ElVis.sp.stop();
			ElVis.mainFrame.dispose();
		});
	}

	@Test
	public void netCDFFileOpensAndItsVariablePlotsIntoTheCell() throws Exception {
		File nc = new File(home, "shot.nc");
		// Four points along a single dimension named x. Both arrays are later compared exactly
		// (delta 0) with the data set the cell plots.
		float[] x = { 0f, 0.5f, 1f, 1.5f };
		float[] density = { 1f, 4f, 9f, 16f };
		NetcdfFileWriteable w = NetcdfFileWriteable.createNew(nc.getPath(), false);
		Dimension d = w.addDimension("x", x.length);
		w.addVariable("x", DataType.FLOAT, new Dimension[] { d });
		w.addVariable("density", DataType.FLOAT, new Dimension[] { d });
		// create ends the declaration of the dimension and variables; the writes must come after
		// it.
		w.create();
		w.write("x", ArrayFloat.factory(x));
		w.write("density", ArrayFloat.factory(density));
		w.close();

		menu("netCDF file", nc);
		GraphFrame[] frame = new GraphFrame[1];
		onEDT(() -> {
			GraphFrame gf = frame[0] = ElVis.frameManager.getSelected();
			assertEquals("shot.nc", gf.getTitle());
			assertNotNull(gf.netCDFPanel);
			assertTrue(gf.netCDFPanel.mainPanel.isShowing());
			// The button text, with two spaces and the variable length 4 in brackets, must match
			// exactly, because button compares with equals.
			button(gf, "density  [4]").doClick();
			button(gf, "Plot").doClick();
		});
		// the panel plots in a later event
		onEDT(() -> {
			// A separate invokeAndWait lets the events queued by the two clicks run before the
			// first cell's graph is read.
			Fx fx = frame[0].scopePanel.getGraphPanel(0, 0).getGraph();
			assertArrayEquals(x, fx.dataset.get(0).x, 0f);
			assertArrayEquals(density, fx.dataset.get(0).fx, 0f);
			// a right press opens the popup menu, which stays open as the frame is activated
			GraphPanel gp = frame[0].scopePanel.getGraphPanel(0, 0);
			// The arguments are click count 1, popupTrigger true and button 3, at point 50,50 of
			// the panel.
			gp.dispatchEvent(new java.awt.event.MouseEvent(gp, java.awt.event.MouseEvent.MOUSE_PRESSED,
					System.currentTimeMillis(), java.awt.event.InputEvent.BUTTON3_DOWN_MASK, 50, 50, 1, true, 3));
			frame[0].setSelected(true);
		});
		onEDT(() -> {
			// This check runs in a later event, so whatever setSelected queued has run. A
			// non-empty selected path means a menu is still open; clearing it keeps the open menu
			// from reaching later tests.
			assertTrue(javax.swing.MenuSelectionManager.defaultManager().getSelectedPath().length > 0);
			javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath();
		});
	}

	@Test
	public void emlFileOpensAndSavedGraphWindowFileLoadsTheSameGraphs() throws Exception {
		File eml = new File(home, "two.eml");
		FileWriter out = new FileWriter(eml);
		out.write(EML);
		out.close();
		File gw = new File(home, "two.gw");

		// The first frame keeps the two graphs read from EML; the second cell must hold 5, 4, 2.
		menu("ElVis Mark-Up Language file", eml);
		GraphFrame[] frames = new GraphFrame[2];
		onEDT(() -> {
			frames[0] = ElVis.frameManager.getSelected();
			assertEquals("Two graphs", frames[0].getTitle());
			assertEquals(2, frames[0].graphPanelV.size());
			assertArrayEquals(new float[] { 5, 4, 2 }, frames[0].scopePanel.getGraphPanel(0, 1).getGraph().dataset.get(0).fx, 0f);
		});

		// Save writes the selected frame to gw. Reopening that file as a GraphWindow file must
		// give a new frame with the same title, and the same name and points in both cells.
		menu("Save", gw);
		assertTrue(gw.length() > 0);
		menu("GraphWindow file", gw);
		onEDT(() -> {
			frames[1] = ElVis.frameManager.getSelected();
			assertNotSame(frames[0], frames[1]);
			assertEquals("Two graphs", frames[1].getTitle());
			for (int c = 0; c < 2; c++) {
				Data1D before = frames[0].scopePanel.getGraphPanel(0, c).getGraph().dataset.get(0);
				Data1D after = frames[1].scopePanel.getGraphPanel(0, c).getGraph().dataset.get(0);
				assertEquals(before.name, after.name);
				assertArrayEquals(before.x, after.x, 0f);
				assertArrayEquals(before.fx, after.fx, 0f);
			}
		});
		// After the save, the LAST_SAVE_KEY preference holds the directory of the saved file, here
		// home itself.
		assertEquals(home.getPath(), ElVis.preferences.getProperty(ElVis.LAST_SAVE_KEY));
	}

	@Test
	public void deleteColumnTakesOutItsCellsAndGraphs() throws Exception {
		File eml = new File(home, "delete.eml");
		FileWriter out = new FileWriter(eml);
		out.write(EML.replace("Two graphs", "Delete"));
		out.close();
		menu("ElVis Mark-Up Language file", eml);
		onEDT(() -> {
			GraphFrame gf = ElVis.frameManager.getSelected();
			// All selections are cleared first, so only cell (0,0) is selected when Delete Column
			// runs, leaving the column that holds "down".
			gf.scopePanel.unselectAll();
			gf.scopePanel.getGraphPanel(0, 0).setSelected(true);
			// The effect of the click is checked in the same event, so the deletion has finished
			// by the time the click returns.
			button(ElVis.Elvis.getJMenuBar(), "Delete Column").doClick();
			assertEquals(1, gf.nColumns);
			assertEquals(1, gf.graphPanelV.size());
			assertEquals(1, gf.graphWindow.graphV.size());
			assertEquals("down", gf.scopePanel.getGraphPanel(0, 0).getGraph().dataset.get(0).name);
		});
	}

	@Test
	public void netCDFEventOpensTheFileItNames() throws Exception {
		File nc = new File(home, "event.nc");
		NetcdfFileWriteable w = NetcdfFileWriteable.createNew(nc.getPath(), false);
		Dimension d = w.addDimension("x", 2);
		w.addVariable("x", DataType.FLOAT, new Dimension[] { d });
		w.create();
		w.write("x", ArrayFloat.factory(new float[] { 1, 2 }));
		w.close();
		onEDT(() -> {
			// The event uses this test as its source, and setURL is given the file as a file: URI
			// string.
			sv.graph.event.NetCDFEvent e = new sv.graph.event.NetCDFEvent(this);
			e.setURL(nc.toURI().toString());
			ElVis.Elvis.netCDFEventOccurred(e);
			GraphFrame gf = ElVis.frameManager.getSelected();
			assertEquals("event.nc", gf.getTitle());
			assertNotNull(gf.netCDFPanel);
		});
	}

	@Test
	public void browserLoadsDataLinksAndShowsOtherPages() throws Exception {
		File eml = new File(home, "linked.eml");
		FileWriter out = new FileWriter(eml);
		out.write(EML.replace("Two graphs", "Linked"));
		out.close();
		File page = new File(home, "index.html");
		out = new FileWriter(page);
		out.write("<html><body><a href=\"linked.eml\">data</a></body></html>");
		out.close();
		ElVis.preferences.setProperty(ElVis.LAST_URL_KEY, page.toURI().toString());

		URLBrowser[] shown = new URLBrowser[1];
		// Frame count before browsing: a page that fails to load must add none, and the data link
		// must add exactly one.
		int frames = ElVis.frameManager.getGraphFrames().size();
		onEDT(() -> {
			button(ElVis.Elvis.getJMenuBar(), "Browse URL").doClick();
			shown[0] = (URLBrowser) ElVis.Elvis.desktop.getSelectedFrame();
		});
		// a missing page after the first one still gives its message
		String missing = new File(home, "missing.html").toURI().toString();
		// invokeLater is used because setPage shows a message dialog; invokeAndWait would not
		// return until that dialog closed, and the test thread has to find and close it.
		SwingUtilities.invokeLater(() -> shown[0].setPage(missing));
		JOptionPane message = dialog(JOptionPane.class);
		assertEquals("Failed to connect to " + missing, message.getMessage());
		// Disposing the dialog's window lets the event that showed it carry on, so the next onEDT
		// call can run.
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(message).dispose());
		onEDT(() -> {
			URLBrowser browser = shown[0];
			assertTrue(browser.isShowing());
			assertEquals(frames, ElVis.frameManager.getGraphFrames().size());

			// An EML URL is expected to open as a new graph frame named after its window, and the
			// browser is no longer showing.
			browser.setPage(eml.toURI().toString());
			assertEquals("Linked", ElVis.frameManager.getSelected().getTitle());
			assertEquals(frames + 1, ElVis.frameManager.getGraphFrames().size());
			assertFalse(browser.isShowing());
		});
	}

	/**
	 * Like Runnable but allowed to throw checked exceptions, so test bodies can call throwing
	 * methods directly.
	 */
	interface Step {
		void run() throws Exception;
	}

	/** Runs step on the event thread and rethrows what it throws. */
	static void onEDT(Step step) throws Exception {
		// One-element arrays carry the outcome out of the lambda. Exceptions and Errors such as
		// AssertionError are kept apart so each can be rethrown with its own type.
		Exception[] failure = new Exception[1];
		Error[] error = new Error[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				step.run();
			} catch (Exception e) {
				failure[0] = e;
			} catch (Error e) {
				error[0] = e;
			}
		});
		// At most one of the two is set, since the step stops at its first throw.
		if (failure[0] != null)
			throw failure[0];
		if (error[0] != null)
			throw error[0];
	}

	/** Chooses the menu item and answers its file dialog with f. */
	static void menu(String label, File f) throws Exception {
		AbstractButton item = button(ElVis.Elvis.getJMenuBar(), label);
		// The click opens a modal file chooser that blocks the event it runs in, so it is queued
		// with invokeLater while the test thread goes looking for the chooser.
		SwingUtilities.invokeLater(() -> item.doClick());
		JFileChooser dialog = dialog(JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			dialog.setSelectedFile(f);
			dialog.approveSelection();
		});
		// the command runs on once the dialog is closed
		onEDT(() -> { });
	}

	/** Waits for a dialog that shows a component of that type. */
	static <T extends Component> T dialog(Class<T> type) throws Exception {
		// Polls up to 100 times, 100 ms apart (about ten seconds), then fails the assertion if
		// nothing was found.
		T found = null;
		for (int i = 0; i < 100 && found == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					found = find(w, type);
				}
			}
		}
		assertNotNull("no dialog with a " + type.getSimpleName(), found);
		return found;
	}

	/** The button or menu item under c with that text. */
	static AbstractButton button(Component c, String text) {
		// JMenu is itself an AbstractButton, so it is never matched. Its items are searched
		// through getMenuComponents, which reaches the entries of its popup that getComponents
		// does not list.
		if (c instanceof AbstractButton && !(c instanceof JMenu) && text.equals(((AbstractButton) c).getText())) {
			return (AbstractButton) c;
		}
		// Components that are not containers get an empty array, which ends the recursion there.
		Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents()
				: c instanceof Container ? ((Container) c).getComponents() : new Component[0];
		for (Component child : children) {
			AbstractButton b = button(child, text);
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	/**
	 * Depth-first search that returns the first component of the type, c itself included, or null
	 * when there is none.
	 */
	static <T> T find(Component c, Class<T> type) {
		if (type.isInstance(c)) {
			return type.cast(c);
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				T t = find(child, type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
