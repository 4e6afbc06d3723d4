/*
 * Internal frame on the desktop that holds the whiteboard tool panel in a scroll pane. Edits made
 * in the panel arrive through the update, delete and select methods, and each is passed unchanged
 * to the matching whiteboard method of the frame manager.
 */
package sv.whiteboard;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;

import sv.graph.JFrameManager;

public class WhiteBoardFrame  extends JInternalFrame  implements ActionListener {
	private static final long serialVersionUID = 199105192702410558L;
	public ToolPanel toolPanel;

	  private JFrameManager frameManager;

	  /**
	   * Resizable and iconifiable are set, closable and maximizable are not (a closed frame would
	   * leave the desktop for good); the tool panel reports actions back to this frame.
	   */
	  public WhiteBoardFrame(JFrameManager jfManager) {
	      super("WhiteBoard", true, false, false, true);
	      this.frameManager = jfManager;

	      // This frame serves both as the panel's owner and as its action listener.
	      toolPanel = new ToolPanel(this, this);

	      JScrollPane sp = new JScrollPane(toolPanel);

	      setSize(480, 500);
	      getContentPane().add(sp);
	  }

	  public void updateSelectedColor(Color c) {
	    frameManager.whiteboardUpdateColor(c);
	  }

	  public void updateSelectedThickness(int i) {
	    frameManager.whiteboardUpdateThickness(i);
	  }

	  public void updateSelectedStyle(int i) {
	    frameManager.whiteboardUpdateStyle(i);
	  }

	  public void updateSelectedArrow(int iArrow) {
	    frameManager.whiteboardUpdateArrow(iArrow);
	  }

	  public void delete() {
	    frameManager.whiteboardDelete();
	  }

	  public void setSelectAll(boolean option) {
	    frameManager.whiteboardSelectAll(option);
	  }

	  public void actionPerformed(ActionEvent e) {

	  }
	}
