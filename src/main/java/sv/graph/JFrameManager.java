package sv.graph;

import java.awt.Color;
import java.awt.Dimension;
import java.beans.PropertyVetoException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.event.EventListenerList;

import sv.graph.event.CrosshairEvent;
import sv.graph.event.CrosshairEventListener;
import sv.whiteboard.WhiteBoardFrame;

/*
 * FrameManager contains all graphs (frame windows) for this Java instance
 * Has methods to place, tile and iconify the frames
 *
 */

public class JFrameManager implements CrosshairEventListener {
	private static Vector<GraphFrame> frameGraphFrame_vec = null;
	private int frameXLocation = 0;
	private int frameYLocation = 0;
	private int frameStartX = 0;
	private int frameStartY = 0;

	private int frameLastX = 0;
	private int frameNextY = 0;

	private int frameSizeX = 512;
	private int frameSizeY = 384;
	
	private Dimension minimumSize = new Dimension(frameSizeX, frameSizeY);

	private static JDesktopPane desktopPane = null;
	private String myName;

	private GraphEditor graphEditor;

	private WhiteBoardFrame whiteboardFrame;

	/** Listener list for crosshair events */
	protected EventListenerList listenerList = new EventListenerList();

	/**
	 * The frame list and desktop pane are static, so every construction replaces them for all
	 * instances and discards frames registered through an earlier manager.
	 */
	public JFrameManager(JDesktopPane desktopPane) {
		this.desktopPane = desktopPane;
		frameGraphFrame_vec = new Vector<GraphFrame>();

		// The manager listens to its own crosshair events, so fireCrosshairEvent always reaches
		// crosshairEventOccurred at least once.
		addCrosshairEventListener(this);
	};

	/** Adds a frame for every graph window of the visual state */
	public void addVisualState(VisualState vs) {
		System.out.println("JFrameManager::addVisualState");
		for (int i = 0; i < vs.graphWindowV.size(); i++) {
			GraphWindow win = vs.graphWindowV.elementAt(i);
			if (win != null) {
				addGraphWindow(win);
			}
		}
	}

	public GraphFrame addGraphWindow(GraphWindow gw) {

		GraphFrame gframe = null;

		// Establish proper x, y coords for the new GraphFrame
		// use DesktopPane dimensions
		int width = getWidth();
		int height = getHeight();

		// A frame marked as collector that accepts this window takes it as an extra overlay
		// instead of a new frame being opened.
		gframe = getCollector(gw);
		if (gframe != null) {
			// The GraphFrame, marked as collector is found
			// append to existing overlapswindow
			gframe.append(gw);

			gframe.revalidate();
			gframe.repaint();
		} else {

			if (gw != null) {
				gframe = new GraphFrame(gw, width, height, this);
				receivedDataSet(gframe);
			}
		}

		// Types FXI, FXM and FXY need their VCR controls refreshed after creation or after being
		// appended to a collector.
		if (gw.getType() == GraphWindow.FXI 
			|| gw.getType() == GraphWindow.FXM 
			|| gw.getType() == GraphWindow.FXY
		    ) {
			gframe.updateVCR();
		}

		// Both branches above leave gframe non-null only when gw is non-null; a null gw fails at
		// getType first.
		gframe.setGraphEditor(graphEditor);
		gframe.setWhiteBoardFrame(whiteboardFrame);
        return gframe;
    }

	/**
	 *  Adds the frame to the desktop.
     *  @param markOriginal mark GraphFrame as originating at this client
	 */
	public void receivedDataSet(GraphFrame gframe, boolean markOriginal) {
        if (markOriginal) {
            // Marking stores this client's name as the window's origin before the frame is shown.
            gframe.graphWindow.originalClient = myName;
        }
        receivedDataSet(gframe);
    }

