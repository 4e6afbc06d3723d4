package sv.graph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.math.BigDecimal;

/**
 * An axis to be drawn on a graph.
 */
public class GAxis implements Serializable {
    private static final long serialVersionUID = -7103297705614173047L;

    /** GLabel for the axis. */
    protected GLabel label;

    protected boolean showGrid = false;

    transient Stroke solidStroke;

    /** The exponent computed by the last call to <code>logValue</code>. */
    private int logExponent;

    /** The minimum value on the axis. */
    private double dmin;

    /** The maximum value on the axis. */
    private double dmax;

    /** The original height of the axis labels expressed as a fraction of the panel height. */
    private float originalHeight = 0.03f;

    /** The height of the axis labels expressed as a fraction of the panel height. */
    float height = 0.03f;

    /**
     * Forced numbering style: 0 lets the style be chosen from the data,
     * 2 always uses a mantissa/exponent style.
     */
    private int forceNumberStyle = 0;

    /**
     * Says in what way numbers on the axis are to be represented:
     * 1 for plain numbers, 2 for a mantissa/exponent style.
     */
    protected int numberStyle = 1;

    /**
     * Scale style to be used on the axis; 3 gives a linear scale, other
     * values a logarithmic one.
     */
    private int scaleStyle = 3;

    /** Precision passed to <code>SciNot</code> when labelling the axis. */
    private int decimalDigits = 24;

    /**
     * Should tickmarks be drawn on the axis, or should they be suppressed?
     * @see #showTicks(boolean)
     */
    private boolean showTicks = true;

    protected BigDecimal tickStep;

    protected BigDecimal high;

    protected BigDecimal low;

    /** Determines what pattern of dashes will be used for gridlines. */
    protected float dash[] = {30, 10};

    /**
     * Indicates how the ends of the axis are rounded to tick values.
     */
    private int neatness = 1;

    /**
     * The distance between adjacent ticks on the axis.
     */
    protected double granularity = 0d;

    /**
      * The number of tick steps per major step on the axis.
      */
    protected int minorMod = 2;

    /**
      * The index of the first tick on the axis.
      */
    protected int firstTick;

	/**
	 * The index of the last tick on the axis.
	 */
    protected int lastTick;
    
	/** The length of major ticks. */
    protected float majorTickLength = 0.03f;

    protected float minorTickLength = 0.015f;

    /**
     * If <code>labelLeftBottom</code> is set to <code>true</code> then
     * numeric labels are placed on the left and bottom of the y and x axes
     * respectively. This is the default.
     */
    protected boolean labelLeftBottom = true;

   /** By default, no numeric labels are drawn on the right or  top of the axes. */
    protected boolean labelRightTop = false;

    /**
     * If set to <code>yDirection</code>, then the axis is regarded as a vertical (Y-)
     * one; if set to <code>xDirection</code>, as a horizontal one.
     * @see #xDirection
     * @see #yDirection
     */
    protected int direction = 0;

    /** Code for an x direction axis. */
    public static final int xDirection = 1;

    /** Code for a vertical direction axis. */
    public static final int yDirection = 2;

    public static final int zDirection = 3;

    /**
     * The shift in pixels of the axis origin since the first major tick was drawn.
     */
    public double zero_delta;

    /**
     * The value of the first exponent on the axis.
     */
    public double firstExp;

    public double lastExp;

    private double original_zero;

    private boolean has_drawn = false;

    /**
     * Holds log10 of each digit from 1 to 9 by index; index 0 is unused and stays zero.
     */
    double lgt[] = new double[10];

    /** Create an axis with the default parameters. */
    public GAxis() {
        // Give it default values:
        Color color = new Color(0f, 0f, 0f);
        // The label starts with an empty text, a height of 3 percent of the panel and no exponent.
        label = new GLabel("", 0f, 0f, "Serif", "Bold", 3f / 100f, color, 0.0f);
        label.setScientific(0);

        for (int i=1; i<10; i++) {
            lgt[i] =  log10(i);
        }
    }

    /**
     * Scale the height of the axis labels by a factor <code>factor</code>.
     * @param factor The amount by which the height is to increase,
     * expressed as a ratio to the previous value.
     * @see #resetHeight()
     */
    public void scaleHeight(final float factor) {
        height *= factor;
    }

    /**
     * Restore the original height of the axis, as determined when the <code>
     * GAxis</code> object was constructed.
     * @see GAxis#scaleHeight(float)
     */
    public void resetHeight() {
        height = originalHeight;
    }

