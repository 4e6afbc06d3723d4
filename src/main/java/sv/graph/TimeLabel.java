package sv.graph;

import java.awt.Color;

/** <p> a flavor of GLabel containing a time string  
 *<p> e.g. "215ms"
 */
class TimeLabel extends GLabel
{ 

	private static final long serialVersionUID = 973075109981244127L;
	String timeString;
	float time;
	
	public TimeLabel(String label, float locationX, float locationY, 
			String fontType, String fontStyle, float fontSize, Color color, float alignment)
	{
		super(label, locationX,locationY,fontType,fontStyle,fontSize, color,alignment);
	}

	
}
