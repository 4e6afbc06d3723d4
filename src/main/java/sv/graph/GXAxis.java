/*
 * Draws a horizontal axis: its title label, then tick marks along the top and bottom edges of the
 * plot rectangle, with value labels and dashed grid lines at major ticks. draw maps axis values to
 * pixels with one scale factor. Scale style 3 steps from firstTick to lastTick at granularity
 * spacing. Any other style walks exponents and hands each tick to the inherited drawMajorTick and
 * drawMinorTick.
 */
package sv.graph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * X-axis.
 */

public class GXAxis extends GAxis {
  private static final long serialVersionUID = -4973427861365970223L;

  public GXAxis() {
    direction = xDirection;
    label.setType(GLabel.X_LABEL);
  }
  /**
   * Main painting method.
   */
  protected void draw(Graphics g, Graphics2D g2d, Dimension d, Rectangle2D.Float rect, float minVal, float maxVal) {
    label.draw(g, g2d, d);// parent class variable
    if(isShowTicks())
    {
      Line2D.Float line = new Line2D.Float();
      // The incoming stroke is kept so it can be restored after each dashed grid line.
      solidStroke = g2d.getStroke();
      // log scale works on the exponents
      if(getScaleStyle() == 4)
      {
        // With style 4 the bounds become exponents, e.g. 1 and 1000 become 0 and 3, so the same
        // linear mapping spaces decades evenly.
        minVal = (float)log10(minVal);
        maxVal = (float)log10(maxVal);
      }
      float width = (float)rect.getWidth();
      /********* LINEAR PARAMETERS *********/
      double x = rect.getX();
      // Pixels per axis unit; e.g. a width of 400 over 0..10 gives 40, so the value 2.5 lands 100
      // pixels right of rect.x.
      float scale = width / (maxVal - minVal);
      double yTop = rect.getY();
      // Tick lengths are fractions of the rectangle height; top ticks grow downward and bottom
      // ticks upward, so both point into the plot.
      double yTopMajor = yTop + majorTickLength * rect.getHeight();// long ticks
      double yTopMinor = yTop + minorTickLength * rect.getHeight();// small ticks
      double yBottom = rect.getY() + rect.getHeight();
      double yBottomMajor = yBottom - majorTickLength * rect.getHeight();// long ticks
      double yBottomMinor = yBottom - minorTickLength * rect.getHeight();// small ticks
      
      if(getScaleStyle() == 3) {
        for(int i = firstTick; i <= lastTick; i++) {
          double x0 = i * granularity;
          double xTick = (x0 - minVal) * scale + (float) x;
          float yTopEnd, yBottomEnd;
          // Every minorMod-th index is a major tick: longer, labeled and optionally gridded.
          if(i % minorMod == 0) {
            yTopEnd = (float) yTopMajor;
            yBottomEnd = (float) yBottomMajor;
            /* Draw labels */
            GLabel ticLabel = new GLabel(getLinearTickString(x0), (float)xTick / (float)d.getWidth(), 1f - (float)yBottom / (float)d.getHeight() - 0.015f, "Serif",
                "Bold", height, Color.BLACK, 0);
            ticLabel.setType(GLabel.X_TICK);
            // Label coordinates are fractions of the component size. x is centred on the tick, and
            // y is 1 minus the bottom edge's fraction of the height, shifted 0.015 further.
            if(xTick >= (int)rect.getMinX() && (int)xTick <= rect.getMaxX()) ticLabel.drawCentered(g, g2d, d);
            /**** draw vertical grid ****/
            if(showGrid && xTick >= rect.getMinX() && xTick <= rect.getMaxX()) {
              g2d.setColor(Color.GRAY);
              g2d.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, dash, 0f));
              line.setLine(xTick, yBottomEnd, xTick, yTopEnd);
              g2d.draw(line);
              g2d.setStroke(solidStroke);
            }// if(showgrid)
          } else {
            yTopEnd = (float) yTopMinor;
            yBottomEnd = (float) yBottomMinor;
          }// small ticks
          /**** draw ticks ****/
          g2d.setColor(Color.BLACK);
          // Strict bounds skip ticks lying exactly on the left or right edge, while labels and the
          // grid use inclusive bounds.
          if(xTick > rect.getMinX() && xTick < rect.getMaxX()) {
            // top tick
            line.setLine(xTick, (float) yTop, xTick, yTopEnd);
            g2d.draw(line);
            // bottom tick
            line.setLine(xTick, (float) yBottom, xTick, yBottomEnd);
            g2d.draw(line);
          }// if cliping
        }// for loop
        /**** Log scales ****/
        } else {
          // decade is true when the range spans exactly one exponent, e.g. 10 to 100, and is
          // passed on to the minor ticks.
          boolean decade = maxVal - minVal == 1;
          // With minorMod 3 or 9 the index is mapped to an exponent by getExponent, and every
          // third or ninth index is major. Other values pass the raw index.
          if(minorMod == 3) {
          for(int i = firstTick; i <= lastTick; i++) {
            double ex = getExponent(i, minorMod);
            if(i % 3 == 0) {// Ticks and large ticks...
              drawMajorTick(ex, g, g2d, d, rect, minVal, scale, showGrid);
            } else drawMinorTick(ex, g, g2d, rect, minVal, scale, decade);// small ticks
          }// for
          } else if(minorMod == 9) {
          for(int i = firstTick; i <= lastTick; i++) {
            double ex = getExponent(i, minorMod);
            if(i % 9 == 0) {// Ticks and large ticks...
              drawMajorTick(ex, g, g2d, d, rect, minVal, scale, showGrid);
            } else drawMinorTick(ex, g, g2d, rect, minVal, scale, decade);// small ticks
          }// for
          } else {
          for(int i = firstTick; i <= lastTick; i++) {
            if(i % minorMod == 0) {// Ticks and large ticks...
              drawMajorTick(i, g, g2d, d, rect, minVal, scale, showGrid);
            } else drawMinorTick(i, g, g2d, rect, minVal, scale, decade);// small ticks
          }// for
          }// case
        }// if logScale
      }// if show GAxis (subroutine)
    }// draw
  }// end of class