    /**
     * Looks at the values of numbers that the axis is to label, and
     * chooses the numbering style of this axis.
     */
    public void computeNumberStyle(final double min, final double max) {

        if (scaleStyle == 4) {
            numberStyle = 4;
        } else {

            // Choose the labelling style:
            if (forceNumberStyle == 2 ||
                    forceNumberStyle == 0 &&
                            (Math.abs(max - min) < 0.02 ||
                                    max > 9999 ||
                                    min < -9999)) {

                numberStyle = 2;

                SciNot sci = new SciNot(Math.max(Math.abs(max),
                        Math.abs(min)), decimalDigits);

                // Use scientific notation.
                label.setScientific(sci.exponent);

            } else {
                numberStyle = 1;
                label.setScientific(0);
            }
        }
    }

    /**
     * Set style in which axis will be drawn.
     */
    public void setScaleStyle(final int type) {
        scaleStyle = type;
        if (type == 4) {
            numberStyle = 4;
            label.setScientific(0);
        }
    }

    public int getScaleStyle() {
        return scaleStyle;
    }

    /**
     * Compute position of tickmarks on the axis.
     *
     * @param min Minimum value on scale.
     * @param max Maximum value on scale.
     * @param length Width or height of axis in pixels.
     * @param neat How neat to be.
     * @param min_log The value used in place of 'min' on a logarithmic scale
     * when 'min' is not positive.
     * @see GAxis#neatness
     *
     */
    public float[] computeTicks(final float min, final float max,
                                final float length, final int neat, final float min_log) {

        this.neatness = neat;
        float[] min_max = new float[2];

        if (scaleStyle == 3) {
            min_max = computeLinearTicks(min, max, length, neat);
            computeNumberStyle(min_max[0], min_max[1]);
            return min_max;
        } else {

            // A logarithmic axis cannot show zero or negative values, so the caller-supplied
            // substitute is used as the lower end.
            if (min <= 0f) {
                min_max[0] = min_log;
            } else {
                min_max[0] = min;
            }
            min_max[1] = max;

            //Now, compute location of digits in drawing units
            //Logarithmic axes are quite easy... see below
            dmin = log10(min_max[0]);
            dmax = log10(max);

            // A positive value is truncated to a whole number by the first step; a negative one is
            // kept unless it lies within a ten-thousandth of a whole number, which it then takes.
            // dmax is treated the same way.
            dmin = roundu(dmin, 1d) < dmin ? roundu(dmin, 1d) : dmin;
            dmin = dmin < roundd(dmin, 1d) ? roundd(dmin, 1d) : dmin;

            dmax = roundu(dmax, 1d) < dmax ? roundu(dmax, 1d) : dmax;
            dmax = dmax < roundd(dmax, 1d) ? roundd(dmax, 1d) : dmax;

            // Makes sure the top decade holds the true maximum even if rounding left dmax just
            // below it.
            if (log10(max) > dmax) {
                dmax += 1;
            }
            return computeLogTicks(dmin, dmax, length, neat);
        }
    }

