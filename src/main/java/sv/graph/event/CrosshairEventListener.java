/*
 * Callback interface for objects told when a graph's crosshair moves.
 */
package sv.graph.event;

import java.util.EventListener;

public interface CrosshairEventListener extends EventListener {
	void crosshairEventOccurred(CrosshairEvent e);
}
