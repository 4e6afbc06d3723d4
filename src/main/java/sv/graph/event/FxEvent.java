package sv.graph.event;

import java.util.EventObject;

/** A change of a graph; the source is the Fx. */
public class FxEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public enum Type { SCALESTYLE_CHANGE, PRESENTATION_CHANGE }

	/**
	 * The type is fixed at construction and has no setter.
	 */
	private Type type;

	public FxEvent(Object source, Type type) {
		super(source);
		this.type = type;
	}

	public Type getType() {
		return type;
	}
}
