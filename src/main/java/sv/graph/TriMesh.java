package sv.graph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Vector;

/**
        A class for plotting the output of an unstructured triangle mesh with parameter data at each triangular vertex.

 */

public class TriMesh extends Fx
{
        private static final long serialVersionUID = -6061798404161590056L;

        /** Boolean, draw or not draw lines separating triangles */
        public boolean drawMesh = true;
        
        /** Boolean, fill triangles with a color scale */
        public boolean fillMesh = false;

        /** Node identification for each triangle in the mesh defined here.
                The node array numbers define the vertex of the triangle in the xy array.  One triangle is formed
                by three nodes.  So the node array is repeated for each triangle.  Also, separate arrays are needed for
                each parameter for each vertex.  Multiple parameter arrays for the same node arrays may be submitted.
         */
        int[] node;

        /**	Node data for the entire mesh, one x, y pair per unique point.
         */
        float[][] xy;

        /** The parameter data at each mesh vertex.
                This array must be the same length as the xy array
         */
        public float[] param = null;
        public String paramName;
        private boolean minmax = false;
        private Color[] color = null;
        private int nTriangle;
        private int[] hist;
        private Vector colorV = new Vector();
        private Vector legendV = new Vector();
        private float[] relativeHeight = { 0.24F, 0.24F, 0.04F, 0.16F, 0.3F };

        /** Create a mesh plot from the triangle node indices and the mesh points,
                or, when no triangles are given, from the parameter values alone.

                @param title - a string for the graph title
                @param triangle - an array of node indices, three per triangle, defining the mesh, or null
                @param mesh - the array x0, y0, x1, y1, ... specifying the unique points in the triangulated mesh
                @param paramName - the name of the parameter associated with each vertex in the triangular mesh
                @param param - a parameter associated with each vertex in the triangular mesh
         */
        public TriMesh(String title, int[] triangle, float[] mesh, String paramName, float[] param)
        {
                super(title);

                System.out.println("new TriMesh " + triangle);

                if (triangle != null)
                {
                        node = new int[triangle.length];
                        nTriangle = triangle.length / 3;
                        for (int j = 0; j < triangle.length; j++)
                                node[j] = triangle[j];

                        xy = new float[mesh.length / 2][2];
                        int k = 0;
                        for (int j = 0; j < mesh.length; j += 2)
                        {
                                xy[k][0] = mesh[j];
                                xy[k][1] = mesh[j + 1];
                                k++;
                        }
                }
                else
                {
                        this.paramName = paramName;
                        legend.setTitle(paramName);
                        System.out.println("  new TriMesh " + paramName);
                        this.param = new float[param.length];
                        for (int i = 0; i < param.length; i++) this.param[i] = param[i];
                }

                Color	  yellow = new Color(1.0F, 1.0F, 0.0F),
                        red    = new Color(1.0F, 0.0F, 0.0F),
                        green  = new Color(0.0F, 0.6F, 0.0F),
                        black  = new Color(0.0F, 0.0F, 0.0F),
                        blue   = new Color(0.0F, 0.0F, 1.0F),
                        purple = new Color(1.0F, 0.0F, 1.0F);

                colorV.add(yellow);
                colorV.add(red);
                colorV.add(green);
                colorV.add(black);
                colorV.add(blue);
                colorV.add(purple);
                
                legendV.add(new String("+"));
                legendV.add(new String("0"));
                legendV.add(new String("-"));

                legend.setTitle("    Scale");
        }// TriMesh

        /** Add or replace mesh with new parameter values.
        	@param paramTitle - a string for the legend title
        	@param param - the array z0, z1, ... for each vertex in the triangular mesh
         */
        public void setParameter(String paramTitle, float[] param)
        {
                System.out.println("TriMesh.setParameter " + param.length);
                hist = new int[5];
                for (int i = 0; i < 5; i++) hist[i] = 0;
                this.param = new float[param.length];
                color = new Color[nTriangle];

                float fmin, fmax, frange;
                
                fmax = param[0];
                fmin = param[0];
                for (int i = 0; i < param.length; i++)
                {
                        this.param[i] = param[i];
                        if (this.param[i] > fmax) fmax = this.param[i];
                        if (this.param[i] < fmin) fmin = this.param[i];
                }
                System.out.println("  " + fmin + " " + fmax + "   " + paramTitle);

                frange = fmax - fmin;
                
                String maxString = NumberString.fixDecimal(new Float(fmax).toString());
                legendV.set(0, maxString);
                
                String midString = NumberString.fixDecimal(new Float(fmin + (fmax - fmin) / 2.0F).toString());
                legendV.set(1, midString);

                String minString = NumberString.fixDecimal(new Float(fmin).toString());
                legendV.set(2, minString);
                
                legend.setTitle(paramTitle);
 
                int nt = 0;
                float avgParam = 0.0F;
                float[] rgbColor = new float[3];
                
                System.out.println("  param.length = " + this.param.length);
                // A mesh made from parameter values alone has no triangles to colour.
                for (int i = 0; node != null && i < node.length; i += 3)
                {
                        avgParam = (this.param[node[i]] + this.param[node[i + 1]] + this.param[node[i + 2]]) / 3.0F;  // average the three vertex parameters

                        rgbColor = mapColor((avgParam - fmin) / frange);
                        
                        color[nt] = new Color(rgbColor[0], rgbColor[1], rgbColor[2]);
                        nt++;
                }// 

                drawMesh = false;
                fillMesh = true;
                for (int i = 0; i < 5; i++) System.out.println("hist " + hist[i]);
        }// setParameter
        
