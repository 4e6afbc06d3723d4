package sv.graph;

import java.util.ArrayList;

import sv.service.GlobalStatusPanel;

/*
 * Ensures that if elvis is directly halted using ctr-c 
 * the preferences and any child processes such as rplot or cstate
 * are safely halted.
 */

public class ShutdownThread
extends Thread{
	
	ArrayList<GraphFrame> cLFrame;
	GlobalStatusPanel sp;
	
	public ShutdownThread(final ArrayList<GraphFrame> cLFrame,
			final GlobalStatusPanel sp){
		this.cLFrame = cLFrame;
		this.sp = sp;
	}
	
	/**
	 * Runs as a shutdown hook: sends each running child program its exit command, then saves
	 * preferences.
	 */
	public void run(){
		// If any process is still running stop them in a reasonable manner.
		// Save preferences map.
		for( int i = 0; i < cLFrame.size(); i++ ){
			if( cLFrame.get( i ).prog.equals( "transp" ) && cLFrame.get( i ).programRunning ){
				cLFrame.get( i ).transpPanel.clpanel.enterText( "import sys; sys.exit()", false );
			} else if( (cLFrame.get( i ).prog.equals( "rplot" ) || cLFrame.get( i ).prog.equals( "cstate" )) 
					&& cLFrame.get( i ).programRunning ){
				try{
					// "*A!" is the text sent to rplot and cstate programs to end them; if sending
					// fails the status panel is stopped instead.
					cLFrame.get( i ).clPanel.enterText( "*A!", false );
				}catch( Exception exception ){
					sp.stop();
				}
			}
		}

		if(ElVis.preferencesLoaded){
			if(!ElVis.preferences.save())
				System.out.println("failed to save preferences file");
		}
		System.out.println("Elvis halted");
	}
}
