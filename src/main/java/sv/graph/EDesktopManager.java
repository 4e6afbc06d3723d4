/*
 * Extends Swing's default desktop manager so that closing an internal frame also removes it from
 * the JFrameManager. It also resizes the selected graph frame's scope panel to fit its scroll
 * viewport. setFrameManager must be called before any frame closes.
 */
package sv.graph;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.DefaultDesktopManager;
import javax.swing.JInternalFrame;

public class EDesktopManager extends DefaultDesktopManager{

	private static final long serialVersionUID = -2239837650882050981L;
	JFrameManager frameManager;
	
	static final int MAXIMIZE = 1;
	static final int NORMALIZE = 2;
    
	@Override
	public void closeFrame(JInternalFrame f) {
		// call method of superclass
		super.closeFrame(f);
		frameManager.delete(f);
	}
	
	@Override
	public void maximizeFrame(JInternalFrame f){
		super.maximizeFrame(f);
	}
	
	@Override
	public void minimizeFrame(JInternalFrame f){
		super.minimizeFrame(f);
	}
	
	public void setFrameManager(JFrameManager frameManager) {
		this.frameManager = frameManager;	
	}

	public void resizeScopePanel(JInternalFrame f, int state) {
		Rectangle r;	//rectangle storing old size of frame
		// Resizes the frame manager's selected frame, not the frame f that was passed in.
		GraphFrame scopeFrame = frameManager.getSelected();
		System.out.println("graphFrame: " + scopeFrame);
		Dimension viewportDim = scopeFrame.scrollPane.getViewport().getSize();
		System.out.println("viewport: " + viewportDim);
		if(state == NORMALIZE) {//If frame was restored, increase viewport size by width of scroll bar
			r = getPreviousBounds(f);
			System.out.println("rectangle: " + r);
			Dimension d = scopeFrame.scrollPane.getVerticalScrollBar().getSize();
			// Adds the vertical scroll bar's width to both the width and the height of the
			// viewport.
			viewportDim = new Dimension(viewportDim.width+d.width, viewportDim.height+d.width);
		}
		
		scopeFrame.scopePanel.sizeToFit(viewportDim);
	}
}
