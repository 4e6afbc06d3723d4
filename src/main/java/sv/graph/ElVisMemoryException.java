/*
 * Unchecked exception that adds nothing to RuntimeException; its constructors just forward message
 * and cause.
 */
package sv.graph;

public class ElVisMemoryException extends RuntimeException {
	public ElVisMemoryException() {
		super();
	}

	public ElVisMemoryException(String message) {
		super(message);
	}

	public ElVisMemoryException(Throwable cause) {
		super(cause);
	}

	public ElVisMemoryException(String message, Throwable cause) {
		super(message, cause);
	}

	private static final long serialVersionUID = 477762107635855583L;

}