    private float[] computeLogTicks(
            final double min, final double max,
            final float size, final int neatness) {

        float[] min_max = new float[2];
        double[] lgt = {0d, 0d, 0.30103d, 0.47712d, 0.60206d,
                0.69897d, 0.77815d, 0.84510d , 0.90309d, 0.95424d};

            double min_m_corrected, max_m_corrected;
            double min_m_rounded = min;
            double max_m_rounded = max;
            double LMmin, LMmax;
            double delta;

            if (neatness == 0) {
                LMmin = roundu(min, 1d);
                LMmax = roundd(max, 1d);
                //If the range is very small, no round point can be easily
                //identified, as on the log scale it can lie on either side
                //of the available range, e.g.:
                //0.143    0.289 <- 0.087  (=log 0.234)
                //So, if the integer parts are the same, then move min or max
                //to the nearer whole number
                if ((int) min == (int) max && min * max > 0) {
                    min_m_corrected = roundd(min, 1d);
                    max_m_corrected = roundu(max, 1d);
                    if (Math.abs(min - min_m_corrected) <=
                            Math.abs(max - max_m_corrected)) {
                        LMmin = min_m_corrected;
                        min_m_rounded = min_m_corrected;
                    } else {
                        LMmax = max_m_corrected;
                        max_m_rounded = max_m_corrected;
                    }
                }
                delta = Math.abs(min_m_rounded - roundd(min_m_rounded, 1d));

            } else { //Now for whole numbers rounded outwards
                LMmin = roundd(min, 1d);
                LMmax = roundu(max, 1d);
                min_m_rounded = LMmin;
                max_m_rounded = LMmax;
                delta = 0;
            }

            //Count the number of major ticks
            granularity = 1; //1 tick per unit on log scale
            // Pixels per decade decide how many ticks each decade gets: under 60 gives one tick
            // per decade with 2, 4 or 5 minor divisions, under 120 gives ticks at 1, 2 and 5, and
            // above that at every digit 1 to 9.
            int ticks = (int) (size / (max_m_rounded - min_m_rounded));

            //Ensure that we don't get too many ticks
            if (ticks < 60) {
                firstTick = (int) LMmin;
                lastTick = (int) LMmax;
                minorMod = 2;
                if (ticks < 30) {
                    minorMod = 4;
                }
                if (ticks < 15) {
                    minorMod = 5;
                }
            } else if (ticks < 120) {
                //3 ticks per unit step (on the log scale)
                firstTick = 0;
                // delta is the fractional part of the lower exponent; at or below log 2 the first
                // tick is the 2, at or below log 5 it is the 5, otherwise the next power of ten.
                if (delta > 0) {
                    if (delta <= lgt[5]) {
                        firstTick = 2;
                    }
                    if (delta <= lgt[2]) {
                        firstTick = 1;
                    }
                }
                lastTick = (int) (LMmax - LMmin) * 3;
                if (firstTick != 0) {
                    lastTick += 3 - firstTick;
                }

                // Adds the 2 and 5 ticks that lie past the last whole decade but within the
                // maximum.
                double delta2 = max_m_rounded - LMmax;
                if (delta2 >= lgt[2]) {
                    lastTick += 1;
                }
                if (delta2 >= lgt[5]) {
                    lastTick += 1;
                }

                lastTick += firstTick;
                minorMod = 3;
            } else {
                //9 ticks per unit step (on the log scale)
                firstTick = 0;
                // Skips the digits whose logarithm lies below the fractional part of the lower
                // end, so the first tick is the first digit inside the range.
                while (firstTick < 9 && delta > lgt[firstTick + 1]) {
                    firstTick++;
                }
                lastTick = (int) (LMmax - LMmin) * 9;
                if (firstTick != 0) {
                    lastTick += 9 - firstTick;
                }

                double delta2 = max_m_rounded - LMmax;
                int t = 0;
                while (t < 8 && delta2 >= lgt[t + 2]) {
                    t++;
                }
                lastTick += t;

                lastTick += firstTick;
                minorMod = 9;
            }
            // Stores the rounded exponents as floats, so later floor and ceil calls in getExponent
            // act on these values.
            firstExp = dmin = (float) min_m_rounded;
            lastExp = dmax = (float) max_m_rounded;

        min_max[0] = (float) Math.pow(10d, min_m_rounded);
        min_max[1] = (float) Math.pow(10d, max_m_rounded);

        return min_max;
    }

    /**
     * Maps a log value to the tick it belongs to: with three ticks per decade it picks log 2 or
     * log 5 from the fraction, with the first tick including log 2 itself and the last excluding
     * log 5; with other counts the tick index selects the digit.
     */
    private double toMinorTick(
            final double logValue, int majorTick, final boolean first) {

        double decimalValue;

        if (minorMod == 3) {
            double fp = logValue - Math.floor(logValue);
            if (fp < lgt[5] && !first || fp <= lgt[2] && first) {
                decimalValue = Math.floor(logValue) + lgt[2];
            } else {
                decimalValue = Math.floor(logValue) + lgt[5];
            }
        } else {
            decimalValue = Math.floor(logValue) +
                    lgt[majorTick % minorMod + 1];
        }
        return decimalValue;
    }
    
