/*
 * Keeps drawn annotations (lines, polylines, circles, rectangles and highlighter strokes) in data
 * coordinates over a graph, along with indexed highlights that name a point range of a dataset
 * held by an Fxi. A mouse press calls one of the add methods, which builds a shape, stamps the
 * current color, thickness, style and arrow on it and makes it the current shape. Later mouse
 * events go through setXY or addXY, and currentType decides how they reshape that shape.
 * hoverCheck marks at most one item under the cursor, selectDeselect turns that hover into a
 * selection, and the updateSelected, translate, duplicate and delete methods then act on the
 * selection. The graph field converts between panel pixels and data units and must be set before
 * any method that takes panel coordinates or draws.
 */
package sv.whiteboard;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Vector;

import sv.graph.Data1D;
import sv.graph.Data1DIndex;
import sv.graph.Fx;
import sv.graph.Fxi;
import sv.graph.NetCDFProc;

import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriteable;

public class WhiteBoard  implements Serializable {
	private static final long serialVersionUID = -4871637748944920643L;
	/**
	 * Annotations in drawing order: later elements paint on top, and hoverCheck scans from the end
	 * so the topmost one wins.
	 */
	private Vector annotationV = new Vector();
	  /**
	   * Tool of the shape being drawn; setXY and addXY use it to decide whether and how they
	   * change dCurrent.
	   */
	  private int currentType;
	  /**
	   * Shape that setXY and addXY reshape; set by addNewDataset and duplicateSelected.
	   */
	  private Data1D dCurrent;
	  private boolean show = true;

	  /**
	   * Last data point that mapped successfully, returned by panelToData when the cursor is off
	   * the graph; it starts at (0,0).
	   */
	  private double[] prevXY = new double[2];

	  /**
	   * Transient, so it is not serialized and must be assigned again after deserialization before
	   * hit tests, translation or drawing.
	   */
	  public transient Fx graph = null;

	  private Color color = new Color(0,0,0);
	  private int thickness = 1;
	  private int style = 1;
	  private int arrow = ToolPanel.NO_ARROW;

	  /**
	   * The eight highlight vectors are parallel: entry n of each describes the same highlight, so
	   * every add and remove must touch all eight at the same index.
	   */
	  public Vector highlightIndex = new Vector();
	  public Vector highlightStart = new Vector();
	  public Vector highlightEnd = new Vector();
	  public Vector highlightStyle = new Vector();
	  public Vector highlightColor = new Vector();
	  public Vector highlightThickness = new Vector();

	  public Vector highlightSelected = new Vector();
	  public Vector highlightHovered = new Vector();

	  public WhiteBoard() {
	  }

	  public Vector getAnnotations() {
	    return (annotationV);
	  }

	  public boolean isShowing() {
	    return(show);
	  }

	  public void setShowing(boolean show) {
	    this.show = show;
	  }

	  public void addLine(int x, int y) {
	    // Start and end points both sit at the click, so the line has zero length until setXY
	    // moves point 1.
	    double[] pt = panelToData(x,y);

	    float[] xa = new float[2];
	    float[] fxa = new float[2];

	    xa[0] = xa[1] = (float)pt[0];
	    fxa[0] = fxa[1] = (float)pt[1];

	    addNewDataset(new Data1D("line", 2, xa, fxa));

	    currentType = ToolPanel.LINE;
	  }

	  public void addPolyLine(int x, int y) {
	    double[] pt = panelToData(x,y);

	    float[] xa = new float[2];
	    float[] fxa = new float[2];

	    xa[0] = xa[1] = (float)pt[0];
	    fxa[0] = fxa[1] = (float)pt[1];

	    addNewDataset(new Data1D("polyline", 2, xa, fxa));

	    currentType = ToolPanel.POLYLINE;
	  }

	  public void addCircle(int x, int y) {
	    double[] pt = panelToData(x, y);

	    float[] xa = new float[2];
	    float[] fxa = new float[2];

	    xa[0] = xa[1] = (float)pt[0];
	    fxa[0] = fxa[1] = (float)pt[1];

	    addNewDataset(new Data1D("circle", 2, xa, fxa));

	    currentType = ToolPanel.CIRCLE;
	  }