        /** x is a normalized value between 0 and 1. */
        private float[] mapColor(float x)
        {
                float[] rgb = new float[3];
                float[] rgb0 = new float[3];
                float[] rgb1 = new float[3];

                x = Math.max(0.0F, Math.min(1.0F, x));
                if (x < 0.3F)
                {
                        rgb0[0] = 1.0F; rgb0[1] = 0.0F; rgb0[2] = 1.0F;
                        rgb1[0] = 0.0F; rgb1[1] = 0.0F; rgb1[2] = 1.0F;
                        rgb = interpolate(x / 0.30F, rgb0, rgb1);
                        ++hist[0];
                }
                else if (x >= 0.3 && x < 0.48F)
                {
                        rgb0[0] = 0.0F; rgb0[1] = 0.0F; rgb0[2] = 1.0F;
                        rgb1[0] = 0.0F; rgb1[1] = 0.0F; rgb1[2] = 0.0F;
                        rgb = interpolate((x - 0.30F) / 0.18F, rgb0, rgb1);
                        ++hist[1];
                }
                else if (x >= 0.48 && x < 0.52)
                {
                        rgb0[0] = 0.0F; rgb0[1] = 0.0F; rgb0[2] = 0.0F;
                        rgb1[0] = 1.0F; rgb1[1] = 1.0F; rgb1[2] = 0.0F;
                        rgb = interpolate((x - 0.48F) / 0.04F, rgb0, rgb1);
                        ++hist[2];
                }
                else if (x >= 0.52 && x < 0.76F)
                {
                        rgb0[0] = 1.0F; rgb0[1] = 1.0F; rgb0[2] = 0.0F;
                        rgb1[0] = 1.0F; rgb1[1] = 0.0F; rgb1[2] = 0.0F;
                        rgb = interpolate((x - 0.52F) / 0.24F, rgb0, rgb1);
                        ++hist[3];
                }
                else
                {
                        rgb0[0] = 1.0F; rgb0[1] = 0.0F; rgb0[2] = 0.0F;
                        rgb1[0] = 1.0F; rgb1[1] = 1.0F; rgb1[2] = 0.0F;
                        rgb = interpolate((x - 0.76F) / 0.24F, rgb0, rgb1);
                        ++hist[4];
                }

                return rgb;
        }

        private float[] interpolate(float x, float[] rgb0, float[] rgb1)
        {
                float[] rgbRange = new float[3];

                for (int i = 0; i < 3; i++)
                {
                        rgbRange[i] = rgb1[i] - rgb0[i];
                        rgbRange[i] = rgb0[i] + x * rgbRange[i];
                }
                
                return rgbRange;
        }// interpolate

        /** Determine minimum and maximum data in all the plots, for scaling the axes.
         */
        private void meshMinMax()
        {
                globalXMin = globalXMax = xy[0][0];
                globalFXMin = globalFXMax = xy[0][1];

                int i;
                for (i = 1; i < xy.length; i++)
                {
                        if (xy[i][0] < globalXMin) globalXMin = xy[i][0];
                        if (xy[i][0] > globalXMax) globalXMax = xy[i][0];
                        if (xy[i][1] < globalFXMin) globalFXMin = xy[i][1];
                        if (xy[i][1] > globalFXMax) globalFXMax = xy[i][1];
                }
                System.out.println("meshMinMax: " + globalXMin + " " + globalXMax + " " + globalFXMin + " " + globalFXMax);

                xAxis.computeNumberStyle(globalXMin, globalXMax);
                yAxis.computeNumberStyle(globalFXMin, globalFXMax);

                if (plotArea != null)
                        axesMinMax((float)plotArea.getWidth(), (float)plotArea.getHeight());
                else
                        axesMinMax(512.0F, 384.0F);

                minmax = true;
        }// meshMinMax

