/*
 * Axis for the z direction; sets only its direction and inherits everything else.
 */
package sv.graph;

/**
 * Z-Axis.
 */

public class GZAxis extends GAxis {
  	private static final long serialVersionUID = 2405355488549791511L;
	
	public GZAxis() {
		direction = zDirection;
	}
}