	/** Adds the frame to the managed list and places it on the desktop */
	public void receivedDataSet(GraphFrame gframe) {
		System.out.println("  **** receivedDataSet for GraphFrame: ");
		
        // add to list of frames being managed
		frameGraphFrame_vec.addElement(gframe);

		// Above 10 managed frames, dragging switches to outline mode to keep dragging responsive;
		// at 10 or fewer, frames redraw live.
		if (frameGraphFrame_vec.size() > 10) {
			desktopPane.setDragMode(JDesktopPane.OUTLINE_DRAG_MODE);

		} else {
			desktopPane.setDragMode(JDesktopPane.LIVE_DRAG_MODE);
		}

		int preferredWidth = gframe.getFrameWidth();
		int preferredHeight = gframe.getFrameHeight();

		// The frame's preferred size is shrunk by 8 pixels in each direction before placement.
		preferredWidth -= 8;
		preferredHeight -= 8;
		// get some defaults for frame location
		getFrameXY(preferredWidth, preferredHeight, gframe); // sets x y

		gframe.setLocation(frameXLocation, frameYLocation);

		boolean setSize = false;
		int finalHeight = preferredHeight;
		int finalWidth = preferredWidth;
		
		// Size new frame to fit in desktop, if necessary:
		if ((frameYLocation + gframe.getHeight()) > desktopPane.getHeight()) {
			finalHeight = desktopPane.getHeight() - frameYLocation;
			setSize = true;
		}
		if ((frameXLocation + gframe.getWidth()) > desktopPane.getWidth()) {
			finalWidth = desktopPane.getWidth() - frameXLocation;
			setSize = true;
		}
		
		// Frames with a clPanel are never resized here, even if they overflow the desktop.
		if (setSize && gframe.clPanel == null) {
			gframe.reshape(frameXLocation, frameYLocation, finalWidth, finalHeight);
			gframe.fillGraphs();
			System.out.println("reshape = " + finalWidth + " " + finalHeight);
		}

		gframe.setVisible(true);

		// The frame is added to the desktop only after its location and size are set, so it first
		// appears in its final place.
		desktopPane.add(gframe);
		gframe.show();
		gframe.moveToFront();

		gframe.setWhiteBoardFrame(whiteboardFrame);

		// Selection can be vetoed; the frame stays open and unselected in that case.
		try {
			gframe.setSelected(true);
		} catch (PropertyVetoException e) {
			System.out.println("Could not select " + gframe.getName() + "; exception: " + e);
		}
	}

	/**
	 *    returns the list of GraphFrames for the current Java instance
	 */
	public Vector<GraphFrame> getGraphFrames() {
		return frameGraphFrame_vec;
	}

	/**
	 * Returns the first GraphPanel whose border is selected, or null
	 */
	public GraphPanel getSelectedGraph() {
		GraphPanel selectGp = null;
		for (int i = 0; i < getGraphFrames().size(); i++) {
			for (int j = 0; j < getGraphFrames().get(i).graphPanelV.size(); j++) {
				if (getGraphFrames().get(i).graphPanelV.get(j).getBorderSelected()) {
					selectGp = getGraphFrames().get(i).graphPanelV.get(j);
					return selectGp;
				}
			}
		}

		return null;
	}

	/**
	 * Returns the x values from the selected dataset 
	 */
	public float[] getDataX() {
		float xdat[] = null;

		// getSelectedGraph returns null when no panel border is selected, so this call requires a
		// selection; only dataset 0 is read.
		int grType = getSelectedGraph().getGraphType();
		System.out.println("graph type: " + grType);

		switch (grType) {
		case 1:
			xdat = getSelectedGraph().getGraph().dataset.get(0).x;
			break;
		case 2:
			xdat = getSelectedGraph().graph2d.dataset.get(0).x;
			break;
		default:
			xdat = null;
			break;
		}

		return xdat;
	}

	public String getCDL() {
		return getSelectedGraph().getCDL();
	}

	/**
	 * Returns the Y values from the selected dataset
	 */
	public float[] getDataY() {
		float ydat[] = null;

		int grType = getSelectedGraph().getGraphType();
		System.out.println("graph type: " + grType);

		switch (grType) {

		case 1:
			ydat = getSelectedGraph().getGraph().dataset.get(0).fx;
			break;
		default:
			ydat = null;
			break;
		}

		return ydat;
	}

	public String getDatasetName() {
		return getSelectedGraph().getGraph().dataset.get(0).name;
	}

	/**
	 * Returns the selected frame; if none is selected, the last frame
	 */
	public GraphFrame getSelected() {
		GraphFrame gframe = null;
		GraphFrame next = null;
		// The loop ends on the selected frame; with none selected it returns the last frame, and
		// with an empty list it returns null.
		Enumeration e = frameGraphFrame_vec.elements();
		while (e.hasMoreElements()) {
			next = (GraphFrame) e.nextElement();
			gframe = next;
			if (next.isSelected()) {
				break;
			}
		}
		return gframe;
	}

	// remove from frameGraphFrame_vec
	public void delete(JInternalFrame gframe) {
		// Removal continues scanning, so each occurrence of the frame is removed, though the
		// element right after a removed one is not re-checked.
		Vector<GraphFrame> vec2 = frameGraphFrame_vec;
		for (int i = 0; i < vec2.size(); i++) {
			GraphFrame frame = vec2.elementAt(i);
			if (frame == gframe) {
				vec2.removeElementAt(i);
			}
		}
	}

