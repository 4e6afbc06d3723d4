package sv.graph.event;

/** A GraphEvent that passes on an FxEvent of the panel's graph. */
public class GraphFxEvent extends GraphEvent {
	private static final long serialVersionUID = 1L;
	private FxEvent event;

	public GraphFxEvent(Object source, FxEvent event) {
		// The type is always FXEVENT, so listeners can tell that a graph change was passed on.
		super(source, Type.FXEVENT);
		this.event = event;
	}

	public FxEvent getEvent() {
		return event;
	}
}