        @Override
        protected void draw(Graphics g, Graphics2D g2)
        {
                Dimension d = getGraphPanel().getSize();

                setPlotArea();
                setLegendArea();

                // A mesh made from parameter values alone has no points to range or draw.
                if (!minmax && xy != null)
                {
                        meshMinMax();
                }

                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                xAxis.draw(g, g2, d, (Rectangle2D.Float)plotArea, zoomXMin, zoomXMax);
                yAxis.draw(g, g2, d, (Rectangle2D.Float)plotArea, zoomFXMin, zoomFXMax);
                drawPlotArea(g2);
                titleLabel.drawCentered(g, g2, d);

                Enumeration en = glabelsV.elements();
                while (en.hasMoreElements()) ((GLabel)en.nextElement()).draw(g, g2, d);

                Rectangle tmpClip;

                if (mouseUse == 6)
                        drawCrosshairXValue(g, g2, d);

                tmpClip = g2.getClipBounds();
                g2.clipRect((int)plotArea.getX(), (int)plotArea.getY(), (int)plotArea.getWidth(), (int)plotArea.getHeight());

                if (mouseUse == 5)
                {
                        setZoomArea();
                        g2.setColor(colors[0]);
                        g2.draw(zoomArea);
                }

                AffineTransform oldTransform = g2.getTransform();

                float lgXZoomRange, lgFXZoomRange;
                int xOffset, fxOffset;

                lgXZoomRange = (xAxis.getScaleStyle() == LINEAR) ? (zoomXMax - zoomXMin) : (float)(Math.log(zoomXMax)/Math.log(10.0) - Math.log(zoomXMin)/Math.log(10.0));
                lgFXZoomRange = (yAxis.getScaleStyle() == LINEAR) ? (zoomFXMax - zoomFXMin) : (float)(Math.log(zoomFXMax)/Math.log(10.0) - Math.log(zoomFXMin)/Math.log(10.0));
                xOffset = (int) (dataPan[0] * plotArea.getWidth() / lgXZoomRange);
                fxOffset = (int) (-dataPan[1] * plotArea.getHeight() / lgFXZoomRange);

                g2.translate(plotArea.getX() + plotArea.getWidth() / 2.0, plotArea.getY() + plotArea.getHeight() - plotArea.getHeight() / 2.0);
                g2.translate(-xOffset, -fxOffset);
                g2.scale(zoom[0], -zoom[1]);
                
                float strokeWidth = Math.max(0.01F, 1.0F / (float)zoom[0]);
                g2.setStroke(new BasicStroke(strokeWidth));

                whiteboard.draw(g2, d, (Rectangle2D.Float)plotArea, globalXMin, globalXMax, globalFXMin, globalFXMax);

                int i;

                Line2D.Float	ab = null,
                                bc = null,
                                ca = null;

                if (drawMesh)
                {
                        ab = new Line2D.Float();
                        bc = new Line2D.Float();
                        ca = new Line2D.Float();
                }
                
                GeneralPath path = new GeneralPath();

                int t; // triangle index
                int a, b, c; // indexes into the node list, used to define specific triangles of the mesh.
                float xa, ya, xb, yb, xc, yc; // the three unique node values defining a mesh cell in the triangular mesh
                float pxa, pya, pxb, pyb, pxc, pyc; // the offset pixel value of the three unique nodes defining the mesh cell
                float pWidth, pHeight, globalXRange, globalFXRange, halfWidth, halfHeight, xFactor, yFactor;
                
                pWidth  = (float)plotArea.getWidth();
                pHeight = (float)plotArea.getHeight();
                globalXRange = (globalXMax - globalXMin);
                globalFXRange = (globalFXMax - globalFXMin);
                halfWidth = pWidth / 2.0F;
                halfHeight = pHeight / 2.0F;
                xFactor = pWidth / globalXRange;
                yFactor = pHeight / globalFXRange;
                t = 0;

                for (i = 0; node != null && i < node.length; i += 3)
                {
                        a = node[i];
                        xa = xy[a][0];
                        ya = xy[a][1];
                        pxa = xFactor * (xa - globalXMin) - halfWidth;
                        pya = yFactor * (ya - globalFXMin) - halfHeight;
                        b = node[i + 1];
                        xb = xy[b][0];
                        yb = xy[b][1];
                        pxb = xFactor * (xb - globalXMin) - halfWidth;
                        pyb = yFactor * (yb - globalFXMin) - halfHeight;
                        c = node[i + 2];
                        xc = xy[c][0];
                        yc = xy[c][1];
                        pxc = xFactor * (xc - globalXMin) - halfWidth;
                        pyc = yFactor * (yc - globalFXMin) - halfHeight;

                        if (fillMesh)
                        {
                                path.reset();
                                path.moveTo(pxa, pya);
                                path.lineTo(pxb, pyb);
                                path.lineTo(pxc, pyc);
                                path.lineTo(pxa, pya);
                                g2.setColor(color[t]);
                                g2.fill(path);
                        }

                        if (drawMesh)
                        {
                                if (color != null) g2.setColor(color[t]);
                                else               g2.setColor(new Color(0.0F, 0.0F, 0.0F));
                                ab.setLine(pxa, pya, pxb, pyb);
                                bc.setLine(pxb, pyb, pxc, pyc);
                                ca.setLine(pxc, pyc, pxa, pya);
                                g2.draw(ab);
                                g2.draw(bc);
                                g2.draw(ca);
                        }
                        
                        ++t;
                }// for i

                g2.setTransform(oldTransform);
                g2.setStroke(new BasicStroke(1.0F));

                g2.setClip(tmpClip);

                if (showLegendB)
                {
                        legend.draw(g, g2, d, colorV, legendV, relativeHeight);
                }

        }// draw

}// TriMesh
