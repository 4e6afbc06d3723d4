package sv.graph;

/** generic thread class */
public class ThreadWrapper<E>
extends Thread{
	
	protected E runnable = null;
	
	public E getRunnable(){
		return runnable;
	}
/** constructs a "thread" that executes the target as a runnable 
 */
	public ThreadWrapper(E target){
		// target must implement Runnable or the cast throws ClassCastException.
		super((Runnable) target);
		this.runnable = target;
	}
	
	public ThreadWrapper(E target, String name){
		super((Runnable) target,name);
		this.runnable = target;
	}
}
