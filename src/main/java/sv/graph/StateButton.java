/*
 * A Swing button that shows an "on" state by swapping its foreground and background colours and
 * lowering its bevel border.
 */
package sv.graph;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.border.BevelBorder;

/** generic button for UI button bars */
public class StateButton extends JButton {
private static final long serialVersionUID = -276000455735612547L;

	boolean active = false;
	Color buttonForeground, buttonBackground;
	BevelBorder raised, lowered;

	public StateButton(String label, Color foreground, Color background, String command) {
		super(label);
		this.buttonForeground = foreground;
		this.buttonBackground = background;
		setForeground(foreground);
		setBackground(background);
		setActionCommand(command);
		
		raised = new BevelBorder(BevelBorder.RAISED);
		lowered = new BevelBorder(BevelBorder.LOWERED);
	}
	
	/**
	 * Flips the active flag and applies the matching look, so it alternates between swapped
	 * colours with a lowered border and the original colours with a raised border.
	 */
	public void toggle(){
		if(active){
			active = false;
			setForeground(buttonForeground);
			setBackground(buttonBackground);
			setBorder(raised);
		}
		else{
			active = true;
			setForeground(buttonBackground);
			setBackground(buttonForeground);
			setBorder(lowered);
		}
	}
	
	/**
	 * on and off change only the appearance and leave active untouched, so a later toggle still
	 * works from the earlier flag.
	 */
	public void on(){
		setForeground(buttonBackground);
		setBackground(buttonForeground);
		setBorder(lowered);
	}
	
	public void off(){
		setForeground(buttonForeground);
		setBackground(buttonBackground);
		setBorder(raised);
	}
}
