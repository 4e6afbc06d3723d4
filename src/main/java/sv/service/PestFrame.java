package sv.service;

import java.util.Vector;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JTabbedPane;

import sv.graph.event.NetCDFEvent;
import sv.graph.event.NetCDFEventListener;

/**
 * Window of the PEST service: the run panel and the run history in two tabs.
 * The NetCDF files the run panel has plotted are passed on to the listeners
 * of the frame (the viewer, which plots them).
 */
public class PestFrame extends JInternalFrame {

    public PestPanel pestPanel;
    public PestHistoryPanel pestHistoryPanel;
    /**
     * Listeners are called in the order they were added. One added twice is called twice.
     */
    private Vector<NetCDFEventListener> netCDFListeners = new Vector<NetCDFEventListener>();

    /**
     * @param servlet servlet that runs PEST and keeps its history
     * @param fwrServlet servlet that registers the user and gives the run IDs
     */
    public PestFrame(JDesktopPane desktop, String pshr, String user,
                     String servlet, String fwrServlet) {
        super("PEST", true, true, true, true);
        // The run panel gets this frame so it can fire its NetCDF events through fireNetCDFEvent.
        pestPanel = new PestPanel(desktop, pshr, user, servlet, fwrServlet, this);
        pestHistoryPanel = new PestHistoryPanel("", servlet, user, pshr, pestPanel);

        JTabbedPane tabPane = new JTabbedPane();
        tabPane.add("Run", pestPanel);
        tabPane.add("History", pestHistoryPanel);
        getContentPane().add(tabPane);
        // pack sizes the frame to the tabs' preferred size.
        pack();
    }

    public void addNetCDFEventListener(NetCDFEventListener l) {
        netCDFListeners.add(l);
    }

    /** Passes an event of the run panel on to every listener. */
    public void fireNetCDFEvent(NetCDFEvent e) {
        // Iterating a copy lets a listener add listeners during dispatch without a
        // ConcurrentModificationException.
        for (NetCDFEventListener l : new Vector<NetCDFEventListener>(netCDFListeners)) {
            l.netCDFEventOccurred(e);
        }
    }
}
