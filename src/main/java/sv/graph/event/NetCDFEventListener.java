/*
 * Callback interface for objects asked to open a netCDF file.
 */
package sv.graph.event;

import java.util.EventListener;

public interface NetCDFEventListener extends EventListener {
	void netCDFEventOccurred(NetCDFEvent e);
}
