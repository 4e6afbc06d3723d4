package sv.graph.event;

import java.util.EventObject;

/** An event of a graph panel; the source is the GraphPanel. */
public class GraphEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	/**
	 * GraphFxEvent always uses FXEVENT; cast to it to reach the FxEvent.
	 */
	public enum Type { SELECTED, LOCATION_CHANGE, FXEVENT }

	private Type type;

	public GraphEvent(Object source, Type type) {
		super(source);
		this.type = type;
	}

	public Type getType() {
		return type;
	}
}
