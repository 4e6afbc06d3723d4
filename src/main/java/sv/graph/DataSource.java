/*
 * Identifies a data source by application, user, host and id, and delivers graph windows to an
 * ElVis display, either over a socket to a proxy or into an EML file. register stores the proxy
 * host and port, or an EML file path, and later calls reuse them; each send opens a fresh socket.
 * writeEML turns a GraphWindow and its graphs, axes, labels, table cells, contour grids, data
 * points and whiteboard annotations into XML visualstate text, and outputEML writes that text to a
 * numbered file or to the proxy with retries. Binary messages start with a command int and a zero,
 * followed by the identity as length-prefixed strings, which read parses back. match compares
 * identities field by field, using "*" or regular-expression patterns.
 */
package sv.graph;

import java.awt.Color;
import java.awt.Font;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.JTextField;

public class DataSource {
	/**
	 * The four identity fields default to "*", which match treats as matching any value;
	 * write(DataOutputStream) sends them after every command.
	 */
	String appName = "*";
	String user = "*";
	String host = "*";
	String id = "*";
	boolean selected = false;

	// Name of computer where proxy resides
	String proxyName;
	// Port number of proxy service
	int proxyPort;

	/**
	 * Port used by register when neither an argument nor the elvis.port system property supplies
	 * one.
	 */
	public static final int DEFAULT_PORT = 7654;

	/**
	 * Set by outputEML when it writes a file and left non-null after that file is closed;
	 * closeWindows and write(VisualState) test it to choose the out stream instead of a socket.
	 */
	private FileOutputStream fileOutputStream = null;
	/**
	 * Supplied through setOutputstream; writeEmptyVS and the file branches write here, and if it
	 * was never set their NullPointerException is caught inside each method.
	 */
	private DataOutputStream out;
	/**
	 * Created anew for each writeEML call that is given a frame, and hidden on both the normal and
	 * the exception exit.
	 */
	private ProgressFrame progress;

	/**
	 * Holds a path given to register in place of a host name; while set, writeEML writes to that
	 * file whenever no file name is passed.
	 */
	private String emlName = null;

	// Constructors.
	public DataSource() {
		// Only the host field is filled in here; if the lookup fails it stays "*", which matches
		// any host.
		try {
			host = InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			System.out.println("Could not get localHost");
		}
	}

	/**
	 * Host is not set here, so it keeps the "*" wildcard; each null argument likewise leaves its
	 * field as "*".
	 */
	public DataSource(String aName, String uName, String iName) {
		if (aName != null) {
			appName = new String(aName);
		}
		if (uName != null) {
			user = new String(uName);
		}
		if (iName != null) {
			id = new String(iName);
		}
	}

	/**
	 * Host and port come only from system properties and defaults.
	 */
	public boolean register() {
		return register(null, null);
	}

	// Register with an ElVis proxy. Host and port fall back to the
	// elvis.host and elvis.port system properties.
	public boolean register(String proxy, String proxyS) {
		// Port precedence is the argument, then elvis.port, then DEFAULT_PORT; a non-numeric value
		// throws NumberFormatException out of this method, since nothing here catches it.
		if (proxyS != null) {
			proxyPort = (new Integer(proxyS)).intValue();
		} else {
			String port = System.getProperty("elvis.port");
			if (port != null) {
				proxyPort = (new Integer(port)).intValue();
			} else {
				proxyPort = DEFAULT_PORT;
			}
		}
		boolean rval;
		// Host precedence is the argument, then elvis.host; if both are null, null is passed on
		// and the overload substitutes the local host name.
		if (proxy != null) {
			rval = register(proxy, proxyPort);
		} else {
			String host = System.getProperty("elvis.host");
			if (host != null) {
				rval = register(host, proxyPort);
			} else {
				rval = register(proxy, proxyPort);
			}
		}
		return rval;
	}

	/**
	 * Records the proxy address in proxyName and proxyPort, which sendData, closeWindows,
	 * write(VisualState) and outputEML reuse, then sends one registration message on a short-lived
	 * socket. Returns true only if the connection opened and the identity was written without
	 * error.
	 */
	protected boolean register(String host, int port) {
		Socket s;
		boolean rval = false;

		// A host starting with "/" or "." names an EML output file
		if (host != null) {
			if (host.startsWith("/") || host.startsWith(".")) {
				// Nothing is sent in this case and proxyName keeps its earlier value; later
				// writeEML calls without a file name go to this path.
				emlName = new String(host);
				return true;
			}
		}

		if (host != null) {
			proxyName = host;
		} else {
			// If the lookup fails, proxyName keeps whatever value it had before.
			try {
				proxyName = InetAddress.getLocalHost().getHostName();
			} catch (Exception e) {
				System.out.println("Could not get localHost for registration");
			}
		}
		proxyPort = port;
		try {
			s = new Socket(proxyName, proxyPort);
			DataOutputStream o = new DataOutputStream(s.getOutputStream());
			// The registration message is the command, an informational word 0, then the source
			// identity.
			o.writeInt(GraphWindowServer.REGISTER_DATASOURCE);
			o.writeInt(0); // Informational = 0
			// write returns its exception rather than throwing it, so the socket is still closed
			// and only the return value reports the failure.
			Exception e = write(o);
			s.close();
			if (e == null) {
				rval = true;
			}
		} catch (Exception e) {
			System.out.println("\nCan't register with ElVis running on "
					+ proxyName + " using port " + proxyPort);
			System.out.println(e);
		}
		return rval;
	}

	/**
	 * Opens a new connection to the address stored by the last register call and writes data
	 * exactly as given, with no command header; failures are printed and not reported to the
	 * caller.
	 */
	public void sendData(String name, int nWindow, byte[] data) {
		Socket s;
		try {
			s = new Socket(proxyName, proxyPort);
			DataOutputStream o = new DataOutputStream(s.getOutputStream());
			o.write(data, 0, data.length);
			// size() counts the bytes written through this stream, here data.length.
			System.out.println("written:  " + o.size());
			o.flush();
			s.close();
		} catch (Exception e) {
			System.out.println("sendData - " + e);
		}
	}

	/**
	 * Works like the socket part of register but sends PINGED to the given address without storing
	 * it; any exception, including a refused connection, yields false.
	 */
	protected boolean ping(String host, int port) {
		Socket s;
		boolean rval = false;

		try {
			s = new Socket(host, port);
			DataOutputStream o = new DataOutputStream(s.getOutputStream());
			o.writeInt(GraphWindowServer.PINGED);
			o.writeInt(0); // Informational = 0
			Exception e = write(o);
			s.close();
			if (e == null) {
				rval = true;
			}
		} catch (Exception e) {
		}
		return rval;
	}