    /**
     * Obtain the logarithmic position of a tick along the axis.
     * @param majorTick The index of the tick.
     * @param modulus  The number of ticks per unit step on the log scale.
     * @return The base-10 exponent at which the tick lies.
     */
   public double getExponent(final int majorTick, final int modulus) {

       double digit = 0d;
       // The first and last ticks are snapped once and the snapped value is written back into
       // firstExp and lastExp, so a later call for the same tick returns the stored value.
       if (majorTick == firstTick) {
           if (majorTick % modulus == 0) {
               digit = firstExp = Math.ceil(firstExp);
           } else {
               digit = firstExp = toMinorTick(firstExp, firstTick, true);
           }
           return digit;
       } else if (majorTick == lastTick) {
           if (majorTick % modulus == 0) {
               digit = lastExp = Math.floor(lastExp);
           } else {
           digit = lastExp = toMinorTick(lastExp, lastTick, false);
           }
           return digit;
       }

       if (modulus == 3) {

           int first;

           if (firstTick % 3 == 0) {
               first = (majorTick - firstTick) / modulus;
           } else {
               first = (majorTick - firstTick + 1) / modulus;
           }
           int last = 0;

           if (majorTick % 3 == 0) {
               if (firstTick % 3 == 1) {
                   digit = Math.floor(firstExp) + first;
               } else {
                   digit = Math.ceil(firstExp) + first;
               }
           // powers of two
           } else if (majorTick % 3 == 1 || majorTick % 3 == -2) {
               if (firstTick % 3 == 0) {
                   digit = Math.ceil(firstExp) + first + lgt[2];
               } else {
                   digit = Math.floor(firstExp) + first + lgt[2];
               }
           // powers of five
           } else {
               digit = Math.floor(firstExp) + first + lgt[5];
           }

       } else if (modulus == 9) {

           int first = 0;
           if (firstTick % 9 == 0) {
               first = (majorTick - firstTick) / modulus;
               if (first < 0) {
                   first = 0;
               }
           } else {
               first = (majorTick - 1) / modulus;
           }
           int last = 0;

           if (majorTick % 9 == 0) {
               if (firstTick % 9 == 0) {
                   digit = roundu(firstExp, 1d) + first;
               } else {
                   digit = Math.ceil(firstExp) + first;
               }
           } else if (majorTick % 9 < 0) {
               for (int tick = majorTick - 1; tick >= firstTick; tick--) {
                   if (tick % 9 == 0) {
                       return Math.ceil(firstExp) + 1 - first -
                               lgt[-majorTick % 9 + 1];
                   }
               }
               digit = Math.ceil(firstExp) - first -
                       lgt[-majorTick % 9 + 1];
           } else {
               for (int tick = majorTick - 1; tick >= firstTick; tick--) {
                   if (tick % 9 == 0) {
                       return Math.floor(firstExp) + first +
                               lgt[majorTick % 9 + 1];
                   }
               }
               digit = Math.floor(firstExp) + first +
                       lgt[majorTick % 9 + 1];
           }

       }
       return digit;
   }