	  public void addRectangle(int x, int y) {
	    double[] pt = panelToData(x, y);

	    // Five points close the outline: corners 0 to 3 plus point 4, which stays on the start
	    // corner.
	    float[] xa = new float[5];
	    float[] fxa = new float[5];

	    for(int i=0; i<5; ++i) {
	      xa[i] = (float)pt[0];
	      fxa[i] = (float)pt[1];
	    }

	    addNewDataset(new Data1D("rectangle", 5, xa, fxa));

	    currentType = ToolPanel.RECTANGLE;
	  }

	  public void addHighlighter(double[] pt, Data1D graphData) {
	    int iClosest = graphData.closestXPoint(pt);

	    // Covers the whole graph dataset; with start equal to end, hitCheck finds no segment until
	    // addXY(double[]) moves the end.
	    Data1D dNewHighlight = new Data1D("polyline", graphData.nPoints, graphData.x, graphData.fx);
	    dNewHighlight.highlightEnd = iClosest;
	    dNewHighlight.highlightStart = iClosest;
	    addNewDataset(dNewHighlight);

	    currentType = ToolPanel.HIGHLIGHTER;
	  }

	  /**
	   * Stamps the current tool settings, appends the shape and makes it the target of setXY and
	   * addXY.
	   */
	  private void addNewDataset(Data1D d) {
	    d.setColor(color);
	    d.setThickness(thickness);
	    d.setStyle(style);
	    d.setArrow(arrow);
	    annotationV.addElement(d);

	    dCurrent = d;
	  }

	  public void addIndexedHighlight(double[] pt, Fxi fxi) {
	    // Records the nearest dataset by its index in fxi rather than holding its data, so drawing
	    // and hit tests rebuild the curve from fxi each time.
	    int indexClosest = fxi.getIndexOfClosestDataset(pt);
	    
	    Data1DIndex gd =  (Data1DIndex)fxi.getDatasetByIndex(indexClosest);

	    highlightIndex.add(new Integer(indexClosest));
	    highlightStart.add(new Integer(gd.closestXPoint(pt)));
	    highlightEnd.add(new Integer(gd.closestXPoint(pt)));

	    highlightColor.add(color);
	    highlightStyle.add(new Integer(style));
	    highlightThickness.add(new Integer(thickness));
	    highlightSelected.add(new Boolean(false));
	    highlightHovered.add(new Boolean(false));       
	  }

	  /**
	   * Annotations are tested before indexed highlights and each list runs from newest to oldest;
	   * once one item hits, the first flag clears hover on every later candidate, so at most one
	   * item stays hovered.
	   */
	  public void hoverCheck(int x, int y, Fxi fxi) {
	    boolean first = false;
	    for (int i=annotationV.size()-1; i>=0; --i) {
	      Data1D d = (Data1D)annotationV.elementAt(i);
	      if(hitCheck(d, x, y) && !first) {
	        d.hovered = true;
	        first = true;
	      }
	      else {
	        d.hovered = false;
	      }
	    }

	    if(fxi == null) {
	      return;
	    }
	    
	    for(int m=highlightIndex.size()-1; m>=0; --m) {
	      int iC = ((Integer)highlightIndex.elementAt(m)).intValue();
	      int iStart = ((Integer)highlightStart.elementAt(m)).intValue();
	      int iEnd = ((Integer)highlightEnd.elementAt(m)).intValue();

	      Data1D gdTemp = fxi.getDatasetByIndex(iC);
	      // Temporary curve with the highlight's range, so hitCheck tests only the highlighted
	      // segments.
	      Data1D d = new Data1D("line", gdTemp.nPoints, gdTemp.x, gdTemp.fx);
	      d.highlightStart = iStart;
	      d.highlightEnd = iEnd;

	      if(hitCheck(d, x, y) && !first) {
	        highlightHovered.setElementAt(new Boolean(true), m);
	        first = true;
	      }
	      else {
	        highlightHovered.setElementAt(new Boolean(false), m);
	      } 
	    }
	  }

