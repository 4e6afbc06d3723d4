package sv.graph.event;

import java.util.EventObject;

/** The crosshair of a graph moved to the x value it carries; the source is the graph. */
public class CrosshairEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	/**
	 * x is fixed when the event is made; it has no setter.
	 */
	private float x;

	public CrosshairEvent(Object source, float x) {
		super(source);
		this.x = x;
	}

	public float getCrosshairXValue() {
		return x;
	}
}