	/**
	 * clears the selection in the scope panels of all frames
	 */
	public void unselectAll() {
		GraphFrame next = null;
		Enumeration e = frameGraphFrame_vec.elements();
		while (e.hasMoreElements()) {
			next = (GraphFrame) e.nextElement();

			if (next.scopePanel != null) {
				next.scopePanel.unselectAll();
			}

		}
	}

	public void setCollector(GraphFrame gframe) {
		GraphFrame next = null;
		Enumeration e = frameGraphFrame_vec.elements();
		while (e.hasMoreElements()) {
			next = (GraphFrame) e.nextElement();
			if (next == gframe) {
				next.collector = true;
				break;
			}
		}

	}

	public void stopCollector(GraphFrame gframe) {
		GraphFrame next = null;
		Enumeration e = frameGraphFrame_vec.elements();
		while (e.hasMoreElements()) {
			next = (GraphFrame) e.nextElement();
			if (next == gframe) {
				next.collector = false;
				break;
			}
		}

	}

	public GraphFrame getCollector(GraphWindow gw) {

		GraphFrame gframe = null;
		GraphFrame next = null;
		Enumeration e = frameGraphFrame_vec.elements();
		while (e.hasMoreElements()) {
			next = (GraphFrame) e.nextElement();
			// The first frame in list order that accepts gw wins, even if several are collectors.
			if (next.isCollector(gw)) { // preliminary check on compatibility
				gframe = next;
				break;
            }
		}
		return gframe;
	}

	/**
	 * duplicate the selected GraphWindow
	 */
	public void duplicate() {
		// The copy comes from definition(), so the new window gets its own frame or joins a
		// matching collector.
		GraphWindow gwin = getSelected().graphWindow.definition();
		gwin.name = gwin.name + " (2)";
        GraphFrame gframe = addGraphWindow(gwin);

		gframe.setGraphEditor(graphEditor);
		gframe.setWhiteBoardFrame(whiteboardFrame);
    }

	/**
	 * Builds an animation (Fxi) window from all datasets of the selected window
	 */
	public void fxToFxi() {
		GraphWindow gw = getSelected().graphWindow.definition();
		GraphWindow gw2 = new GraphWindow(gw.name + " (Animation)");
        gw2.setType(GraphWindow.FXI);

		Fxi fi2 = new Fxi(gw.name);
		fi2.showLegend(false);
		fi2.setPlotSize(0.84f, 0.78f);

        int index = 0;
		// Every dataset from every graph gets a running index, so datasets across graphs form one
		// animation sequence.
		for (int j = 0; j < gw.graphV.size(); j++) {
			Fx f = gw.graphV.elementAt(j);
			for (int i = 0; i < f.dataset.size(); i++) {
				Data1D d = f.dataset.elementAt(i);
				fi2.addDataset(new Data1DIndex(d, index++, f.xAxis.label.text));
            }
        }

		gw2.addGraph(fi2, 0, 0);

        // The animation frame is made 20 pixels smaller than the desktop size in each direction
        // and never joins a collector.
        GraphFrame gframe = new GraphFrame(gw2, getWidth() - 20, getHeight() - 20, this);
        receivedDataSet(gframe);

		gframe.updateVCR(); 

		gframe.setGraphEditor(graphEditor);
		gframe.setWhiteBoardFrame(whiteboardFrame);
    }

	public void whiteboardDelete() {
		GraphFrame gframe = null;
		Enumeration e = frameGraphFrame_vec.elements();
		while (e.hasMoreElements()) {
			gframe = (GraphFrame) e.nextElement();
			// These whiteboard calls require every frame to have a non-null scopePanel, unlike
			// unselectAll, which checks.
			gframe.scopePanel.whiteboardDelete();
			gframe.repaint();
		}
	};

	public void whiteboardUpdateColor(Color color) {
		GraphFrame gframe = null;
		Enumeration e = frameGraphFrame_vec.elements();
		while (e.hasMoreElements()) {
			gframe = (GraphFrame) e.nextElement();
			gframe.scopePanel.whiteboardUpdateColor(color);
			gframe.repaint();
		}
	};

	public void whiteboardUpdateThickness(int thickness) {
		GraphFrame gframe = null;
		Enumeration e = frameGraphFrame_vec.elements();
		while (e.hasMoreElements()) {
			gframe = (GraphFrame) e.nextElement();
			gframe.scopePanel.whiteboardUpdateThickness(thickness);
			gframe.repaint();
		}
	};

