package sv.graph;

/**
 * Cloneable interface concerning generics.
 * 
 * @param <T>
 *            object type
 */
public interface GenericCloneable<T> extends Cloneable {
	/**
	 * Narrows Object.clone to return T and drops its checked exception, so callers need no cast.
	 */
	public T clone();
}
