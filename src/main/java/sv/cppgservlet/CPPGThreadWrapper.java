package sv.cppgservlet;

public class CPPGThreadWrapper extends Thread {

  protected volatile CPPGRequestThread xreqT = null;

  /**
   * r must be a CPPGRequestThread, otherwise this constructor throws ClassCastException.
   */
  public CPPGThreadWrapper(Runnable r){
	// Call the superclass
	super(r);
	// Keep a typed reference to the request thread behind the runnable.
	xreqT = (CPPGRequestThread)r;
  }

  public CPPGRequestThread getXreqT(){
	// Return the typed reference to the request thread.
	return xreqT;
  }

  // These are somewhat redundant methods intended to provide convenience.

  public CPPGRequestThread getCPPGRequest(){ return xreqT; }
    public CPPGRequestThread getCPPGRequestThread(){ return xreqT; }

}