	  /**
	   * Tests the mouse against each segment in panel pixels with a 5 pixel tolerance. With no
	   * highlight range every segment from point 0 to the last is tested; with a range such as
	   * start 7 and end 3, i runs from 4 to 7, so the segments cover points 3 through 7.
	   */
	  public boolean hitCheck(Data1D d, int x, int y) {
		    int scope = 5;

		    int iStart = 1;
		    int iEnd = d.nPoints;
		    
		    if((d.highlightStart > -1) && (d.highlightEnd > -1)) {
		      iStart = Math.min(d.highlightStart, d.highlightEnd) + 1;
		      iEnd = Math.max(d.highlightStart, d.highlightEnd) + 1;
		    }

		    for(int i=iStart; i < iEnd; ++i) {
		      Point2D.Float p1 = graph.dataToPanel(d.x[i-1], d.fx[i-1]);
		      Point2D.Float p2 = graph.dataToPanel(d.x[i], d.fx[i]);

		      // Segments whose ends do not map to the panel are skipped.
		      if((p1 == null) || (p2 == null)) {
		        continue;
		      }

		     // point 1 = anchor
		    	double ptx1 = graph.dataToPanel(d.x[i-1], d.fx[i-1]).getX();
		    	double pty1 = graph.dataToPanel(d.x[i-1], d.fx[i-1]).getY();
			      // point 2
		    	double ptx2 = graph.dataToPanel(d.x[i], d.fx[i]).getX();
			    double pty2 = graph.dataToPanel(d.x[i], d.fx[i]).getY();

		      double mx = x;
		      double my = y;

		      // A circle's first segment runs from center to rim, so a radius of 40 pixels counts
		      // as a hit when the mouse is between 35 and 45 pixels from the center.
		      if(d.getName().compareTo("circle") == 0) {
		        double distToTip = Point2D.distance(ptx1, pty1, ptx2, pty2);
		        double distToMouse = Point2D.distance(ptx1, pty1, mx, my);

		        if(((distToTip-scope) <= distToMouse) && ((distToTip+scope) >= distToMouse)) {
		          return(true);
		        }
		      }
		      else if(Line2D.ptSegDist(ptx1, pty1, ptx2, pty2, mx, my) < scope) {
		        return(true);
		      }
		    }

		    return(false);
		  }

	  /**
	   * Clicking a hovered annotation toggles it, otherwise a hovered highlight is toggled; each
	   * case returns at once. A click with nothing hovered clears the selection of every
	   * annotation and highlight.
	   */
	  public void selectDeselect() {
	    for (int i=0; i < annotationV.size(); ++i) {
	      Data1D d = (Data1D)annotationV.elementAt(i);

	      if(d.hovered) {
	        d.selected = !d.selected;
	        d.hovered = false;

	        return;
	      }
	    }

	    for (int n=0; n < highlightIndex.size(); ++n) {
	      boolean br = ((Boolean)highlightHovered.elementAt(n)).booleanValue();
	      if(br) {
	        boolean selected = ((Boolean)highlightSelected.elementAt(n)).booleanValue();
	        highlightSelected.setElementAt(new Boolean(!selected),n);
	        highlightHovered.setElementAt(new Boolean(false),n);
	        return;
	      }
	    }

	    for (int i=0; i < annotationV.size(); ++i) {
	      Data1D d = (Data1D)annotationV.elementAt(i);
	      d.selected = false;
	    }

	    for (int n=0; n < highlightIndex.size(); ++n) {
	      highlightSelected.setElementAt(new Boolean(false),n);
	    }
	  }


	public void updateSelectedColor(Color color) {
		    for (int i=annotationV.size()-1; i>=0; --i) {
			      Data1D d = (Data1D)annotationV.elementAt(i);

			      if(d.selected) {
			        d.setColor(color);
			      }
			    }

			    for (int n=0; n < highlightIndex.size(); ++n) {
			      boolean selected = ((Boolean)highlightSelected.elementAt(n)).booleanValue();
			      if(selected) {
			        highlightColor.setElementAt(color,n);
			      }
			    }
		  }

