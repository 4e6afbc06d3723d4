/*
 * Callback interface for objects told of a GraphPanel's events.
 */
package sv.graph.event;

import java.util.EventListener;

public interface GraphEventListener extends EventListener {
	void graphEventOccurred(GraphEvent e);
}
