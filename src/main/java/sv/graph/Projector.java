package sv.graph;

import java.io.Serializable;

/**
 * The point of view of a Surface: the rotation about the vertical axis and the elevation
 * above the horizontal plane, both in degrees.
 */
public class Projector implements Serializable {

	/**
	 * Changing this makes Projectors serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 3316180391741207152L;

	private float rotationAngle;
	private float elevationAngle;

	/**
	 * @param rotationAngle rotation in degrees, e.g. 327
	 * @param elevationAngle elevation in degrees, e.g. 10
	 */
	public Projector(float rotationAngle, float elevationAngle) {
		// The angles are stored as given, with no range check: 327 stays 327.
		this.rotationAngle = rotationAngle;
		this.elevationAngle = elevationAngle;
	}

	public float getRotationAngle() {
		return rotationAngle;
	}

	public void setRotationAngle(float rotationAngle) {
		this.rotationAngle = rotationAngle;
	}

	public float getElevationAngle() {
		return elevationAngle;
	}

	public void setElevationAngle(float elevationAngle) {
		this.elevationAngle = elevationAngle;
	}
}