	  public void updateSelectedThickness(int thickness) {
	    for (int i=annotationV.size()-1; i>=0; --i) {
	      Data1D d = (Data1D)annotationV.elementAt(i);

	      if(d.selected) {
	        d.setThickness(thickness);
	      }
	    }

	    for (int n=0; n < highlightIndex.size(); ++n) {
	      boolean selected = ((Boolean)highlightSelected.elementAt(n)).booleanValue();
	      if(selected) {
	        highlightThickness.setElementAt(new Integer(thickness),n);
	      }
	    }
	  }

	  public void updateSelectedStyle(int style) {
	    for (int i=annotationV.size()-1; i>=0; --i) {
	      Data1D d = (Data1D)annotationV.elementAt(i);

	      if(d.selected) {
	        d.setStyle(style);
	      }
	    }

	    for (int n=0; n < highlightIndex.size(); ++n) {
	      boolean selected = ((Boolean)highlightSelected.elementAt(n)).booleanValue();
	      if(selected) {
	        highlightStyle.setElementAt(new Integer(style),n);
	      }
	    }
	  }

	  /**
	   * Touches annotations only; indexed highlights keep no arrow setting.
	   */
	  public void updateSelectedArrow(int arrow) {
	    for (int i=annotationV.size()-1; i>=0; --i) {
	      Data1D d = (Data1D)annotationV.elementAt(i);

	      if(d.selected) {
	        d.setArrow(arrow);
	      }
	    }
	  }

	  /**
	   * The shift is the first point minus the second in data units; GraphPanel passes the new mouse
	   * position first, so dragging from x=3 to x=5 shifts by +2. Nothing moves if either point is
	   * off the graph.
	   */
	  public void translateSelected(int px1, int py1, int px2, int py2) {
	    Point2D.Float p1 = graph.panelToData(px1, py1);
	    Point2D.Float p2 = graph.panelToData(px2, py2);

	    if((p1 == null) || (p2 == null)) {
	      return;
	    }

	    for (int i=annotationV.size()-1; i>=0; --i) {
	      Data1D d = (Data1D)annotationV.elementAt(i);

	      if(d.selected || d.hovered) {
	        d.shiftData((float)(p1.getX()-p2.getX()), (float)(p1.getY()-p2.getY()));
	      }
	    }
	  }

	  /**
	   * Moves the end of the most recently added highlight, so it needs at least one highlight; on
	   * an empty list elementAt(-1) throws.
	   */
	  public void updateIndexedHighlight(double[] pt, Fxi fxi) {
	    int size = highlightIndex.size();
	    Data1D gd = fxi.getDatasetByIndex(((Integer)highlightIndex.elementAt(size-1)).intValue());
	    highlightEnd.set(size-1, new Integer(gd.closestXPoint(pt)));
	  }

	  /**
	   * The loop starts below the copies it appends, so no copy is duplicated again. Each copy
	   * takes over the original's selected and hovered state and the original is cleared, so later
	   * moves act on the copies.
	   */
	  public void duplicateSelected() {
	    for (int i=annotationV.size()-1; i>=0; --i) {
	      Data1D d = (Data1D)annotationV.elementAt(i);

	      if(d.selected || d.hovered) {
	        Data1D dNew = new Data1D(d.name, d.nPoints, d.x, d.fx);
	        dNew.setColor(d.getColor());
	        dNew.setArrow(d.getArrow());
	        dNew.setThickness(d.getThickness());
	        dNew.setStyle(d.getStyle());
	        dNew.highlightStart = d.highlightStart;
	        dNew.highlightEnd = d.highlightEnd;
	        dNew.setTransWidth(d.getTransWidth());
	        dNew.setTransHeight(d.getTransHeight());
	        dNew.selected = d.selected;
	        dNew.hovered = d.hovered;

	        d.selected = false;
	        d.hovered = false;
	        annotationV.addElement(dNew);
	        dCurrent = dNew;
	      }

	    }
	  }