	public void whiteboardUpdateStyle(int style) {
		GraphFrame gframe = null;
		Enumeration e = frameGraphFrame_vec.elements();
		while (e.hasMoreElements()) {
			gframe = (GraphFrame) e.nextElement();
			gframe.scopePanel.whiteboardUpdateStyle(style);
			gframe.repaint();
		}
	};

	public void whiteboardUpdateArrow(int style) {
		GraphFrame gframe = null;
		Enumeration e = frameGraphFrame_vec.elements();
		while (e.hasMoreElements()) {
			gframe = (GraphFrame) e.nextElement();
			gframe.scopePanel.whiteboardUpdateArrow(style);
			gframe.repaint();
		}
	};

	public void whiteboardSelectAll(boolean select) {
		GraphFrame gframe = null;
		Enumeration e = frameGraphFrame_vec.elements();
		while (e.hasMoreElements()) {
			gframe = (GraphFrame) e.nextElement();
			gframe.scopePanel.whiteboardSelectAll(select);
			gframe.repaint();
		}
	};

	/**
	 * Closes all frames that have no clPanel and resets the frame placement
	 */
	public void killAllFrames(boolean remote) {
		// The index steps back after a removal so the element shifted into this slot is not
		// skipped. Frames with a clPanel stay open.
		for (int i = 0; i < frameGraphFrame_vec.size(); i++) {
			GraphFrame gframe = frameGraphFrame_vec.elementAt(i);
			if (gframe.clPanel == null) {
				frameGraphFrame_vec.removeElement(gframe);
				gframe.dispose();
				gframe = null;
				System.gc();
				i--;
			}
		}

		// Cascade placement restarts from the origin once frames are closed.
		frameXLocation = 0;
		frameYLocation = 0;
		frameStartX = 0;
		frameStartY = 0;

		frameLastX = 0;
		frameNextY = 0;
	}

	public void tile() {
		tile(true);
	}

	public void tile(boolean keepAspect) {

		int x = 0;
		int y = 0;

		Dimension deskSize = desktopPane.getSize();
		int count = frameGraphFrame_vec.size();

		if (count == 0) {
			return;
		}

		// Layout - tiles
		int rows = (int) Math.sqrt(count);
		int columns = rows;
		if (rows * columns < count) {
			columns++;
		}
		if (rows * columns < count) {
			rows++;
		}

		// For uniformity, let's treat each window as the same size
		int xSize = deskSize.width / columns;
		int ySize = deskSize.height / rows;
		Dimension d = new Dimension(xSize, ySize);

		Enumeration e = frameGraphFrame_vec.elements();
		while (e.hasMoreElements()) {
			GraphFrame f = (GraphFrame) e.nextElement();
			try {
				f.setIcon(false);
			} catch (Exception pve) {
				System.err.println("\nCan't deiconify frame.");
				System.err.println(pve);
			}

			// Without keepAspect, every frame shares this one Dimension object as its size.
			Dimension iconSize = d;

			if (keepAspect) {
				// scale the current frame size to fit the tile, keeping its aspect ratio
				iconSize = f.getSize();
				double formScaleY = 1;
				double formScaleX = 1;
				if ((iconSize.getWidth() / xSize) < (iconSize.getHeight() / ySize)) {
					formScaleX = ySize / iconSize.getHeight();
					formScaleY = formScaleX;
				} else {
					formScaleX = xSize / iconSize.getWidth();
					formScaleY = formScaleX;
				}
				iconSize.width *= formScaleX;
				iconSize.height *= formScaleY;
			}

			f.setLocation(x, y);
			f.setSize(iconSize);
			if (f.clPanel == null) {
				f.fillGraphs();
			}

			x += xSize;
			// Wrapping checks whether the next tile would pass the desktop width, so a row never
			// holds a tile that overflows.
			if ((x + xSize) > deskSize.width) {
				x = 0;
				y += ySize;
			}

		}

		// reset the defaults used to place subsequently added frames
		frameXLocation = 0;
		frameYLocation = 0;
		frameStartX = 0;
		frameStartY = 0;

		frameLastX = 0;
		frameNextY = 0;

	}

	public void iconify(boolean iconify) {
		Enumeration e = frameGraphFrame_vec.elements();
		while (e.hasMoreElements()) {

			GraphFrame f = (GraphFrame) e.nextElement();
			try {
				f.setIcon(iconify);
			} catch (Exception pve) {
				System.err.println("\nCan't de / iconify frame.");
				System.err.println(pve);
			}
		}
	}

