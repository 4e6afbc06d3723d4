package sv.graph;

/** sleeps the current thread for the given time */
public class SleepThread extends Thread{
	/**
	 * Not an override of Thread.run(); it sleeps on whichever thread calls it, not on a new
	 * thread.
	 */
	public void run(long milliseconds){
		try{
			sleep(milliseconds);
		}
		catch(InterruptedException ex){
			// an interruption just ends the sleep early
		}
	}
}