	  public void setXY(int x, int y) {
	    double[] pt = panelToData(x, y);

	    // Line and circle move only point 1; for a circle that point sets the radius.
	    if((currentType == ToolPanel.LINE) || (currentType == ToolPanel.CIRCLE)) {
	      dCurrent.setPoint(1, (float)pt[0], (float)pt[1]);
	    }
	    else if(currentType == ToolPanel.RECTANGLE) {
	      dCurrent.setPoint(2, (float)pt[0], (float)pt[1]);
	      dCurrent.setPoint(1, dCurrent.x[0], dCurrent.fx[2]);
	      dCurrent.setPoint(3, dCurrent.x[2], dCurrent.fx[0]);
	    }
	  }

	  public void addXY(int x, int y) {
	    if(currentType == ToolPanel.POLYLINE) {
	      double[] pt = panelToData(x, y);

	      float[] xa = new float[1];
	      float[] fxa =  new float[1];

	      xa[0] = (float)pt[0];
	      fxa[0] = (float)pt[1];

	      // Single-point dataset appended to the polyline, one vertex per click.
	      Data1D dNext = new Data1D("next", 1, xa, fxa);
	      dCurrent.addPoints(dNext);
	    }
	  }

	  public void addXY(double[] pt) {
	    if(currentType == ToolPanel.HIGHLIGHTER) {
	      // Highlighter ends snap to the nearest x sample of the stroke's own data.
	      dCurrent.highlightEnd = dCurrent.closestXPoint(pt);
	    }
	  }

	  /**
	   * Off the graph, panelToData returns the previous valid point so a shape never jumps to an
	   * undefined position.
	   */
	  public double[] panelToData(int x, int y) {
	    double[] result = new double[2];

	    result[0] = prevXY[0];
	    result[1] = prevXY[1];

	    Point2D.Float pt = graph.panelToData(x,y);

	    if(pt != null) {
	      result[0] = pt.getX();
	      result[1] = pt.getY();

	      prevXY[0] = result[0];
	      prevXY[1] = result[1];
	    }

	    return(result);
	  }

	  public void setSelectAll(boolean selectAll) {
	    for (int i=0; i < annotationV.size(); ++i) {
	      Data1D d = (Data1D)annotationV.elementAt(i);
	      d.selected = selectAll;
	    }
	  }

	  public void setColor(Color color) {
	    this.color = color;
	  }

	  public void setThickness(int thickness) {
	    this.thickness = thickness;
	  }

	  public void setStyle(int style) {
	    this.style = style;
	  }

	  public void setArrow(int arrow) {
	    this.arrow = arrow;
	  }

	  public void delete() {
	    for (int i=0; i < annotationV.size(); ++i) {
	      Data1D d = (Data1D)annotationV.elementAt(i);
	      if(d.selected) {
	        // Stepping i back after a removal keeps the element that shifted into slot i from
	        // being skipped.
	        annotationV.removeElementAt(i);
	        --i;
	      }
	    }

	    // Walking backwards lets remove(n) run without moving entries that are still to be
	    // checked.
	    for (int n=highlightIndex.size()-1; n >= 0; --n) {
	      boolean selected = ((Boolean)highlightSelected.elementAt(n)).booleanValue();

	      if(selected) {
	        highlightColor.remove(n);
	        highlightEnd.remove(n);
	        highlightHovered.remove(n);
	        highlightIndex.remove(n);
	        highlightSelected.remove(n);
	        highlightStart.remove(n);
	        highlightThickness.remove(n);
	        highlightStyle.remove(n);
	      }
	    }
	  }

