/*
 * Draws a vertical axis: its title label, then ticks along the left and right edges of the plot
 * rectangle, with rounded value labels and dashed horizontal grid lines at major ticks. The tick
 * logic matches GXAxis, but pixel y is inverted so larger values sit higher. Labels are formatted
 * through BigDecimal and, in scientific style, can be expressed relative to the axis label's
 * exponent. Styles other than 3 go through the inherited drawMajorTick and drawMinorTick helpers.
 */
package sv.graph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;

/**
 * Y-Axis.
 */
public class GYAxis extends GAxis {
  private static final long serialVersionUID = 6902053533787432531L;

  boolean tickdrawn = false;

  public GYAxis() {
    direction = yDirection;
    label.setType(GLabel.Y_LABEL);
  }

  protected void draw(Graphics g, Graphics2D g2d, Dimension d, Rectangle2D.Float rect, float minVal, float maxVal) {
    label.draw(g, g2d, d);// parent class variable
    if(isShowTicks())
    {
      Line2D.Float lineSide = new Line2D.Float();
      Line2D.Float line = new Line2D.Float();
      BigDecimal tickBigDec;
      solidStroke = g2d.getStroke();
      // log scale works on the exponents
      if(getScaleStyle() == 4)
      {
        // Style 4 works in exponents, so 0.01..100 becomes -2..2.
        minVal = (float)log10(minVal);
        maxVal = (float)log10(maxVal);
      }
      /********* LINEAR PARAMETERS *********/
      float rectHeight = (float) rect.getHeight();
      double y = rect.getY();
      // Pixels per axis unit along the rectangle height.
      float scale = rectHeight / (maxVal - minVal);
      double xLeft = rect.getX();
      // Tick lengths are fractions of the rectangle width; left ticks point right and right ticks
      // point left, both into the plot.
      double xLeftMajor = xLeft + majorTickLength * rect.getWidth();// long ticks
      double xLeftMinor = xLeft + minorTickLength * rect.getWidth();// small ticks
      double xRight = rect.getX() + rect.getWidth();
      double xRightMajor = xRight - majorTickLength * rect.getWidth();// long ticks
      double xRightMinor = xRight - minorTickLength * rect.getWidth();// small ticks

      // Number of decimal places that every label is rounded to, so all labels share one format.
      int maxLabelLength = calcScale();// for rounding for display

      if(getScaleStyle() == 3) {
        for(int l, i = firstTick; i <= lastTick; i++) {
          double y0 = i * granularity;
          // Screen y grows downward, so values are measured up from the bottom edge; e.g. rect y
          // 20, height 300 and range 0..100 give scale 3, and the value 50 sits at 20 + 300 - 150
          // = 170.
          float yTick = (float) y + rectHeight - (float) ((y0 - minVal) * scale);
          float xLeftEnd, xRightEnd;
          if(i % minorMod == 0) {
            xLeftEnd = (float) xLeftMajor;
            xRightEnd = (float) xRightMajor;
            /**** Creating BigDecimal and string with sci.not. support ****/
            if(numberStyle == 2) {
              // Splits the tick value into mantissa and exponent for the scientific number style.
              SciNot tickSciNot = new SciNot(y0, 24);
              tickBigDec = new BigDecimal(tickSciNot.mantissa).setScale(maxLabelLength, BigDecimal.ROUND_HALF_EVEN);
              // A tick whose nonzero exponent is below the label's is shifted one place left per
              // step of difference, so it reads in the label's units; e.g. label exponent 3 and
              // tick 5e2 turn mantissa 5 into 0.5. The two cases below shift one place right or
              // left when tick and label share exponent 1 or -1.
              if((tickSciNot.exponent != 0) && (tickSciNot.exponent < label.exponent)) {
                for(l = 0; l < label.exponent - tickSciNot.exponent; l++) {
                  tickBigDec = tickBigDec.movePointLeft(1).setScale(maxLabelLength, BigDecimal.ROUND_HALF_EVEN);
                }
              } else if(tickSciNot.exponent == 1 && label.exponent == 1) {
                tickBigDec = tickBigDec.movePointRight(1).setScale(maxLabelLength, BigDecimal.ROUND_HALF_EVEN);
              } else if(tickSciNot.exponent == -1 && label.exponent == -1) {
                tickBigDec = tickBigDec.movePointLeft(1).setScale(maxLabelLength, BigDecimal.ROUND_HALF_EVEN);
              }
            } else {
              // new BigDecimal(double) keeps the exact binary value, e.g. 0.1 expands to many
              // digits, so rounding to maxLabelLength places keeps the label short.
              tickBigDec = new BigDecimal(y0).setScale(maxLabelLength, BigDecimal.ROUND_HALF_EVEN);
            }
            String tickString = tickBigDec.toString();
            tickString = fixString(tickString);
            /********** draw labels BEGIN **********/
            if(labelLeftBottom && (int)yTick >= rect.getMinY() && (int)yTick <= rect.getMaxY() ) {
              // Left labels sit 0.01 of the width left of the edge and are right-justified toward
              // it.
              GLabel ticLabel = new GLabel(tickString, (float)(xLeft) / d.width - 0.01f, 1f - yTick / d.height + 0.015f, "Serif", "Bold",
                  height, Color.BLACK, 0);
              ticLabel.setType(GLabel.Y_TICK);
              ticLabel.drawCenteredRightJustify(g, g2d, d);
            }
            if(labelRightTop && (int)yTick >= rect.getMinY() && (int)yTick <= rect.getMaxY() ) {
              // Right labels start 0.01 past the right edge and use a fixed 0.03 height instead of
              // the height field.
              GLabel ticLabel = new GLabel(tickString, (float)(xRight) / d.width + 0.01f, 1f - yTick / d.height + 0.015f, "Serif", "Bold",
                  .03f, Color.BLACK, 0);
              ticLabel.setType(GLabel.Y_TICK);
              ticLabel.draw(g2d, d, 0, 1);
            }
            /********** draw labels END **********/
            /**** draw horizontal grid ****/
            if(showGrid) {
              // Grid lines are drawn only strictly inside the rectangle and run from the left
              // major tick's end to the right edge.
              if(yTick > rect.getMinY() && yTick < rect.getMaxY()) {
                g2d.setColor(Color.GRAY);
                g2d.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, dash, 0f));
                line.setLine(xLeftEnd, yTick, xRight, yTick);
                g2d.draw(line);
                g2d.setStroke(solidStroke);
              }           
            }// if show grid
          } else {
            xLeftEnd = (float) xLeftMinor;
            xRightEnd = (float) xRightMinor;
          }// small ticks
          /**** draw ticks ****/
          g2d.setColor(Color.BLACK);
          // Unlike GXAxis, ticks lying exactly on the top or bottom edge are drawn, since these
          // bounds are inclusive.
          if(yTick >= rect.getMinY() && yTick <= rect.getMaxY()) {
            // left side ticks
            lineSide.setLine((float) xLeft, yTick, xLeftEnd, yTick);
            g2d.draw(lineSide);
            // right side ticks
            lineSide.setLine((float) xRight, yTick, xRightEnd, yTick);
            g2d.draw(lineSide);
          }// if clipping
        }// for loop
      } else { // LOG y
        // decade is true when the range spans exactly one exponent, and it is passed on to the
        // minor ticks.
        boolean decade = maxVal - minVal == 1;
        // minorMod 3 and 9 index through getExponent, and every third or ninth index is major;
        // other values pass the raw index.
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
    }// if show axis (subroutine)
  }// draw
}// end of class