	public void closeWindows() {
		// Send the close-windows command followed by the source.
		int iComm = GraphWindowServer.CLOSE_WINDOWS;
		int info = 0;
		int i;
		Socket s;
		// Once a file has been written (fileOutputStream set), the message goes to out; otherwise
		// it goes to the proxy over a new socket.
		if (fileOutputStream != null) {
			try {
				out.writeInt(iComm);
				out.writeInt(info);
				write(out);
				out.flush();
			} catch (Exception e) {
			}
		} else {
			// Up to ten connection attempts one second apart; setting i to 11 ends the loop after
			// a success. On the tenth failure (i == 9) the error is printed and there is no sleep.
			// Errors from write(o) are returned rather than thrown, so they do not cause a retry.
			for (i = 0; i < 10; i++) {
				try {
					s = new Socket(proxyName, proxyPort);
					DataOutputStream o = new DataOutputStream(
							s.getOutputStream());
					o.writeInt(iComm);
					o.writeInt(info);
					write(o);
					s.close();
					i = 11;
				} catch (Exception e) {
					if (i == 9) {
						System.out
								.println("\nwrite(GraphWindow) Can't send source.");
						System.out.println(e);
					} else {
						try {
							SleepThread.sleep(1000);
						} catch (Exception ff) {
							System.out.println("Can't sleep.");
						}
					}
				}
			}
		}
	}

	/**
	 * Writes a visualstate document with no graph windows to out; any failure is only printed.
	 */
	public void writeEmptyVS() {
		String empty = new String("");
		empty = empty + "<?xml version='1.0' encoding='utf-8'?>\r\n";
		empty = empty + "  <visualstate>\r\n";
		empty = empty + "  </visualstate>";

		StringBuffer eml = new StringBuffer(empty);
		try {
			byte data[] = eml.toString().getBytes();
			out.write(data);
			out.flush();
		} catch (Exception e) {
			System.out.println("Could not write graph window to stream");
		}
	}

	// Write the visual stream for each GraphWindow separately.
	public void write(GraphWindow w, int command) {
		// Sends the given command as a complete document (both flags true) with no file name, so
		// the destination is chosen from emlName, ELVIS_SERVER or the proxy.
		writeEML(w, command, null, false, null, new boolean[] { true, true });
	}

	// Write the visual stream for each GraphWindow separately.
	public void write(GraphWindow w) {
		// Same as the two-argument form with GRAPHWINDOW_DISPLAY as the command.
		writeEML(w, GraphWindowServer.GRAPHWINDOW_DISPLAY, null, false, null, new boolean[] { true, true });
	}