	private void getFrameXY(int sizeX, int sizeY, GraphFrame gframe) {

		System.out.println("width, height = " + sizeX + " " + sizeY);

		// first, or a console frame
		if ((frameLastX == 0 && frameNextY == 0) || gframe.clPanel != null) {
			frameXLocation = 0;
			frameYLocation = 0;
			frameLastX = 26;
			frameNextY = 26;
			// 2nd and on down the diagonal
		} else {

			// alternate between two columns
			if (frameXLocation == 0) {
				frameXLocation = 26;
			} else {
				frameXLocation = 0;
			}

			// extend down column
			frameYLocation += 26;

			// maximum of half window height
			Dimension deskSize = desktopPane.getSize();
			// Past half the desktop height the cascade wraps to y 14, so wrapped frames sit offset
			// from the first run. For example, on a 600 pixel desktop y wraps after exceeding 300.
			if (frameYLocation > (deskSize.height / 2)) {
				frameYLocation = 14;
			}

			// remember current graphframe location
			frameLastX = frameXLocation;
			frameNextY = frameYLocation;
		}
	}


	public void setWhiteBoardFrame(WhiteBoardFrame whiteboardFrame) {
		this.whiteboardFrame = whiteboardFrame;
	}

	public WhiteBoardFrame getWhiteBoardFrame() {
		return whiteboardFrame;
	}

	public void setGraphEditor(GraphEditor graphEditor) {
		this.graphEditor = graphEditor;
	}

	public GraphEditor getGraphEditor() {
		return graphEditor;
	}

	// try to use whichever is bigger
	public int getWidth() {
		// The minimum size prevents zero-sized frames before the desktop is laid out.
		return Math.max(minimumSize.width, desktopPane.getSize().width);
	}

	// try to use whichever is bigger
	public int getHeight() {
		return Math.max(minimumSize.height, desktopPane.getSize().height);
	}

	public JDesktopPane getDesktop() {
		return desktopPane;
	}

	public void setMinimumSize(Dimension minimumSize) {
		this.minimumSize = minimumSize;
	}

	public void setName(String name) {
		myName = name;
	}

	public String getName() {
		return myName;
	}

	public void show(JInternalFrame jframe) {
		try {
			jframe.show();
			jframe.setIcon(false);
			jframe.moveToFront();

		} catch (Exception exc) {
			exc.printStackTrace();
		}

	}

	// From CrosshairEventListener interface:
	public void crosshairEventOccurred(CrosshairEvent e) {
		String msg2 = e.toString();

		// The early return fires when any open panel is of type 2 or 3, skipping crosshair sync
		// for every frame, not only that panel's frame.
		if (!graphEditor.showCrosshair) {
			// some JFrames can have more than one GraphPanel!
			for (int i = 0; i < frameGraphFrame_vec.size(); i++) {
				GraphFrame frame = frameGraphFrame_vec.elementAt(i);
				GraphPanel gpanel = null; // recycle
				int numPanels = frame.scopePanel.graphPanelV.size();
				for (int q = 0; q < numPanels; q++) {
					gpanel = frame.scopePanel.graphPanelV.get(q);
					// Just check type for now:
					if (gpanel.getGraphType() == 2
						|| gpanel.getGraphType() == 3) {
						return;
					}

				} // for # panels for graph window

			} // for frames
		}

		// Ignore events coming from Fxi or Fxt graphs
		if (msg2.indexOf("source=sv.graph.Fxi") > -1
			|| msg2.indexOf("source=sv.graph.Fxt") > -1) {

			return;
		}
		float xVal = e.getCrosshairXValue();

		// Simply set the value; the change then triggers the paint()
		Enumeration enumera = frameGraphFrame_vec.elements();
		while (enumera.hasMoreElements()) {
			GraphFrame frame = (GraphFrame) enumera.nextElement();
			frame.setIndexValue(xVal);
		}
	}

	/** Adds a CrosshairListener. */
	public void addCrosshairEventListener(CrosshairEventListener listener) {
		listenerList.add(CrosshairEventListener.class, listener);
	}

	/** Removes a CrosshairListener. */
	public void removeCrosshairEventListener(CrosshairEventListener listener) {
		listenerList.remove(CrosshairEventListener.class, listener);
	}

	/** Fire a CrosshairEvent */
	public void fireCrosshairEvent(CrosshairEvent evt) {
		Object[] listeners = listenerList.getListenerList();
		// The listener list alternates class and listener entries, hence the step of 2.
		for (int i = 0; i < listeners.length; i += 2) {

			if (listeners[i] == CrosshairEventListener.class) {
				((CrosshairEventListener) listeners[i + 1]).crosshairEventOccurred(evt);
			}
		}

	}

    public Vector getFrames() {
        return frameGraphFrame_vec;
    }
}//end JFrameManager