   double logValue(final int majorTick) {
       double numberValue = 0d;
       int first;
       int last;

       // With 3 or 9 ticks per decade the value is the power of ten for the tick's decade times
       // the digit for its position (1, 2, 5 or 1 to 9); otherwise each tick is a whole decade and
       // the value is 10 to the tick index. logExponent is left for getLogExponent to read.
       if (minorMod == 3 || minorMod == 9) {
           first = firstTick / minorMod;
           last = lastTick / minorMod;
           int decades;
           if (neatness >= 1) {
               // The 0.001 lets an exponent held as a float just below a whole number still count
               // as that number before truncation.
               decades = (int) (dmin - first + 0.001);
               if (decades + first > dmin) {
                   decades--;
               }
           } else {
               decades =  (int) (dmin - first);
               if (decades + first < dmin) {
                   decades++;
               }

               if (decades + last > dmax) {
                   decades--;
               }
           }

           int major_decades = majorTick / minorMod;
           logExponent = decades + major_decades;
           int minor_decade = majorTick - major_decades * minorMod;
           if (minorMod == 9) {
               numberValue = (minor_decade + 1) *
                       Math.pow(10, logExponent);
           } else if (minorMod == 3) {
               if (minor_decade == 0) {
                   numberValue = Math.pow(10, logExponent);
               } else if (minor_decade == 1) {
                   numberValue = 2 * Math.pow(10, logExponent);
               } else if (minor_decade == 2) {
                   numberValue = 5 * Math.pow(10, logExponent);
               }
           }
       } else {
           numberValue = Math.pow(10d, majorTick);
           logExponent = majorTick;
       }

       return numberValue;
   }

    
    /**
      * Compute the axis on a linear scale.
      * @param min minimum value to be represented on the axis.
      * @param max maximum value.
      * @param length The width or height of the axis in pixels
      * @param neatness Indicates how the ends of the axis are rounded to ticks.
      *
      */
     public float[] computeLinearTicks(final float min, final float max,
                                    final float length, final int neatness) {
         double axis_max;
         double axis_min;

         final float[] re = new float[2];

         double f[] = {10f, 20f, 50f, 100f};
         double a[] [] = {{1.00f, 1.00f, 2.00f}, {2.0f, 2.00f, 5.0f}, {5.0f, 5.0f, 10f}};
         int b[] [] = {{5, 5, 5}, {5, 5, 2}, {2, 2, 5}};

         // An infinite minimum or negative-infinite maximum marks empty data, so a fixed range of
         // -1 to 1 is returned without touching the tick fields.
         if (min == Float.POSITIVE_INFINITY ||
                 max == Float.NEGATIVE_INFINITY) {
             re[0] = -1f;
             re[1] = 1f;
             return re;
         }

         double MIN = min;
         double MAX = max;
         double range = max - min;

         // A zero range, or one so narrow that the maximum exceeds 100000 times the range, cannot
         // be subdivided usefully, so the range is widened by 5 percent each way for large values
         // or by 0.5 each way for small ones; the swap handles negative values, where scaling by
         // 0.95 and 1.05 reverses the ends.
         if (neatness != 0 && (range == 0 ||
                 Math.abs(MAX) > Math.abs(100000 * range))) {
             if (Math.abs(MIN) > 10) {
                 MIN = min * 0.95f;
                 MAX = max * 1.05f;
             } else {
                 MIN = min - 0.5f;
                 MAX = max + 0.5f;
             }

             if (MAX < MIN) {
                 double t2 = MIN;
                 MIN = MAX;
                 MAX = t2;
             }
             range = MAX - MIN;
         }
         
         final SciNot sci = new SciNot(range, decimalDigits);

         computeNumberStyle(MIN, MAX);

         //determine range and use this to subdivide the axis
         int x = 0;
         // Picks the column x from the range mantissa: below 2 gives 0, from 2 below 5 gives 1,
         // otherwise 2. Together with the row this chooses steps of 1, 2 or 5 times a power of ten
         // one below the range exponent; e.g. range 37 has mantissa 3.7 and exponent 1, so x is 1
         // and the first step tried is 1.
         for (; x < 2; x++) {
             if (10 * sci.mantissa >= f[x + 1]) {
                 continue;
             }
             else {
                 break;
             }
         }

         double multiple = Math.pow(10, sci.exponent - 1);

         axis_min = MIN;
         axis_max = MAX;

        // Steps are tried from finest to coarsest and the loop stops at the first that leaves more
        // than 20 pixels per tick; if none does, the coarsest step stays in force.
        for (int in_num = 0; in_num <= 2; in_num++) {
          granularity = multiple * a[in_num][x];

          minorMod = b[in_num][x];

          // Neatness 0 rounds the ends inward to ticks, 1 rounds them outward, and larger values
          // round outward to whole major steps.
          if (neatness == 0) {
              axis_min = roundu(MIN, granularity);
              axis_max = roundd(MAX, granularity);
          } else if (neatness == 1) {
              axis_min = roundd(MIN, granularity);
              axis_max = roundu(MAX, granularity);
          } else {
              //Have resolution of the minor divisions
              axis_min = roundd(MIN, granularity * minorMod);
              axis_max = roundu(MAX, granularity * minorMod);
          }
          //try to include all needed numbers on the scale, not numbers
          //adjacent to them (produced by the rounding)
          if (neatness > 0) {
              axis_min = Math.min(axis_min, MIN);
              axis_max = Math.max(axis_max, MAX);
          }
          //Now to be safe, know also the tick numbers
          firstTick = (int) (axis_min / granularity +
                  sign(0.1d, axis_min));

          lastTick = (int) (axis_max /
                  granularity + sign(0.1d, axis_max));

          // Stop once there are more than 20 pixels per tick
          if (length / (lastTick - firstTick) > 20) {
              break;
          }
        }
        // Only outward-rounded axes adopt the rounded ends; with neatness 0 the caller's range is
        // kept and the ticks lie inside it.
        if (neatness > 0) {
            MIN = axis_min;
            MAX = axis_max;
        }
       
        re[0] = (float) MIN;
        re[1] = (float) MAX;
        dmin = re[0];
        dmax = re[1];
        
        return re;
    }

    /**
     * Truncates toward zero after dividing by the step, so positive values round down and negative
     * values round up; the 0.0001 nudge stops a negative value lying just above a
     * multiple, through float error, from truncating to the inner multiple.
     */
    protected double roundu(final double x, final double normal_gran) {

        double quot = x / normal_gran;
        if (quot < 0) {
            quot -= 0.0001;
        }
        return ((int) (quot)) * normal_gran;
    }

    /**
     * Rounds down to a multiple of the step for positive values; the 0.0001 nudge lets a value lying
     * just under a multiple count as that multiple. The loop then steps down while the result is
     * more than a ten-thousandth of a step above x, so the result never lies noticeably above x.
     */
    protected double roundd(final double x, final double normal_gran) {
        double quot = x / normal_gran;
        if (quot > 0) {
            quot += 0.0001;
        }
        double y = ((int) (quot)) * normal_gran;

        final double eps = normal_gran * 1e-4;
        while (y - x > eps) {
            y -= normal_gran;
        }
        return y;
    }