	/**
	 * This method writes the GraphWindow.
	 * 
	 * @param w
	 *            the graph window to write
	 * @param command
	 *            the command to output. normally GRAPHWINDOW_DISPLAY
	 * @param eName
	 *            if toFile is true then use this as the filename and add a
	 *            index to ensure uniqueness.
	 * @param toFile
	 *            write to a file instead of the proxy
	 * @param frame
	 *            if non null, a progress frame is shown over it
	 * @param flags
	 *            an array of two boolean flags: one to indicate whether
	 *            beginning xml tags should be printed and the other flag is to
	 *            indicate whether ending xml tags should be printed
	 * 
	 * @return Returns true if succeeds and false if fails
	 */
	public boolean writeEML(GraphWindow w, int command, String eName,
			boolean toFile, GraphFrame frame, boolean[] flags) {
		// Builds the whole document in dataStringBuffer in this order: header (if flags[0]),
		// graphwindow start tag, then for each graph its tag, axes, labels, table or contour
		// content, data series and whiteboard, and finally the closing tags. Any exception while
		// building or sending is caught; it hides the progress frame and makes the method return
		// false.
		try {
			if (frame != null) {
				progress = new ProgressFrame(frame);
				progress.setVisible(true);
				progress.setText("Saving graph window...");
			}
			String data1d = new String("");
			String data2d = new String("");
			String eml = new String("");
			StringBuffer dataStringBuffer = new StringBuffer();

			// Attributes of graph:
			String graphName = new String("New");
			String graphLegendTitle = new String();

			// Table dimensions:
			int nRows = 0;
			int nCol = 0;

			String indexText = new String();
			float indexValue = 0;

			// Initialize Eml string
			if (flags[0]) {
				eml = eml + "<?xml version='1.0' encoding='utf-8'?>\r\n";
				eml = eml + "  <visualstate>\r\n";
			}

			// Add graphwindow start tag
			eml = eml + "    <graphwindow command=\"" + command + "\"";
			eml = eml + " appname=\"" + w.application + "\"";
			eml = eml + " user=\"" + w.user + "\"";
			eml = eml + " host=\"" + w.host + "\"";
			eml = eml + " id=\"" + w.id + "\"";
			eml = eml + " rows=\"" + w.getRows() + "\"";
			eml = eml + " columns=\"" + w.getColumns() + "\"";

			// Add graph type to graphwindow start tag
			eml = eml + " graphtype=\"";
			// FXI, FXT, SURFACE, FXY and FX2D windows all report "fxi" here; the exact type of
			// each graph is written on its own graph tag below.
			switch (w.getType()) {
			case GraphWindow.FX:
				eml = eml + "fx\"";
				break;
			case GraphWindow.FXI:
			case GraphWindow.FXT:
			case GraphWindow.SURFACE:
			case GraphWindow.FXY:
			case GraphWindow.FX2D:
				eml = eml + "fxi\"";
				break;
			case GraphWindow.DATATABLE:
				eml = eml + "table\"";
			}

			// Add update flag to graphwindow start tag and name attribute with
			// the collector flag
			if (command == GraphWindowServer.UPDATE) {
				eml = eml + " update=\"true\"";
			} else {
				eml = eml + " update=\"false\"";
			}
			eml = eml + " name=\"" + xmlFixString(w.name) + "\"";
			eml = eml + " collector=\"";
			if (w.collector) {
				eml = eml + "true\"";
			} else {
				eml = eml + "false\"";
			}
			eml = eml + ">\r\n"; // close graphwindow
			// Finished text is moved into dataStringBuffer and eml is reset at each section, so
			// eml stays short.
			dataStringBuffer.append(eml);
			eml = "";

			if (frame != null) {
				progress.setText("Saving graphs...");
			}

			// Retrieve the list of topText and bottomText JTextFields
			Vector<JTextField> topText = new Vector<JTextField>();
			Vector<JTextField> bottomText = new Vector<JTextField>();

			for (int k = 0; k < w.graphV.size(); k++) {
				// Every branch below compares this exact runtime class name, so a subclass of one
				// of these types matches none of them.
				graphName = w.graphV.elementAt(k).getClass().getName();
				Fx graph = w.graphV.get(k);

				indexText = new String("");
				graphLegendTitle = new String("");
				nRows = 0;
				nCol = 0;

				// Add Legend Title elements to graph:
				for (int i = 0; i < graph.getLegendTitle().size(); i++) {
					graphLegendTitle = graphLegendTitle
							+ graph.getLegendTitle().get(i) + " ;;;";
				}

				// Get graph subcategory
				boolean is2D = false;
				// An Fx2D wrapping a Contour, Fxi or Fxt is written as its inner type with is2D
				// set, and the casts below then use the inner object; any other inner graph leaves
				// graphName as Fx2D.
				if (graphName.equals("sv.graph.Fx2D")) {
					Fx2D fx = (Fx2D) graph;
					if (fx.graph.getClass().getName().equals("sv.graph.Contour")) {
						graphName = "sv.graph.Contour";
						is2D = true;
					} else if (fx.graph.getClass().getName()
							.equals("sv.graph.Fxi")) {
						graphName = "sv.graph.Fxi";
						is2D = true;
					} else if (fx.graph.getClass().getName()
							.equals("sv.graph.Fxt")) {
						graphName = "sv.graph.Fxt";
						is2D = true;
					}
				}

				// Retrieve indexText of Fxi, Contour, Fxt
				if (graphName.equals("sv.graph.Fxi")) {
					Fxi fxi = null;
					if (is2D) {
						fxi = (Fxi) ((Fx2D) graph).graph;
					} else {
						fxi = (Fxi) graph;
					}
					indexText = fxi.getIndexLabel().text;
				} else if (graphName.equals("sv.graph.Fxt")) {
					Fxt fxt = null;
					if (is2D) {
						fxt = (Fxt) ((Fx2D) graph).graph;
					} else {
						fxt = (Fxt) graph;
					}
					indexText = fxt.getIndexLabel().text;
				} else if (graphName.equals("sv.graph.Contour")) {
					Contour c = null;
					if (is2D) {
						c = (Contour) ((Fx2D) graph).graph;
					} else {
						c = (Contour) graph;
					}
					indexText = graphLegendTitle;
				} else if (graphName.equals("sv.graph.Surface")) {
					Surface surface = (Surface) graph;
					indexText = surface.indexHighLabel.text;
				} else if (graphName.equals("sv.graph.Fx2D")) {
					Fx2D fx = (Fx2D) graph;
					indexText = fx.indexLabel.text;
				} else if (graphName.equals("sv.graph.DataTable")) {
					DataTable table = (DataTable) graph;
					// The rows count on the graph tag is one more than table.nRows.
					nRows = table.nRows + 1;
					nCol = table.nColumns;
					topText = table.topText;
					bottomText = table.bottomText;
				}

				// The legend text was copied into a contour's indexText before this point, so each
				// string is escaped exactly once.
				indexText = xmlFixString(indexText);
				graphLegendTitle = xmlFixString(graphLegendTitle);

				// Add Fx data elements to graph:
				eml = eml + "      <graph";
				eml = eml + " row=\"" + graph.getRow() + "\"";
				eml = eml + " column=\"" + graph.getColumn() + "\"";
				eml = eml + " graphtype=\"";
				// Plain Fx writes no indexText; Fxi and Fxt share the value "fxi".
				if (graphName.equals("sv.graph.Fx")) {
					eml = eml + "fx\"";
				} else if (graphName.equals("sv.graph.Fxi")
						|| graphName.equals("sv.graph.Fxt")) {
					eml = eml + "fxi\"";
					eml = eml + " indexText=\"" + indexText + "\"";
				} else if (graphName.equals("sv.graph.Contour")) {
					eml = eml + "contour\"";
					eml = eml + " indexText=\"" + indexText + "\"";
				} else if (graphName.equals("sv.graph.Surface")) {
					eml = eml + "surface\"";
					eml = eml + " indexText=\"" + indexText + "\"";
				} else if (graphName.equals("sv.graph.DataTable")) {
					eml = eml + "table\"";
					eml = eml + " rows=\"" + nRows + "\"";
					eml = eml + " columns=\"" + nCol + "\"";
				} else if (graphName.equals("sv.graph.Fx2D")) {
					eml = eml + "fx2d\"";
					eml = eml + " indexText=\"" + indexText + "\"";
				}
				eml = eml + " legendTitle=\"" + graphLegendTitle + "\"";
				eml = eml + " originx=\"" + graph.plotOriginX + "\"";
				eml = eml + " originy=\"" + graph.plotOriginY + "\"";
				eml = eml + " width=\"" + graph.plotWidth + "\"";
				eml = eml + " height=\"" + graph.plotHeight + "\"";
				eml = eml + " title=\"" + xmlFixString(graph.getTitle())
						+ "\"";
				eml = eml
						+ " shortTitle=\""
						+ xmlFixString(graph.getShortTitle()) + "\"";
				eml = eml + " showlegend=\"";
				if (graph.showLegendB) {
					eml = eml + "true\"";
				} else {
					eml = eml + "false\"";
				}
				eml = eml + " text=\"" + xmlFixString(graph.name) + "\"";
				eml = eml + ">\r\n";
				dataStringBuffer.append(eml);
				eml = "";

				// ///////////////////////////////////
				// Add Axis graphstring elements to graph:

				if (graphName.equals("sv.graph.Surface")) {
					Surface surface = (Surface) graph;
					eml = eml + "        <axis";
					eml = eml + " direction=\"x\"";
					eml = eml + " numberstyle=\"" + surface.fxi.getXNumberStyle()
							+ "\"";
					eml = eml + " rotation=\"" + surface.fxi.xAxis.label.rotation
							+ "\"";
					eml = eml + " originX=\"" + surface.fxi.xAxis.label.originX
							+ "\"";
					eml = eml + " originY=\"" + surface.fxi.xAxis.label.originY
							+ "\"";
					eml = eml + " showGridlines=\"" + surface.fxi.xAxis.showGrid
							+ "\"";
					// min and max are written only when the range flag equals 1; the flag is read
					// from the Surface while the values come from its fxi.
					if (graph.xRangeFlag == 1) {
						eml = eml + " min=\"" + surface.fxi.xRange[0] + "\"";
						eml = eml + " max=\"" + surface.fxi.xRange[1] + "\"";
					}
					eml = eml + " text=\"" + xmlFixString(surface.fxi.getXLabelText())
							+ "\"";
					eml = eml + " />\r\n";
					dataStringBuffer.append(eml);
					eml = "";

					eml = eml + "        <axis";
					eml = eml + " direction=\"y\"";
					eml = eml + " numberstyle=\"" + surface.fxi.getYNumberStyle()
							+ "\"";
					eml = eml + " rotation=\"" + surface.fxi.yAxis.label.rotation
							+ "\"";
					eml = eml + " originX=\"" + surface.fxi.yAxis.label.originX
							+ "\"";
					eml = eml + " originY=\"" + surface.fxi.yAxis.label.originY
							+ "\"";
					eml = eml + " showGridlines=\"" + surface.fxi.yAxis.showGrid
							+ "\"";
					if (graph.yRangeFlag == 1) {
						eml = eml + " min=\"" + surface.fxi.yRange[0] + "\"";
						eml = eml + " max=\"" + surface.fxi.yRange[1] + "\"";
					}
					eml = eml + " text=\"" + xmlFixString(surface.fxi.getYLabelText())
							+ "\"";
					eml = eml + " />\r\n";
					dataStringBuffer.append(eml);
					eml = "";

					eml = eml + "        <axis";
					eml = eml + " direction=\"z\"";
					eml = eml + " numberstyle=\""
							+ surface.fxi.zNumberStyle + "\"";
					eml = eml + " rotation=\"" + surface.fxi.zAxis.label.rotation
							+ "\"";
					eml = eml + " originX=\"" + surface.fxi.zAxis.label.originX
							+ "\"";
					eml = eml + " originY=\"" + surface.fxi.zAxis.label.originY
							+ "\"";
					eml = eml + " showGridlines=\"" + surface.fxi.zAxis.showGrid
							+ "\"";
					eml = eml + " text=\""
							+ xmlFixString(surface.fxi.getIndexLabel().text) + "\"";
					eml = eml + " />\r\n";
					dataStringBuffer.append(eml);
					eml = "";
				} else {
					eml = eml + "        <axis";
					eml = eml + " direction=\"x\"";
					eml = eml + " numberstyle=\"" + graph.getXNumberStyle()
							+ "\"";
					eml = eml + " rotation=\"" + graph.xAxis.label.rotation
							+ "\"";
					eml = eml + " originX=\"" + graph.xAxis.label.originX
							+ "\"";
					eml = eml + " originY=\"" + graph.xAxis.label.originY
							+ "\"";
					eml = eml + " showGridlines=\"" + graph.xAxis.showGrid
							+ "\"";
					if (graph.xRangeFlag == 1) {
						eml = eml + " min=\"" + graph.xRange[0] + "\"";
						eml = eml + " max=\"" + graph.xRange[1] + "\"";
					}
					eml = eml + " text=\"" + xmlFixString(graph.getXLabelText())
							+ "\"";
					eml = eml + " />\r\n";
					dataStringBuffer.append(eml);
					eml = "";

					eml = eml + "        <axis";
					eml = eml + " direction=\"y\"";
					eml = eml + " numberstyle=\"" + graph.getYNumberStyle()
							+ "\"";
					eml = eml + " rotation=\"" + graph.yAxis.label.rotation
							+ "\"";
					eml = eml + " originX=\"" + graph.yAxis.label.originX
							+ "\"";
					eml = eml + " originY=\"" + graph.yAxis.label.originY
							+ "\"";
					eml = eml + " showGridlines=\"" + graph.yAxis.showGrid
							+ "\"";
					if (graph.yRangeFlag == 1) {
						eml = eml + " min=\"" + graph.yRange[0] + "\"";
						eml = eml + " max=\"" + graph.yRange[1] + "\"";
					}
					// A contour saved to a file stores the Fx2D index label as the y-axis text in
					// place of the y label.
					if (graphName.equals("sv.graph.Contour") && toFile) {
						eml = eml + " text=\""
								+ xmlFixString(((Fx2D) graph).getIndexLabel().text) + "\"";
					} else {
						eml = eml + " text=\""
								+ xmlFixString(graph.getYLabelText()) + "\"";
					}
					eml = eml + " />\r\n";
					dataStringBuffer.append(eml);
					eml = "";
				}

				// ///////////////////////////////////
				// Add Labels to graphs:
				for (int i = 0; i < graph.glabelsV.size(); i++) {
					// Each label color is stored as three 0-to-1 floats after "rgb: "; for
					// example, Color(255, 0, 128) gives "rgb: 1.0 0.0 0.5019608".
					eml = "        ";
					GLabel gLabel = graph.glabelsV.get(i);
					eml = eml + "<label";
					eml = eml + " text=\"" + xmlFixString(gLabel.text)
							+ "\"";
					eml = eml + " font=\"" + gLabel.fontName + "\"";
					eml = eml + " style=\"" + gLabel.getFontStyle() + "\"";
					float r = (float) gLabel.color.getRed() / 255f;
					float g = (float) gLabel.color.getGreen() / 255f;
					float b = (float) gLabel.color.getBlue() / 255f;
					String rgbStr = r + " " + g + " " + b;
					eml = eml + " colorrgb=\"rgb: " + rgbStr + "\"";
					eml = eml + " size=\"" + gLabel.getSize() + "\"";
					eml = eml + " x=\"" + gLabel.originX + "\"";
					eml = eml + " y=\"" + gLabel.originY + "\"";
					eml = eml + " />\r\n";
					dataStringBuffer.append(eml);
					eml = "";
				}

				// ///////////////////////////////////
				// Add toptext bottomtext column if the graph is a DataTable
				if (graphName.equals("sv.graph.DataTable")) {
					DataTable table = (DataTable) graph;

					// Font.BOLD + Font.ITALIC equals 3, the combined style; any other unlisted
					// value is written as plain.
					for (int i = 0; i < topText.size(); i++) {
						String fStyle = "";
						switch (topText.get(i).getFont().getStyle()) {
						case Font.PLAIN:
							fStyle = "plain";
							break;
						case Font.BOLD:
							fStyle = "bold";
							break;
						case Font.ITALIC:
							fStyle = "italic";
							break;
						case Font.BOLD + Font.ITALIC:
							fStyle = "bold italic";
							break;
						default:
							fStyle = "plain";
							break;
						}
						eml = eml + "        <toptext ";
						eml = eml + "text=\"" + xmlFixString(topText.get(i).getText()) + "\"";
						// Background and foreground are scaled the same way, so a white background
						// gives "rgb: 1.0 1.0 1.0".
						Color c = topText.get(i).getBackground();
						String rgbStr = "rgb: "
								+ (c.getRed() / 255f)
								+ " "
								+ (c.getGreen() / 255f)
								+ " "
								+ (c.getBlue() / 255f);
						Color cText = topText.get(i).getForeground();
						String rgbStrText = "rgb: "
								+ (cText.getRed() / 255f)
								+ " "
								+ (cText.getGreen() / 255f)
								+ " "
								+ (cText.getBlue() / 255f);
						eml = eml
								+ " font=\""
								+ topText.get(i).getFont().getName()
								+ "\""
								+ " fontStyle=\""
								+ fStyle
								+ "\""
								+ " fontSize=\""
								+ topText.get(i).getFont().getSize()
								+ "\""
								+ " fontColor=\""
								+ rgbStrText
								+ "\""
								+ " color=\"" + rgbStr + "\"";
						eml = eml + " />\r\n";
					}
					int numRows = 0;
					// A table written to a file stores nRows rows of cells; one sent to the proxy
					// stores nRows - 1.
					if (toFile) {
						numRows = table.nRows;
					} else {
						numRows = table.nRows - 1;
					}
					dataStringBuffer.append(eml);
					eml = "";

					// ///////////////////////////////////
					// Add column data to graph:
					if (frame != null) {
						progress.setText("Gathering data...");
					}
					StringBuffer columnData1D = new StringBuffer();
					// Each column becomes one column tag carrying its style attributes, with one
					// cell per row read from tableData[row][col].
					for (int col = 0; col < table.nColumns; col++) {
						String fStyle = "";
						switch (table.getColumnFont(col).getStyle()) {
						case Font.PLAIN:
							fStyle = "plain";
							break;
						case Font.BOLD:
							fStyle = "bold";
							break;
						case Font.ITALIC:
							fStyle = "italic";
							break;
						case Font.BOLD + Font.ITALIC:
							fStyle = "bold italic";
							break;
						default:
							fStyle = "plain";
							break;
						}

						String rgbStr = "";
						rgbStr = "        <column num=\"" + col + "\"";
						rgbStr = rgbStr + " name=\"" + xmlFixString(String.valueOf(table.columnNames[col]))
								+ "\"";
						// The row-label flag and both color strings come already formatted from
						// the table's getters.
						rgbStr = rgbStr + " hasRowLabels=\""
								+ table.getRowLabel(col) + "\"";
						rgbStr = rgbStr + " color=\"rgb: "
								+ table.getRowColor(col) + "\"";
						rgbStr = rgbStr + " fontColor=\"rgb: "
								+ table.getFontColorRGB(col) + "\"";
						rgbStr = rgbStr + " fontName=\""
								+ table.getColumnFont(col).getName() + "\"";
						rgbStr = rgbStr + " fontStyle=\"" + fStyle + "\"";
						rgbStr = rgbStr + " fontSize=\""
								+ table.getColumnFont(col).getSize() + "\">\r\n";
						columnData1D.append(rgbStr);

						for (int j = 0; j < numRows; j++) {

							columnData1D
									.append("          <cell value=\""
											+ xmlFixString(String.valueOf(table.tableData[j][col]))
											+ "\" />\r\n");
							// Flush into the main buffer every 1000 rows
							if ((j % 1000) == 0) {
								// j % 1000 == 0 holds at rows 0, 1000, 2000 and so on, so with
								// 2500 rows text is moved after rows 0, 1000 and 2000, and the
								// rest after the loop.
								dataStringBuffer.append(columnData1D.toString());
								columnData1D.setLength(0);
							}
						}
						columnData1D.append("        </column>\r\n");
						dataStringBuffer.append(columnData1D.toString());
						columnData1D.setLength(0);
					}
					dataStringBuffer.append(columnData1D.toString());

					for (int i = 0; i < bottomText.size(); i++) {
						String fStyle = "";
						switch (bottomText.get(i).getFont().getStyle()) {
						case Font.PLAIN:
							fStyle = "plain";
							break;
						case Font.BOLD:
							fStyle = "bold";
							break;
						case Font.ITALIC:
							fStyle = "italic";
							break;
						case Font.BOLD + Font.ITALIC:
							fStyle = "bold italic";
							break;
						default:
							fStyle = "plain";
							break;
						}
						eml = eml + "        <bottomtext ";
						eml = eml + "text=\""
								+ xmlFixString(bottomText.get(i).getText()) + "\"";
						Color c = bottomText.get(i).getBackground();
						String rgbStr = "rgb: "
								+ (c.getRed() / 255f)
								+ " "
								+ (c.getGreen() / 255f)
								+ " "
								+ (c.getBlue() / 255f);
						Color cText = bottomText.get(i).getForeground();
						String rgbStrText = "rgb: "
								+ (cText.getRed() / 255f)
								+ " "
								+ (cText.getGreen() / 255f)
								+ " "
								+ (cText.getBlue() / 255f);
						eml = eml
								+ " font=\""
								+ bottomText.get(i).getFont().getName()
								+ "\""
								+ " fontStyle=\""
								+ fStyle
								+ "\""
								+ " fontSize=\""
								+ bottomText.get(i).getFont().getSize()
								+ "\""
								+ " fontColor=\""
								+ rgbStrText
								+ "\""
								+ " color=\"" + rgbStr + "\"";
						eml = eml + " />\r\n";
					}
				}

				// ///////////////////////////////////
				// Add Contour data to graph:
				if (graphName.equals("sv.graph.Contour")) {
					// Writes the grid coordinates, the contour levels and the post matrix.
					// postlist runs over x in the outer loop and y in the inner one, so x of
					// length 3 and y of length 2 give post[0][0], post[0][1], post[1][0] and so
					// on, six values in all.
					Contour c = null;
					if (is2D) {
						c = (Contour) ((Fx2D) graph).graph;
					} else {
						c = (Contour) graph;
					}

					eml = eml + "        <xlist>\r\n";
					for (int i = 0; i < c.x.length; i++) {
						eml = eml + "          <value p=\"" + c.x[i] + "\" />\r\n";
					}
					eml = eml + "        </xlist>\r\n";

					eml = eml + "        <indexlist>\r\n";
					for (int i = 0; i < c.y.length; i++) {
						eml = eml + "          <value p=\"" + c.y[i] + "\" />\r\n";
					}
					eml = eml + "        </indexlist>\r\n";

					eml = eml + "        <contourlist>\r\n";
					for (int i = 0; i < c.contourValue.length; i++) {
						eml = eml + "          <value p=\""
								+ c.contourValue[i] + "\" />\r\n";
					}
					eml = eml + "        </contourlist>\r\n";

					eml = eml + "        <postlist>\r\n";
					for (int i = 0; i < c.x.length; i++) {
						for (int j = 0; j < c.y.length; j++) {
							eml = eml + "          <value p=\"" + c.post[i][j]
									+ "\" />\r\n";
						}
					}
					eml = eml + "        </postlist>\r\n";
				}

				// ///////////////////////////////////
				// Add DataParameters to data1d:

				dataStringBuffer.append(eml);
				eml = "";
				// Surface series come from its inner fxi; each is cast to Data1DIndex for its
				// index, and unlike other graphs no markerSkipCount is written.
				if (graphName.equals("sv.graph.Surface")) {
					Surface surface = (Surface) graph;
					for (int a = 0; a < surface.fxi.dataset.size(); a++) {
						Data1D data1d_ = surface.fxi.dataset.get(a);
						eml = eml + "        <data1d";
						indexValue = ((Data1DIndex) surface.fxi.dataset.get(a)).index;
						eml = eml + " index=\"" + indexValue + "\"";
						eml = eml + " name=\"" + xmlFixString(data1d_.name) + "\"";
						eml = eml + " showline=\"";
						if (data1d_.showLine) {
							eml = eml + "true\"";
						} else {
							eml = eml + "false\"";
						}
						eml = eml + " showmarker=\"";
						if (data1d_.showMarker) {
							eml = eml + "true\"";
						} else {
							eml = eml + "false\"";
						}
						eml = eml + ">\r\n";
						dataStringBuffer.append(eml);
						eml = "";

						// ///////////////////////////////////
						// Add xyData to data1d:

						if (frame != null) {
							progress.setText("Gathering data...");
						}
						StringBuffer xyData = new StringBuffer();
						for (int i = 0; i < data1d_.nPoints; i++) {
							xyData.append("          <point x=\"" + data1d_.x[i] + "\"" +
									" y=\"" + data1d_.fx[i] + "\" />\r\n");
							// Text is moved into dataStringBuffer at points 0, 1000, 2000 and so
							// on, the same way as table cells.
							if ((i % 1000) == 0) {
								dataStringBuffer.append(xyData.toString());
								xyData.setLength(0);
							}
						}
						dataStringBuffer.append(xyData.toString());
						xyData.setLength(0);
						eml = "        </data1d>\r\n";
						dataStringBuffer.append(eml);
						eml = "";
					}
					dataStringBuffer.append(eml);
					eml = "";
				} else {
					// When writing to a file, an Fxi is saved from its steps
					Fxi fxi = null;
					// Only a top-level Fxi written to a file takes the step path; an Fxi wrapped
					// in an Fx2D is an Fx2D instance here and uses its dataset instead.
					if (graph instanceof Fxi && toFile) {
						fxi = (Fxi) graph;
					}
					if (fxi == null) {
						for (int a = 0; a < graph.dataset.size(); a++) {
							Data1D data1d_ = graph.dataset.get(a);
							eml = eml + "        <data1d";
							// Only these types carry an index, read by casting the series to
							// Data1DIndex.
							if (graphName.equals("sv.graph.Fxi")
									|| graphName.equals("sv.graph.Fxt")
									|| graphName.equals("sv.graph.Fx2D")) {
								indexValue = ((Data1DIndex) graph.dataset
										.get(a)).index;
								eml = eml + " index=\"" + indexValue + "\"";
							}
							eml = eml + " name=\"" + xmlFixString(data1d_.name) + "\"";
							eml = eml + " showline=\"";
							if (data1d_.showLine) {
								eml = eml + "true\"";
							} else {
								eml = eml + "false\"";
							}
							eml = eml + " markerSkipCount=\""
									+ data1d_.markerSkipCount + "\"";
							eml = eml + " showmarker=\"";
							if (data1d_.showMarker) {
								eml = eml + "true\"";
							} else {
								eml = eml + "false\"";
							}
							eml = eml + ">\r\n";
							dataStringBuffer.append(eml);
							eml = "";

							// ///////////////////////////////////
							// Add xyData to data1d:

							if (frame != null) {
								progress.setText("Gathering data...");
							}
							StringBuffer xyData = new StringBuffer();
							for (int i = 0; i < data1d_.nPoints; i++) {
								xyData.append("          <point x=\""
										+ data1d_.x[i] + "\"" + " y=\""
										+ data1d_.fx[i] + "\" />\r\n");
								if ((i % 1000) == 0) {
									dataStringBuffer.append(xyData.toString());
									xyData.setLength(0);
								}
							}
							dataStringBuffer.append(xyData.toString());
							xyData.setLength(0);
							eml = "        </data1d>\r\n";
							dataStringBuffer.append(eml);
							eml = "";
						}
					} else {
						// Each step contributes the first Data1DIndex of its vector as one data1d
						// element, so an empty step vector throws NoSuchElementException and the
						// whole write returns false.
						for (int a = 0; a < fxi.stepV.size(); a++) {
							Data1DIndex data1d_ = fxi.stepV.get(a).firstElement();
							eml = eml + "        <data1d";
							if (graphName.equals("sv.graph.Fxi")
									|| graphName.equals("sv.graph.Fxt")
									|| graphName.equals("sv.graph.Fx2D")) {
								indexValue = data1d_.index;
								eml = eml + " index=\"" + indexValue + "\"";
							}
							eml = eml + " name=\"" + xmlFixString(data1d_.name) + "\"";
							eml = eml + " showline=\"";
							if (data1d_.showLine) {
								eml = eml + "true\"";
							} else {
								eml = eml + "false\"";
							}
							eml = eml + " showmarker=\"";
							if (data1d_.showMarker) {
								eml = eml + "true\"";
							} else {
								eml = eml + "false\"";
							}
							eml = eml + ">\r\n";
							dataStringBuffer.append(eml);
							eml = "";

							// ///////////////////////////////////
							// Add xyData to data1d:

							if (frame != null) {
								progress.setText("Gathering data...");
							}
							StringBuffer xyData = new StringBuffer();
							for (int i = 0; i < data1d_.nPoints; i++) {
								xyData.append("          <point x=\""
										+ data1d_.x[i] + "\"" + " y=\""
										+ data1d_.fx[i] + "\" />\r\n");
								if ((i % 1000) == 0) {
									dataStringBuffer.append(xyData.toString());
									xyData.setLength(0);
								}
							}
							dataStringBuffer.append(xyData.toString());
							xyData.setLength(0);
							eml = "        </data1d>\r\n";
							dataStringBuffer.append(eml);
							eml = "";
						}
					}
				}

				// ///////////////////////////////////
				// Add Whiteboard Annotations:

				if (frame != null) {
					progress.setText("Saving whiteboard...");
				}
				// show records the whiteboard's isShowing state.
				eml = eml + "        <whiteboard";
				eml = eml + " show=\"" + graph.whiteboard.isShowing() + "\">\r\n";

				for (int a = 0; a < graph.whiteboard.getAnnotations().size(); a++) {
					Data1D annotation = (Data1D) graph.whiteboard.getAnnotations()
							.get(a);
					eml = eml + "          <annotation";
					eml = eml + " name=\"" + xmlFixString(annotation.getName()) + "\"";
					// Annotation colors are written as integer 0-255 components, for example "255
					// 0 128", unlike the scaled "rgb:" form used for labels and table text.
					int red = annotation.getColor().getRed();
					int green = annotation.getColor().getGreen();
					int blue = annotation.getColor().getBlue();
					eml = eml + " color=\"" + red + " " + green + " " + blue
							+ "\"";
					eml = eml + " thickness=\"" + annotation.getThickness()
							+ "\"";
					eml = eml + " arrow=\"" + annotation.getArrow() + "\"";
					eml = eml + " style=\"" + annotation.getStyle() + "\"";
					eml = eml + " highlightStart=\""+annotation.highlightStart+"\"";
					eml = eml + " highlightEnd=\""+annotation.highlightEnd+"\"";
					eml = eml + " showHighlight=\""+annotation.isHighlighted()+"\"";
					eml = eml + ">\r\n";
					for (int j = 0; j < annotation.nPoints; j++) {
						eml = eml + "            <point x=\""
								+ annotation.x[j] + "\"";
						eml = eml + " y=\"" + annotation.fx[j] + "\" />\r\n";
					}

					eml = eml + "          </annotation>\r\n";
				}

				eml = eml + "        </whiteboard>\r\n";
				eml = eml + "      </graph>\r\n";
			} // end graph for loop

			// Add end graphwindow tag
			eml = eml + "    </graphwindow>\r\n";

			// Add closing visualstate tag ///////////////////////////
			if (flags[1]) {
				eml = eml + "  </visualstate>";
			}
			dataStringBuffer.append(eml);
			if (frame != null) {
				progress.setText("Writing file...");
			}
			// An explicit eName is used with the caller's toFile. Otherwise a path saved by
			// register forces a file, and failing that ELVIS_SERVER forces a file when it starts
			// with "/" or "."; a value that is not a path leaves toFile as given.
			if (eName == null) {
				if (emlName == null) {
					eName = System.getenv("ELVIS_SERVER");
					if (eName != null
							&& (eName.startsWith("/") || eName.startsWith("."))) {
						toFile = true;
						eName = new String(eName);
					}
				} else {
					eName = new String(emlName);
					toFile = true;
				}
			}

			boolean instance = true;
			// Only a call with flags[1] set sends the buffer; otherwise true is returned and
			// nothing is output.
			if (flags[1]) {
				instance = outputEML(toFile, eName, dataStringBuffer);
			}

			if (frame != null) {
				progress.setVisible(false);
			}
			return instance;
		} catch (Exception e) {
			if (frame != null) {
				progress.setVisible(false);
			}
			return false;
		}
	}