	  public void writeNetCDF(NetcdfFileWriteable ncfile, boolean selectedOnly, Dimension levelDim, int k, boolean scaleStyle, OutputStream dataOut) {
	    for(int i=0; i < annotationV.size(); ++i) {
	      Data1D d = (Data1D)annotationV.elementAt(i);
	      // Each annotation writes itself and gets its position i so its names differ from the
	      // others.
	      d.writeWhiteboardNetCDF(ncfile, k, i, selectedOnly, levelDim, "1D", 0f, scaleStyle, dataOut);
	    }

	    // Indexed highlights are written only for a full save.
	    if(!selectedOnly) {
	      for (int n=0; n < highlightIndex.size(); ++n) {
	        String tid = "highlightIndex"+k+""+n;
	        Dimension[] dimArray = new Dimension[2];
	        // Each highlight gets a one-element dimension paired with levelDim; its values travel
	        // as attributes.
	        dimArray[0] = ncfile.addDimension(tid+"D", 1);
	        dimArray[1] = levelDim;
	        ncfile.addVariable(tid, double.class, dimArray);
	        ncfile.addVariableAttribute(tid, "category", "highlightIndex");
	        ncfile.addVariableAttribute(tid, "highlightIndex", ((Integer)highlightIndex.elementAt(n)).intValue());
	        ncfile.addVariableAttribute(tid, "highlightFirst", ((Integer)highlightStart.elementAt(n)).intValue());
	        ncfile.addVariableAttribute(tid, "highlightLast", ((Integer)highlightEnd.elementAt(n)).intValue());
	        ncfile.addVariableAttribute(tid, "highlightStyle", ((Integer)highlightStyle.elementAt(n)).intValue());
	        ncfile.addVariableAttribute(tid, "highlightColor", NetCDFProc.colorEncode((Color)highlightColor.elementAt(n)));
	        ncfile.addVariableAttribute(tid, "highlightStart", ((Integer)highlightStart.elementAt(n)).intValue());
	        ncfile.addVariableAttribute(tid, "highlightThickness", ((Integer)highlightThickness.elementAt(n)).intValue());

	      }
	    }

	  }

	  /**
	   * Appends as is, without stamping the current settings and without changing dCurrent.
	   */
	  public void addDataset(Data1D d) {
	    annotationV.add(d);
	  }

	  public void drawIndexedHighlight(Graphics2D g2d, java.awt.Dimension dimension, Rectangle2D.Float rect, float xScale, float yScale, float px, float py, Fxi fxi) {
	    if(!show) {
	      return;
	    }

	    for(int i=0; i < highlightIndex.size(); ++i) {
	      int iC = ((Integer)highlightIndex.elementAt(i)).intValue();
	      int iWidth = ((Integer)highlightThickness.elementAt(i)).intValue();
	      Color c = (Color)highlightColor.elementAt(i);
	      int iStyle = ((Integer)highlightStyle.elementAt(i)).intValue();
	      int iStart = ((Integer)highlightStart.elementAt(i)).intValue();
	      int iEnd = ((Integer)highlightEnd.elementAt(i)).intValue();
	      boolean h = ((Boolean)highlightHovered.elementAt(i)).booleanValue();
	      boolean s = ((Boolean)highlightSelected.elementAt(i)).booleanValue();
	      
	      Data1D gdTemp = fxi.getDatasetByIndex(iC);
	      // Rebuilt on every paint from the dataset's current values, so the highlight follows
	      // changes to that dataset.
	      Data1D d =  new Data1D("line", gdTemp.nPoints, gdTemp.x, gdTemp.fx);
	      d.setColor(c);
	      d.setThickness(iWidth);
	      d.setStyle(iStyle);
	      d.highlightStart = iStart;
	      d.highlightEnd = iEnd;
	      d.selected = s;
	      d.hovered = h;
	      
	      d.draw(g2d, rect, xScale, yScale, px, py, fxi.getXScaleStyle(), fxi.getYScaleStyle());
	    }
	  }

	  public void draw(Graphics2D g2d, java.awt.Dimension dimension, Rectangle2D.Float rect, float xScale, float yScale, float px, float py) {
	    if(!show) {
	      return;
	    }

	    for (int i = 0; i < annotationV.size(); ++i) {
	      Data1D d2d = (Data1D)annotationV.elementAt(i);
	      d2d.draw(g2d, rect, xScale, yScale, px, py, graph.getXScaleStyle(), graph.getYScaleStyle());
	    }
	  }
}