    /**
     * Returns the magnitude of t carrying the sign of u, with zero counted as positive, so tick
     * indices can be rounded away from zero by adding 0.1 before truncation.
     */
    protected double sign(final double t, final double u) {

        if (u >= 0) {
            return Math.abs(t);
        } else {
            return -Math.abs(t);
        }
    }

    /**
     * Draw grid lines at the major ticks, if this option has been turned
     * on (it is off by default).
     */
    public void showGrid(final boolean yes) {
        showGrid = yes;
    }

    /**
     * Returns <code>true</code> if grid lines are drawn,
     * <code>false</code> otherwise.
     */
    public boolean getGrid() {
        return showGrid;
    }

    /**
     * Draw ticks along the axis.
     * @param yes If <code>yes</code> is <code>true</code>, ticks will
     *            appear along the axis.
     */
    public void showTicks(final boolean yes) {
        showTicks = yes;
    }

    public void setMajorTickLength(final float s) {
        majorTickLength = s;
    }

    public void setMinorTickLength(final float s) {
        minorTickLength = s;
    }

    /**
     * Set the forced style for axis numbering. With 0 the style is chosen
     * from the data; with 2 a mantissa/exponent style is always used.
     */
    public void setForcedNumberStyle(final int style) {
        forceNumberStyle = style;
    }

    /**
     * Determines if this axis has tickmarks drawn along it, or if it does
     * not.
     * @return true if ticks are drawn along the axis, false otherwise.
     * @see #showTicks
     */
    protected boolean isShowTicks() {
        return showTicks;
    }

    protected int calcScale() {

        //Calculate the digits needed, taking account
        //fact that we may want the numbers to line up
        final double scalex = granularity * minorMod;

        // Full precision for calculating number of digits:
        final SciNot sci = new SciNot(scalex, 24);
        // This is how many decimal places we need after the mantissa:
        final int digits = label.exponent - sci.exponent;

        int scale;
        // We may want this many in fact:
        if (digits <= 2) {
            scale = 2;
        } else {
            scale = digits;
        }

        return scale;
    }

    protected String fixString(final String tmp){
        String value = tmp;

        // Eliminate trailing '.00'
        if (value.endsWith(".00")) {
            final StringBuffer str = new StringBuffer(value);
            str.deleteCharAt(str.length() - 1);
            str.deleteCharAt(str.length() - 1);
            str.deleteCharAt(str.length() - 1);
            value = new String(str);
            // Eliminate trailing '.0' :
        } else if (value.endsWith(".0")) {
            final StringBuffer str = new StringBuffer(value);
            str.deleteCharAt(str.length() - 1);
            str.deleteCharAt(str.length() - 1);
            value = new String(str);
            // Eliminate trailing '.':
        } else if (value.endsWith(".")) {
            final StringBuffer str = new StringBuffer(value);
            str.deleteCharAt(str.length() - 1);
            value = new String(str);
        }

        return value;

    }

    /**
     * Calls logValue only for its side effect of setting logExponent.
     */
    protected String getLogExponent(final int major_dig) {
        this.logValue(major_dig);
        return new Integer(this.logExponent).toString();
    }

    public double log10(final double x) {
        return Math.log(x) / Math.log(10);
    }

    public double getDmax() {
        return dmax;
    }

    public void setDmax(final double max) {
        dmax = max;
    }

    public double getDmin() {
        return dmin;
    }