	private String xmlFixString(String in) {
		String out;
		// The ampersand is replaced first. If it were replaced later, the "&lt;" and similar
		// entities made by the next lines would turn into "&amp;lt;". For example, a<b & "c"
		// becomes a&lt;b &amp; &quot;c&quot;. A null argument throws NullPointerException.
		out = in.replaceAll("&", "&amp;");
		// None of these patterns contains a regex metacharacter, so each replaceAll replaces its
		// character literally.
		out = out.replaceAll("<", "&lt;");
		out = out.replaceAll(">", "&gt;");
		out = out.replaceAll("\"", "&quot;");
		out = out.replaceAll("'", "&apos;");
		return out;
	}

	/**
	 * Writes the finished text either to a new file or to the proxy, and returns whether that
	 * succeeded.
	 */
	private boolean outputEML(boolean useFile, String eName,
			StringBuffer dataStringBuffer) {
		if (useFile) {
			String newName = new String(eName);
			File testFile;
			int fileIndex = 0;

			// An existing file is never overwritten: the name gets .1, .2, and so on until it is
			// unused, so with run.eml and run.eml.1 present the text goes to run.eml.2.
			testFile = new File(eName);
			boolean fileExists = testFile.exists();
			while (fileExists) {
				fileIndex++;
				Integer integerObj = new Integer(fileIndex);
				newName = new String(eName + "." + integerObj.toString());
				testFile = new File(newName);
				fileExists = testFile.exists();
			}

			try {
				// Assigning the field leaves fileOutputStream non-null after close, which switches
				// closeWindows and write(VisualState) to the out stream.
				fileOutputStream = new FileOutputStream(newName, false);

				byte[] data = dataStringBuffer.toString().getBytes();
				fileOutputStream.write(data);

				fileOutputStream.close();
			} catch (Exception e) {
				System.out.println("Could not write EML to file " + eName);
				return false;
			}
		} else {
			Socket s;

			int i;
			// Only connection failures are retried, up to ten times one second apart; a failure
			// while writing after connecting returns false at once.
			for (i = 0; i < 10; i++) {
				try {
					s = new Socket(proxyName, proxyPort);
					DataOutputStream o = new DataOutputStream(
							s.getOutputStream());
					try {
						byte data[] = dataStringBuffer.toString().getBytes();
						o.write(data);
						o.flush();
						o.close();
					} catch (Exception e) {
						System.out
								.println("Could not write graph window to stream");
						return false;
					}
					s.close();
					i = 11;
				} catch (Exception e) {
					if (i == 9) {
						System.out
								.println("\n DataSource::output Can't write GraphWindow.");
						System.out.println(e);
						return false;
					} else {
						try {
							SleepThread.sleep(1000);
						} catch (Exception ff) {
							System.out.println("Can't sleep.");
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Works like closeWindows but sends VISUAL_STATE, and the socket branch also serializes s
	 * after the identity.
	 */
	public void write(VisualState s) {
		if (fileOutputStream != null) {
			// Sends the command followed by the identity. The socket branch below also writes the
			// VisualState with writeSerial.
			int iComm = GraphWindowServer.VISUAL_STATE;
			int info = 0;
			try {
				out.writeInt(iComm);
				out.writeInt(info);
				write(out);
				out.flush();
			} catch (Exception e) {
			}
		} else {
			Socket sock;
			// Same ten-attempt retry as closeWindows; any exception thrown by s.writeSerial is
			// caught here and also leads to another attempt.
			for (int i = 0; i < 10; i++) {
				try {
					sock = new Socket(proxyName, proxyPort);
					DataOutputStream o = new DataOutputStream(
							sock.getOutputStream());
					int iComm = GraphWindowServer.VISUAL_STATE;
					int info = 0;
					o.writeInt(iComm);
					o.writeInt(info);
					write(o);
					s.writeSerial(o);
					sock.close();
					i = 11;
				} catch (Exception e) {
					if (i == 9) {
						System.out
								.println("\nwrite(VisualState) Can't write VisualState.");
						System.out.println(e);
					} else {
						try {
							SleepThread.sleep(1000);
						} catch (Exception ff) {
							System.out.println("Can't sleep.");
						}
					}
				}
			}
		}
	}

	/**
	 * Returns true without creating anything.
	 */
	public boolean createFile(String fName) {
		return true;
	}

	/**
	 * Returns true without opening anything.
	 */
	public boolean appendFile(String fName) {
		return true;
	}

	/**
	 * Returns true without closing anything.
	 */
	public boolean closeFile() {
		return true;
	}

	public boolean closeFile(boolean a) {
		return true;
	}

	/**
	 * Writes the identity as four fields in the order appName, user, host, id. Each field is an
	 * int count from length() followed by that many bytes of getBytes(), so "*" becomes int 1 and
	 * then one byte. read expects exactly this order. Returns the caught exception, or null on
	 * success.
	 */
	protected Exception write(DataOutputStream o) {
		try {
			int nB = appName.length();
			o.writeInt(nB);
			o.write(appName.getBytes(), 0, nB);
			nB = user.length();
			o.writeInt(nB);
			o.write(user.getBytes(), 0, nB);
			nB = host.length();
			o.writeInt(nB);
			o.write(host.getBytes(), 0, nB);
			nB = id.length();
			o.writeInt(nB);
			o.write(id.getBytes(), 0, nB);
		} catch (Exception e) {
			System.err.println("\nwrite(DataOutputStream) Can't write DataSource.");
			System.err.println(e);
			return e;
		}
		return null;
	}

	/**
	 * Reads the four fields in the order write uses and replaces each one as it goes; if reading
	 * fails, fields already read keep their new values and the error is only printed.
	 */
	public void read(DataInputStream o) {
		try {
			int nB = o.readInt();
			byte[] b = readBytes(o, nB);
			appName = new String(b);
			nB = o.readInt();
			byte[] c = readBytes(o, nB);
			user = new String(c);
			nB = o.readInt();
			byte[] d = readBytes(o, nB);
			host = new String(d);
			nB = o.readInt();
			byte[] e = readBytes(o, nB);
			id = new String(e);
			System.out.println("read::source = " + appName + " " + user + " "
					+ host + " " + id);
		} catch (Exception e) {
			System.err.println("\nDataSource::Can't read DataSource.");
			System.err.println(e);
		}
	}

	/**
	 * Reads exactly n bytes in chunks of at most 8192, so a large declared length grows the buffer
	 * only as bytes arrive; n = 20000 is read as 8192, 8192 and 3616 bytes, or in smaller pieces.
	 * n = 0 gives an empty array, a negative n throws IOException and an early end of stream
	 * throws EOFException.
	 */
	private static byte[] readBytes(DataInputStream in, int n)
			throws IOException {
		if (n < 0) {
			throw new IOException("Invalid length: " + n);
		}
		int chunkSize = Math.min(n, 8192);
		ByteArrayOutputStream buf = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int remaining = n;
		while (remaining > 0) {
			int r = in.read(chunk, 0, Math.min(remaining, chunk.length));
			if (r < 0) {
				throw new EOFException();
			}
			buf.write(chunk, 0, r);
			remaining -= r;
		}
		return buf.toByteArray();
	}

	public void exit() {
	}

	/**
	 * Every field must match, with this object's values used as the patterns and the fields of s
	 * as the values tested.
	 */
	public boolean match(ElVisSource s) {
		if (fieldMatches(appName, s.name) && fieldMatches(user, s.user)
				&& fieldMatches(host, s.host) && fieldMatches(id, s.id)) {
			return true;
		} else {
			return false;
		}
	}

	// A lone "*" is the default wildcard and matches any value.
	private static boolean fieldMatches(String pattern, String value) {
		// Pattern.matches requires the whole value to match, so "ab" does not match "abc" but
		// "ab.*" does; a malformed pattern throws PatternSyntaxException.
		return pattern.equals("*") || Pattern.matches(pattern, value);
	}

	/**
	 * Compares literally with no wildcard or regex handling, so a field left as "*" matches only
	 * "*".
	 */
	public boolean matchExact(ElVisSource s) {
		if (s.name.equals(appName) && s.user.equals(user)
				&& s.host.equals(host) && s.id.equals(id)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the stream set through setOutputstream, or null if none was set.
	 */
	public DataOutputStream getOutputStream() {
		return out;
	}

	/**
	 * writeEmptyVS uses this stream, as do closeWindows and write(VisualState) once a file has
	 * been written.
	 */
	public void setOutputstream(DataOutputStream out) {
		this.out = out;
	}
}