    public void setDmin(final double min) {
        dmin = min;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(final int direct) {
        direction = direct;
    }

    public int getNumberStyle() {
        return numberStyle;
    }

    public void setNumberStyle(final int style) {
        numberStyle = style;
    }

    public GLabel getLabel() {
        return label;
    }

    public void setLabel(final GLabel axislabel) {
        label = axislabel;
    }

    protected void drawMajorTick(
            final double j, final Graphics g, final Graphics2D g2d,
            final Dimension ds, final Rectangle2D.Float rect,
            final float minbound, final double scale,
            final boolean grid) {

        g2d.setColor(Color.BLACK);
        final Line2D.Float line = new Line2D.Float();

        if (direction == xDirection) {
            final double xj = (j - minbound) * scale +
                    (float) rect.getX();
            // The first drawn tick fixes the reference zero position; each later tick records how
            // far the origin has moved since, for example after the range shifts.
            if (has_drawn == false) {
                original_zero = -minbound * scale +
                        (float) rect.getX();
                has_drawn = true;
            }
            zero_delta = original_zero - (-minbound * scale +
                    (float) rect.getX());

            // Draw grid line, if desired:
            if (grid && xj >= rect.getMinX() &&
                    xj <= rect.getMaxX()) {
                g2d.setColor(Color.GRAY);
                g2d.setStroke(new BasicStroke(1f,
                        BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
                        1f, dash, 0f));
                line.setLine(xj, (float) rect.getY() +
                        rect.getHeight(),
                        xj, rect.getY());
                g2d.draw(line);

                g2d.setStroke(solidStroke);
            }

            final String base = "10";
            final int width = g2d.getFontMetrics().stringWidth(base);
            String right = "";
            // Pads the exponent with one space for every five pixels of the width of "10", so the
            // raised exponent clears the base.
            for (int s = 0; s < width; s += 5) {
                right += " ";
            }

            // The grid line is drawn before this check, but it tests the same bounds, so ticks
            // outside the plot draw neither a grid line nor a label.
            if ((int) xj < rect.getMinX() ||
                    (int) xj > rect.getMaxX()) {
                return;
            }

            final GLabel lab = new GLabel(base,
                    (float) xj / (float) ds.getWidth(),
                    1f - (float) (rect.getY() +
                            rect.getHeight()) /
                    (float) ds.getHeight() - 0.015f,
                    "Serif", "Bold", height, Color.BLACK, 0f);
            lab.drawCentered(g, g2d, ds);

            final String exp = String.valueOf((int) j);
            final String label_str = right + exp;
            final GLabel numlab = new GLabel(
                    label_str,
                    (float) xj / (float) ds.getWidth() + 0.018f,
                    1f - (float) (rect.getY() +
                            rect.getHeight()) / (float) ds.getHeight() -
                    0.007f,
                    "Serif", "Bold", 0.8f * height, Color.BLACK, 0f);
            numlab.drawCentered(g, g2d, ds);

            // Major ticks are 3 percent of the plot height, drawn inward from both the top and
            // bottom edges.
            line.setLine(xj, (float) rect.getY(), xj, rect.getY() +
                    0.03d * rect.getHeight());
            g2d.draw(line);
            line.setLine(xj, (float) rect.getY() + rect.getHeight(),
                            xj, rect.getY() + rect.getHeight() -
                            0.03d * rect.getHeight());
                    g2d.draw(line);

        } else if (direction == yDirection) { // Now do Y axis

            final double yj = (float) rect.getY() + rect.getHeight() -
                    (j - minbound) * scale;
            if (has_drawn == false) {
                original_zero = (float) rect.getY() +
                        rect.getHeight() -
                        -minbound * scale;
                has_drawn = true;
            }
            zero_delta = original_zero - ((float) rect.getY() +
                    rect.getHeight() -
                    -minbound * scale);

            if (grid) {
                if (yj > rect.getMinY() &&
                        yj < rect.getMaxY()) {
                    g2d.setColor(Color.GRAY);
                    g2d.setStroke(new BasicStroke(1f,
                            BasicStroke.CAP_BUTT,
                            BasicStroke.JOIN_MITER,
                            1f, dash, 0f));
                    line.setLine(rect.getX(), yj, (float) rect.getX() +
                            rect.getWidth(), yj);
                    g2d.draw(line);

                    g2d.setStroke(solidStroke);
                }
            }
            // putting labels on left and bottom
            if (labelLeftBottom) {

                if ((int) yj < rect.getMinY() ||
                        (int) yj > rect.getMaxY()) {
                    // skip this
                } else {

                    final String base = "10";
                    final GLabel lab = new GLabel(
                            base,
                            (float) rect.getX() / ds.width -
                            base.length() * 0.0075f,
                            1f - (float) yj / ds.height + 0.015f,
                            "Serif", "Bold", height, Color.BLACK, 0f);
                    lab.drawCenteredRightJustify(g, g2d, ds);

                    final String uj = String.valueOf((int) j);

                    final GLabel numlab = new GLabel(
                            uj, (float) rect.getX() / ds.width,
                            1f - (float) yj / ds.height + 0.03f, "Serif", "Bold",
                            0.8f * height, Color.BLACK, 0f);
                    numlab.drawCenteredRightJustify(g, g2d, ds);
                }
            }

            // putting labels on right and top
            if (labelRightTop) {
                final String base = "10";

                if ((int) yj < rect.getMinY() ||
                        (int) yj > rect.getMaxY()) {
                    // skip this
                } else {

                    final GLabel lab = new GLabel(
                            base,
                            (float) rect.getMaxX() / ds.width,
                            1f - (float) yj / ds.height + 0.015f,
                            "Serif", "Bold", height, Color.BLACK, 0f);

                    final int width = lab.getWidth(g, ds);
                    lab.draw(g2d, ds, 0, 1);

                    final String uj = String.valueOf((int) j);

                    final GLabel numlab = new GLabel(
                            uj,
                            ((float) rect.getMaxX() + width) / ds.width,
                            1f - (float) yj / ds.height + 0.03f, "Serif", "Bold",
                            0.8f * height, Color.BLACK, 0f);

                    numlab.draw(g2d, ds, 0, 1);
                }
            }

            // Labels allow the edge positions, but tick marks stop strictly inside the plot so
            // they do not overdraw the frame.
            if ((int) yj <= rect.getMinY() ||
                    (int) yj >= rect.getMaxY()) {
                return;
            }

            line.setLine(rect.getX(), yj, rect.getX() + 0.03d * rect.getWidth(),
                    yj);
            g2d.draw(line);
            line.setLine(rect.getX() + rect.getWidth(), yj, rect.getX() +
                    0.97d * rect.getWidth(),
                    yj);
            g2d.draw(line);
        }
    }

    protected void drawMinorTick(final double j, final Graphics g,
                              final Graphics2D g2d,
                              final Rectangle2D.Float rect,
                              final float minbound,
                              final double scale, final boolean decade) {

        g2d.setColor(Color.BLACK);
        final Line2D.Float line = new Line2D.Float();

        if (direction == xDirection) {
            final double xj = (j - minbound) * scale +
                (float) rect.getX();
            if (xj < rect.getMinX() ||
                xj > rect.getMaxX()) {
                return;
            }
            // Minor ticks are half the length of major ticks, again drawn on both opposite edges.
            line.setLine(xj, (float) rect.getY(), xj, rect.getY() +
                    0.015d * rect.getHeight());
            g2d.draw(line);
            line.setLine(xj, (float) rect.getY() + rect.getHeight(),
                            xj, rect.getY() + rect.getHeight() -
                            0.015d * rect.getHeight());
                    g2d.draw(line);

        } else if (direction == yDirection) { // Now do Y axis
            final double yj = -(j - minbound) *
                    scale + (float) rect.getY() + rect.getHeight();

            if (yj < rect.getMinY() ||
                yj > rect.getMaxY()) {
                return;
            }

            line.setLine(rect.getX(), yj, rect.getX() +
                    0.015d * rect.getWidth(),
                    yj);
            g2d.draw(line);
            line.setLine(rect.getX() + rect.getWidth(), yj, rect.getX() +
                            0.985d * rect.getWidth(),
                            yj);
            g2d.draw(line);
        }
    }

    protected String getLinearTickString(final double value ) {
        BigDecimal h;
        final int scale = calcScale();
        BigDecimal tmp;
        // Style 2 prints only the mantissa part relative to the label exponent; any other style
        // prints the value itself rounded half-even to the scale from calcScale.
        if (numberStyle == 2) {
            final SciNot sci = new SciNot(value, 24);
            // Shift the decimal point to the label's exponent, rounding at each step
            tmp = new BigDecimal(sci.mantissa).setScale(scale, BigDecimal.ROUND_HALF_EVEN);
            // In style 2 the value's mantissa is shifted left once per power of ten by which its
            // exponent falls short of the label's shared exponent, so every tick prints against
            // the same exponent; e.g. value 3e2 with label exponent 4 becomes 0.03, re-rounded to
            // the label scale after each shift.
            if (sci.exponent != 0 && sci.exponent < label.exponent) {
                int diff = label.exponent - sci.exponent;
                for (int k = 0; k < diff; k++) {
                    tmp = tmp.movePointLeft(1).setScale(scale,
                            BigDecimal.ROUND_HALF_EVEN);
                }

            } else if (sci.exponent == 1 && label.exponent == 1) {
                tmp = tmp.movePointRight(1).setScale(scale,
                        BigDecimal.ROUND_HALF_EVEN);
            } else if (sci.exponent == -1 && label.exponent == -1) {
                tmp = tmp.movePointLeft(1).setScale(scale,
                        BigDecimal.ROUND_HALF_EVEN);
            }
            h = tmp;
        } else {
            tmp = new BigDecimal(value).setScale(scale,
                    BigDecimal.ROUND_HALF_EVEN);
            h = tmp;
        }

        return fixString(h.toString()) ;
    }

}
