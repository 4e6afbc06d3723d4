package sv.graph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;

import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriteable;

/**
 * A multi-dimensional <code>Fx</code> class that contains an independent axis
 * representing an index that augments the data series.  Using this third parameter,
 * it can hold multiple profiles, one set for each index value.
 */
public class Fxi extends Fx {

    private static final long serialVersionUID = -9160357631425790421L;

    /**
     * The index currently being considered.
     */
    float currentIndex;

    /**
     * The index element currently being considered.
     */
    public int indexElement = 0;

    /**
     * The maximum index element.
     */
    public int maxIndexElement = 0;

    /**
     * Labels the index set.
     */
    public GLabel indexLabel;

    /**
     * Stores information about z-axis data.
     */
    GZAxis zAxis;

    /**
     * Stores the number style around the z-axis.
     */
    int zNumberStyle;

    /**
     * The minimum index throughout all the profiles.
     */
    public float globalIndexMin;

    /**
     * The maximum index throughout all the profiles.
     */
    public float globalIndexMax;

    /**
     * The positive minimum index throughout this dataset.
     */
    public float positiveMinimumIndex;

    /**
     * A <code>Vector</code> for all of the <code>Dataset1D</code>s, grouped by index.
     */
    public Vector<Vector<Data1DIndex>> stepV = new Vector<>();

    /**
     * <code>Vector</code> of the different profile names.
     */
    public Vector<String> profileNameV = new Vector<>();

    /**
     * Counts the number of different profiles that are currently being plotted.
     */
    private int nProfile = 0;

    /**
     * The total number of datasets in the filled plot.
     */
    public int totalDatasets = 0;

    /**
     * Clipping variables.
     */
    public double xAxisMIN;
    public double xAxisMAX;
    public double yAxisMIN;
    public double yAxisMAX;
    public double zAxisMIN;
    public double zAxisMAX;
    public boolean xAxisMinSet = false;
    public boolean xAxisMaxSet = false;
    public boolean yAxisMinSet = false;
    public boolean yAxisMaxSet = false;
    public boolean zAxisMinSet = false;
    public boolean zAxisMaxSet = false;

    /**
     * Clones this <code>Fxi</code>.  Each dataset is cloned as well.
     *
     * @return The cloned <code>Fxi</code>.
     */
    public Fxi clone() {
        Fxi f = (Fxi) super.clone();
        f.stepV = new Vector<>();
        Iterator profileIt = stepV.iterator();
        while (profileIt.hasNext()) {
            Vector<Data1DIndex> profile = (Vector<Data1DIndex>) profileIt.next();
            Vector<Data1DIndex> profileClone = new Vector<>();
            Iterator datasetIt = profile.iterator();
            while (datasetIt.hasNext()) {
                Data1DIndex data1DIndex = (Data1DIndex) datasetIt.next();
                profileClone.add(data1DIndex.clone());
            }
            f.stepV.add(profileClone);
        }
        // The clone's current dataset list must point into the clone's own groups; otherwise the
        // clone would draw from the original's datasets. This throws if stepV is empty.
        f.dataset = (Vector<Data1D>) (Vector) f.stepV.get(indexElement);
        return f;
    }

    /**
     * Constructs a <code>Fxi</code> and initializes its variables.
     *
     * @param label Label for the graph.
     */
    public Fxi(String label) {
        super(label);
        indexLabel = new GLabel("", 0.17f, 0.96f, "Serif", "Bold", 0.03f, colors[0], 0.0f);
        indexLabel.setType(GLabel.INDEX_LABEL);
        currentIndex = new Float(Float.MAX_VALUE);
        indexElement = 0;
        zAxis = new GZAxis();
    }

    /**
     * Adds another <code>Dataset1D</code> to this <code>Fxi</code>.
     *
     * @param d A new <code>Dataset1D</code> to include in this dataset.
     */
    @SuppressWarnings("WeakerAccess")
    public void addDataset(Data1DIndex d) {
        // The dataset is also appended to the inherited flat list, so that list holds every added
        // dataset until a selection method replaces it with one group, which takes only its own.
        if (stepV.stream().noneMatch(group -> (Object) group == dataset)) dataset.addElement(d);
        Vector<Data1DIndex> v;
        Data1DIndex rd;
        boolean profileFound = false;
        boolean added = false;
        int i;

        d.minMax();

        //Sets the color by profile
        i = 0;
        // A profile keeps the colour slot of its position in profileNameV, so every dataset of the
        // same name gets the same colour across all index steps unless it already carries one.
        Iterator It = profileNameV.iterator();
        while (It.hasNext()) {
            if (!((String) It.next()).equals(d.name))
                i++;
            else {
                profileFound = true;
                if (d.getColor() == null) {
                    d.setColor(getColorByNumber(i));
                }
                break;
            }
        }
        if (!profileFound) {
            profileNameV.addElement(d.name);
            if (d.getColor() == null)
                d.setColor(getColorByNumber(nProfile));
            nProfile++;
        }

        //Adds the dataset in position
        Iterator stepIt = stepV.iterator();
        // Datasets sharing the same index value (exact float equality) are gathered into one
        // group, so each element of stepV is one index step holding every profile at that step.
        while (stepIt.hasNext()) {    //test to see if this index is already present
            v = (Vector<Data1DIndex>) stepIt.next();
            rd = v.firstElement();
            if (d.index == rd.index) {
                v.addElement(d);
                added = true;
                break;
            }
        }

        if (!added) {        //time step not found
            v = new Vector<>();
            v.addElement(d);
            // Groups are kept sorted by ascending index, so a new index greater than the last
            // group's is appended. Otherwise it is inserted before the first group with a larger
            // index; an equal index never reaches here because the loop above already joined that
            // group.
            if (stepV.size() == 0 || d.index > stepV.lastElement().firstElement().index) {
                stepV.addElement(v);
            } else {
                for (i = 0; i < stepV.size(); i++) {
                    rd = stepV.get(i).firstElement();
                    if (d.index < rd.index) {
                        stepV.insertElementAt(v, i);
                        break;
                    }
                }
            }
        }

        currentIndex = d.index;
        // After any add, the selection points at the last group (the highest index), not at the
        // group that received d, while currentIndex holds d's index. The two can disagree when d
        // was inserted earlier in the order.
        indexElement = stepV.size() - 1;
        if (indexElement > maxIndexElement)
            maxIndexElement = indexElement;
        totalDatasets++;
        xAxis.computeNumberStyle(globalXMin, globalXMax);
        yAxis.computeNumberStyle(globalFXMin, globalFXMax);
    }

    /**
     * Labels the index set.  Makes the index label drawable.
     *
     * @param text Label for the index set.
     */
    public void setIndexLabel(String text) {
        indexLabel.setName(text);
        indexLabel.drawIndex = true;
    }

    /**
     * Labels the index set.
     *
     * @param g the Index set label
     */
    protected void setIndexLabel(GLabel g) {
        indexLabel.setLabelAttributes(g);
    }

    /**
     * Sets the number style scale around the z-axis.
     *
     * @param style Scale around the z-axis.
     */
    protected void setZNumberStyle(int style) {
        zNumberStyle = style;
    }

    /**
     * Gets the number style scale around the z-axis.
     *
     * @return Scale around the z-axis.
     */
    public int getZNumberStyle() {
        return zNumberStyle;
    }

    /**
     * Returns the index set label.
     *
     * @return The index set label.
     */
    protected GLabel getIndexLabel() {
        return indexLabel;
    }

    /**
     * Automatically turns the legend off and enlarges the plottable area (if there is but one profile in the plot).
     */
    public void beautify() {
        //Don't show legend if just one profile
        if (nProfile == 1) {
            showLegend(false);
            setPlotSize(0.84f, 0.78f);
        }
    }

    /**
     * Selects the index by the index element number.
     *
     * @param i Index element number.
     */
    protected void setIndex(int i) {
        if (stepV.size() == 0)
            return;
        indexElement = i;
        currentIndex = stepV.elementAt(indexElement).firstElement().index;
    }

    /**
     * Selects the index based on the percent of the index.
     *
     * @param z Percent of the index.
     */
    protected void setIndexPercent(float z) {
        if (stepV.size() == 0)
            return;
        // Maps a fraction from 0 to 1 onto a group position, rounding to the nearest. For example,
        // with 5 groups, z = 0.6 gives (int)(0.6 * 4 + 0.5) = 2. Values outside 0..1 are clamped
        // to the first or last group.
        indexElement = (int) (z * (stepV.size() - 1) + 0.5);
        if (indexElement >= stepV.size())
            indexElement = Math.min(indexElement, stepV.size() - 1);
        if (indexElement < 0)
            indexElement = 0;

        currentIndex = stepV.elementAt(indexElement).firstElement().index;
        // Unlike setIndex and the increment and decrement methods, this also swaps the inherited
        // dataset list to the selected group and updates the index label.
        dataset = (Vector<Data1D>) (Vector) stepV.get(indexElement);
        currentIndex = ((Data1DIndex) dataset.get(0)).index;

        indexLabel.setIndexValue(currentIndex);
    }

    /**
     * Sets the index based on the value of the index set.
     *
     * @param index Value of the index set.
     */
    protected void setIndexValue(float index) {
        Data1DIndex rd;
        Data1DIndex closest = null;
        float z;
        float distance = Float.MAX_VALUE;
        Vector<Data1DIndex> v;
        int i = 0;
        // Reset first so that an empty stepV leaves position 0 while currentIndex and the label
        // stay unchanged.
        indexElement = 0;
        Iterator It = stepV.iterator();
        while (It.hasNext()) {
            v = (Vector<Data1DIndex>) It.next();
            rd = v.firstElement();
            i++;
            // Picks the group whose index is nearest the requested value. A tie keeps the earlier,
            // lower index, because only a strictly smaller distance replaces the choice.
            z = Math.abs(index - rd.index);
            if (z < distance) {
                distance = z;
                closest = rd;
                indexElement = i - 1;
            }
        }
        if (closest == null)
            return;
        currentIndex = closest.index;
        indexLabel.setIndexValue(currentIndex);
    }

    /**
     * Gets the percent of the index.
     *
     * @param index Index element number.
     * @return Percent of the index.
     */
    protected int getIndexPercent(int index) {
        if (stepV.size() == 0)
            return 0;

        // The last position reports 99 rather than 100, so the returned percent always stays
        // within 0..99. For example, with 5 groups, position 2 gives (int)(100 * 2 / 4 + 0.5) =
        // 50.
        if (index == stepV.size() - 1)
            return 99;
        else
            return (int) (100.0 * ((float) index / (stepV.size() - 1)) + 0.5);
    }

    /**
     * Gets the percent position of a value within the index range.
     *
     * @param value Value.
     * @return Percent of the index.
     */
    protected int getIndexValue(float value) {
        if (stepV.size() == 0)
            return 0;

        if (value < globalIndexMin)
            return 0;
        else if (value > globalIndexMax)
            return 99;

        // Scales linearly onto 0..99. For example, with a range of 10..20, the value 15 gives 49.
        // If globalIndexMin equals globalIndexMax, a value equal to both divides zero by zero, and
        // the int cast turns the resulting NaN into 0.
        return (int) ((value - globalIndexMin) / (globalIndexMax - globalIndexMin) * 99);
    }

    /**
     * After closing of the <code>GraphEditor</code>, sets the parameters of this <code>Fxi</code>
     * clone to those of the "null" <code>Fxi</code>.
     *
     * @param gd The <code>GraphEditor</code> (holds the "null" <code>Fxi</code> information).
     */
    protected void setGraphValues(GraphEditor gd) {
        Iterator datasetIt;
        Data1D d1;
        Data1DIndex d2;
        Vector<Data1DIndex> v;
        int i;

        super.setGraphValues(gd);

        if (gd.labelID == 3)
            indexLabel.setLabel(gd.currentL);

        // The graph values from the editor go only to the datasets whose name equals the profile
        // at gd.selectedDataset, in every index step.
        if (profileNameV == null) return;

        datasetIt = stepV.iterator();
        while (datasetIt.hasNext()) {
            v = (Vector<Data1DIndex>) datasetIt.next();
            for (i = 0; i < v.size(); i++) {
                d1 = v.get(i);
                d2 = (Data1DIndex) d1;
                if (d2.name == null)
                    continue;
                else if (d2.name.equals(profileNameV.get(gd.selectedDataset))) {
                    d1.drawLine(gd.showLines);
                    d1.drawMarker(gd.showPoints);
                    d1.setColor(gd.color);
                    d1.setThickness(gd.thickness);
                    d1.setStyle(gd.style);
                } else
                    continue;
            }
        }
    }

    /**
     * Determines whether the lines of each <code>Dataset1D</code> in this
     * <code>Fxi</code> will be displayed.
     *
     * @param draw Shows the lines if <code>true</code>.
     */
    public void showLines(boolean draw) {
        showLines = draw;
        Enumeration dimensionIt = stepV.elements();
        while (dimensionIt.hasMoreElements()) {
            Enumeration datasetIt = ((Vector<Data1DIndex>) dimensionIt.nextElement()).elements();
            while (datasetIt.hasMoreElements()) {
                Data1DIndex d1d = (Data1DIndex) datasetIt.nextElement();
                d1d.drawLine(showLines);
            }
        }
    }

    /**
     * Determines whether the marker of each <code>Dataset1D</code>
     * in the collection will be displayed.
     *
     * @param draw Shows markers for each <code>Dataset1D</code> if <code>true</code>.
     */
    public void showMarkers(boolean draw) {
        showMarkers = draw;
        Enumeration dimensionIt = stepV.elements();
        while (dimensionIt.hasMoreElements()) {
            Enumeration datasetIt = ((Vector<Data1DIndex>) dimensionIt.nextElement()).elements();
            while (datasetIt.hasMoreElements()) {
                Data1DIndex d1d = (Data1DIndex) datasetIt.nextElement();
                d1d.drawMarker(showMarkers);
            }
        }
    }

    /**
     * Selects the beginning <code>dataset</code> in this <code>Fxi</code>.
     * @return The index of the <code>Dataset1D</code> selected.
     */
    protected int beginIndex() {
        Data1DIndex d1d;

        if (stepV.size() == 0) {
            return 0;
        }
        indexElement = 0;
        d1d = stepV.firstElement().firstElement();

        currentIndex = d1d.index;
        return indexElement;
    }

    /**
     * Selects the ending <code>Dataset1D</code> in this <code>Fxi</code>.
     * @return The index of the <code>Dataset1D</code> selected.
     */
    protected int endIndex() {
        Data1DIndex d1d;

        if (stepV.size() == 0) {
            return 0;
        }
        indexElement = stepV.size() - 1;
        d1d = stepV.lastElement().firstElement();
        currentIndex = d1d.index;
        return indexElement;
    }

    /**
     * Selects the next <code>Dataset1D</code> in this <code>Fxi</code>, wrapping to the first.
     *
     * @return The index of the <code>Dataset1D</code> selected.
     */
    protected int incrementIndex() {
        Data1DIndex d1d;

        if (stepV.size() == 0) {
            return 0;
        }
        // Stepping past the last group wraps around to the first one.
        if (indexElement + 1 <= stepV.size() - 1) {
            indexElement++;
        } else {
            indexElement = 0;
        }
        d1d = stepV.elementAt(indexElement).firstElement();
        currentIndex = d1d.index;
        return indexElement;
    }

    /**
     * Selects the previous <code>Dataset1D</code> in this <code>Fxi</code>, wrapping to the last.
     *
     * @return The index of the <code>Dataset1D</code> selected.
     */
    protected int decrementIndex() {
        Data1DIndex d1d;

        if (stepV.size() == 0) {
            return 0;
        }
        // Stepping before the first group wraps around to the last one.
        if (indexElement > 0) {
            indexElement--;
        } else {
            indexElement = stepV.size() - 1;
        }
        d1d = stepV.elementAt(indexElement).firstElement();
        currentIndex = d1d.index;
        return indexElement;
    }

    /**
     * Returns a <code>Data1DIndex</code> at the given index <code>time</code>, if it exists.
     *
     * @param time Index of the desired <code>Dataset1D</code>.
     * @return The <code>Data1DIndex</code> or <code>null</code> if this index does not exist.
     */
    protected Data1DIndex getData(float time) {
        // Only the first dataset of each group is compared, using exact float equality, so this
        // returns the first profile at a matching index.
        for (int i = 0; i < stepV.size(); i++) {
            Data1DIndex d1d = stepV.elementAt(i).firstElement();
            if (d1d.index == time)
                return d1d;
        }
        return null;
    }

    //Returns an Fxi that only has the data definitions i.e. does not include datasets
    //The final Fxi should have datasets defined by Fxi.addDataset
    protected Fxi definitionFxi() {
        Fxi output = new Fxi("");

        output.name = name;
        output.row = row;
        output.column = column;
        output.plotOriginX = plotOriginX;
        output.plotOriginY = plotOriginY;
        output.plotWidth = plotWidth;
        output.plotHeight = plotHeight;

        output.xAxis = xAxis;
        output.yAxis = yAxis;

        output.titleLabel = titleLabel;
        output.showLegendB = showLegendB;

        Enumeration en = glabelsV.elements();
        while (en.hasMoreElements()) output.addLabel((GLabel) en.nextElement());

        output.currentIndex = currentIndex;
        output.indexElement = indexElement;
        output.indexLabel = indexLabel;

        output.xAxisMIN = xAxisMIN;
        output.xAxisMAX = xAxisMAX;
        output.yAxisMIN = yAxisMIN;
        output.yAxisMAX = yAxisMAX;
        output.zAxisMIN = zAxisMIN;
        output.zAxisMAX = zAxisMAX;
        output.xAxisMinSet = xAxisMinSet;
        output.xAxisMaxSet = xAxisMaxSet;
        output.yAxisMinSet = yAxisMinSet;
        output.yAxisMaxSet = yAxisMaxSet;
        output.zAxisMinSet = zAxisMinSet;
        output.zAxisMaxSet = zAxisMaxSet;

        return output;
    }

    //sets output's datasets
    protected void definitionDatasets(Fxi output) {
        Iterator time_it = stepV.iterator();
        while (time_it.hasNext()) {
            Iterator data_it = ((Vector<Data1DIndex>) time_it.next()).iterator();
            while (data_it.hasNext()) {
                // Datasets are re-added through addDataset so that grouping, sort order and
                // profile colours are rebuilt in the output. The Data1DIndex objects themselves
                // are shared, not copied.
                output.addDataset((Data1DIndex) data_it.next());
            }
        }

        output.globalMinMax();
    }

    /**
     * Calculates the minimum and maximum values throughout the entire dataset.
     */
    public void globalMinMax() {
        // The extremes start at plus or minus infinity so that the first dataset sets them. When
        // stepV is empty they stay infinite, and the axes are computed from those values.
        globalIndexMin = Float.POSITIVE_INFINITY;
        globalXMin = Float.POSITIVE_INFINITY;
        globalFXMin = Float.POSITIVE_INFINITY;
        globalIndexMax = Float.NEGATIVE_INFINITY;
        globalXMax = Float.NEGATIVE_INFINITY;
        globalFXMax = Float.NEGATIVE_INFINITY;
        positiveMinimumIndex = Float.POSITIVE_INFINITY;
        positiveMinimumFX = Float.POSITIVE_INFINITY;
        positiveMinimumX = Float.POSITIVE_INFINITY;

        Iterator IIt;
        Iterator It = stepV.iterator();
        Data1D rd;
        Data1DIndex rdi;
        Vector<Data1DIndex> v;
        while (It.hasNext()) {
            IIt = ((v = (Vector<Data1DIndex>) It.next())).iterator();
            while (IIt.hasNext()) {
                rdi = (Data1DIndex) (rd = (Data1D) IIt.next());
                if (rdi.getXMin() < globalXMin) globalXMin = rdi.getXMin();
                if (rdi.getPositiveMinimumX() < positiveMinimumX) positiveMinimumX = rdi.getPositiveMinimumX();
                if (rdi.getXMax() > globalXMax) globalXMax = rdi.getXMax();
                if (rdi.getFxMin() < globalFXMin) globalFXMin = rdi.getFxMin();
                if (rdi.getPositiveMinimumFX() < positiveMinimumFX) positiveMinimumFX = rdi.getPositiveMinimumFX();
                if (rdi.getFxMax() > globalFXMax) globalFXMax = rdi.getFxMax();
                // Only indices strictly greater than zero count toward the positive minimum, which
                // serves logarithmic scaling.
                if (rdi.index < positiveMinimumIndex && rdi.index > 0) positiveMinimumIndex = rdi.index;
            }
            // The index range comes from the first and last groups, which holds only because stepV
            // is kept sorted by index.
            globalIndexMin = stepV.firstElement().firstElement().index;
            globalIndexMax = stepV.lastElement().firstElement().index;
        }

        dataXMin = globalXMin;
        dataXMax = globalXMax;
        dataYMin = globalFXMin;
        dataYMax = globalFXMax;

        // Without a plot area yet, a default size of 512 by 384 is used to compute the axes.
        if (plotArea != null)
            axesMinMax((float) plotArea.getWidth(), (float) plotArea.getHeight());
        else
            axesMinMax(512.0f, 384.0f);
    }

    /**
     * Write information regarding the <code>Fxi</code> to NetCDF.
     *
     * @param netcdf       <code>NetcdfFileWriteable</code> that represents the NetCDF file to write to.
     * @param graph        The number of the graph in its window.
     * @param firstDataset The number of the first dataset of this graph.
     * @param writeData    Write the values (second pass) rather than define them.
     * @param pairDim      A dimension of size 2.
     * @param writeText    In the second pass, print the values as CDL to <code>out</code>.
     * @param out          Where CDL goes.
     * @return The total number of datasets.
     */
    protected int writeNetCDF(NetcdfFileWriteable netcdf, int graph, int firstDataset, boolean writeData, Dimension pairDim, boolean writeText, PrintStream out) {
        System.out.println("Fxi::writeNetCDF");
        int ii = 0, i;

        Iterator timeIt = stepV.iterator();
        while (timeIt.hasNext()) {
            Iterator dataIt = ((Vector<Data1DIndex>) timeIt.next()).iterator();
            while (dataIt.hasNext()) {
                ((Data1DIndex) dataIt.next()).writeNetCDF(netcdf, firstDataset + ii, writeData, pairDim, writeText, out);
                ii++;
            }
        }
        whiteboard.writeNetCDF(netcdf, writeData, pairDim, graph, writeText, out);

        // Labels are written only in the first pass, when writeData is false.
        if (!writeData) {
            for (i = 0; i < glabelsV.size(); i++) {
                glabelsV.elementAt(i).writeNetCDF(netcdf, graph, i, pairDim);
            }
            indexLabel.writeNetCDF(netcdf, graph, -1, pairDim);
        }
        writeNetCDFValues(netcdf, graph, firstDataset, writeData, "fxi", totalDatasets, writeText, out);
        return totalDatasets;
    }

    //Write the ROOT file when the sequential option is chosen
    protected void writeSequential(DataOutputStream out) {
        Enumeration dimensionIt, datasetIt;
        Data1DIndex d1d;

        try {
            // The leading type code identifies this record in the sequential stream. read depends on the
            // fields that follow being in this exact order: graph elements, dataset count, index
            // label, each dataset, then the graph range.
            out.writeInt(this instanceof Fxt ? GraphWindow.FXT : GraphWindow.FXI);
            writeGraphElements(out);
            // The count written here is totalDatasets, which has to match the number of datasets
            // written below or read will go out of step.
            out.writeInt(totalDatasets);        //Writes the number of datasets to read in

            indexLabel.writeSequential(out);//The index label

            //Writes out every dataset of each index
            dimensionIt = stepV.elements();
            while (dimensionIt.hasMoreElements()) {
                datasetIt = ((Vector<Data1DIndex>) dimensionIt.nextElement()).elements();
                while (datasetIt.hasMoreElements()) {
                    d1d = (Data1DIndex) datasetIt.nextElement();
                    d1d.writeSequential(out);
                }
            }

            writeGraphRange(out);        //Write the graph range object
        } catch (Exception e) {
            throw new IllegalStateException("Could not write Fxi to stream.", e);
        }
    }

    //Reads an Fxi from a sequential data stream
    protected Exception read(DataInputStream in) {
        Exception e = null;
        int i, n;
        Data1DIndex d1d;
        n = readGraphElements(in);

        indexLabel = new GLabel();
        bytesRead += indexLabel.read(in);

        for (i = 0; i < n; i++) {
            d1d = new Data1DIndex();
            e = d1d.read(in);
            bytesRead += d1d.bytesRead;
            // Each dataset is added while it is read, which rebuilds the grouping. If a read
            // fails, the loop still continues, and only the last exception is returned.
            addDataset(d1d);
        }

        readGraphRange(in);        //Read the graph range object

        globalMinMax();                //calculates min's and max's

        return e;
    }

    //converts this Fxi to a surface plot i.e. a 3D plot
    protected Fxi toSurface() {
        Fxi output = new Fxi(name);

        //clipping information
        output.xAxisMIN = this.xAxisMIN;
        output.xAxisMAX = this.xAxisMAX;
        output.yAxisMIN = this.yAxisMIN;
        output.yAxisMAX = this.yAxisMAX;
        output.zAxisMIN = this.zAxisMIN;
        output.zAxisMAX = this.zAxisMAX;
        output.xAxisMinSet = this.xAxisMinSet;
        output.xAxisMaxSet = this.xAxisMaxSet;
        output.yAxisMinSet = this.yAxisMinSet;
        output.yAxisMaxSet = this.yAxisMaxSet;
        output.zAxisMinSet = this.zAxisMinSet;
        output.zAxisMaxSet = this.zAxisMaxSet;

        // toSurface needs at least one group, and the first dataset of every group must have at
        // least one point; an empty stepV throws here. The output wraps the profiles in a
        // zero-height edge profile at each end.
        Data1DIndex d1d = stepV.firstElement().firstElement();
        // Two extra points pin each profile to globalFXMin at its first and last x, so every slice
        // closes down to the floor of the surface.
        float[] x = new float[d1d.nPoints + 2];
        float[] fx = new float[d1d.nPoints + 2];
        x[0] = d1d.x[0];
        x[d1d.nPoints + 1] = d1d.x[d1d.nPoints - 1];
        fx[0] = this.globalFXMin;
        fx[d1d.nPoints + 1] = this.globalFXMin;
        for (int i = 0; i < d1d.nPoints; i++) {
            x[i + 1] = d1d.x[i];
            fx[i + 1] = this.globalFXMin;
        }
        float index;
        // The leading floor profile is placed just below the first index so that it sorts first.
        // For example, an index of 10 becomes 9.999, -10 becomes -10.001, and 0 becomes -0.00001.
        if (d1d.index == 0) index = -0.00001f;
        else if (d1d.index < 0) index = 1.0001f * d1d.index;
        else index = .9999f * d1d.index;

        output.addDataset(new Data1DIndex("surface", d1d.nPoints + 2, x, fx, index));

        output.titleLabel = this.titleLabel;
        output.indexLabel = this.indexLabel;
        output.xAxis = this.xAxis;
        output.yAxis = this.yAxis;

        // The same arrays are reused for every slice. This relies on Data1DIndex copying them and
        // on each group's first dataset having the same nPoints as the first one; otherwise an
        // index goes out of bounds or stale values remain.
        for (int j = 0; j < stepV.size(); j++) {
            d1d = stepV.elementAt(j).firstElement();
            x[0] = d1d.x[0];
            x[d1d.nPoints + 1] = d1d.x[d1d.nPoints - 1];
            fx[0] = this.globalFXMin;
            fx[d1d.nPoints + 1] = this.globalFXMin;
            for (int i = 0; i < d1d.nPoints; i++) {
                x[i + 1] = d1d.x[i];
                fx[i + 1] = d1d.fx[i];
            }
            output.addDataset(new Data1DIndex("surface", d1d.nPoints + 2, x, fx, d1d.index));
        }
        d1d = stepV.lastElement().firstElement();
        x[0] = d1d.x[0];
        x[d1d.nPoints + 1] = d1d.x[d1d.nPoints - 1];
        fx[0] = this.globalFXMin;
        fx[d1d.nPoints + 1] = this.globalFXMin;
        for (int i = 0; i < d1d.nPoints; i++) {
            x[i + 1] = d1d.x[i];
            fx[i + 1] = this.globalFXMin;
        }
        float f;
        // The trailing floor profile is placed just above the last index so that it sorts last.
        // For example, an index of 10 becomes 10.001, -10 becomes -9.999, and 0 becomes 0.00001.
        if (d1d.index == 0) f = .00001f;
        else if (d1d.index < 0) f = .9999f * d1d.index;
        else f = 1.0001f * d1d.index;

        output.addDataset(new Data1DIndex("surface", d1d.nPoints + 2, x, fx, f));

        output.globalMinMax();
        return output;
    }

    /**
     * Obtains the index of the dataset within the current index that is
     * vertically "closest" to <code>screen</code>.
     *
     * @param screen Compared to every <code>Dataset1D</code> to get the closest one.
     * @return The index of the <code>closest</code> <code>Dataset1D</code> in the current index.
     */
    public int getIndexOfClosestDataset(double[] screen) {
        double minDist = Double.MAX_VALUE;
        int minIndex = 0;
        Vector<Data1DIndex> dataset = null;

        if (stepV.size() > 0) {
            // An out-of-range position falls back to the last group, so a stale indexElement still
            // gives a usable group.
            dataset = indexElement >= stepV.size() ? stepV.lastElement() : stepV.elementAt(indexElement);
        }
        if (dataset == null) return minIndex;
        for (int i = 0; i < dataset.size(); i++) {
            double dist = dataset.elementAt(i).shortestYDistance(screen);
            if (dist < minDist) {
                minDist = dist;
                minIndex = i;
            }
        }
        return minIndex;
    }

    /**
     * Obtains the <code>Dataset1D</code> at the given position within the current index.
     *
     * @param datasetIndex Index of the <code>Dataset1D</code>.
     * @return The <code>Dataset1D</code> having the given index.
     */
    public Data1D getDatasetByIndex(int datasetIndex) {
        // No fallback here: an indexElement or datasetIndex outside range throws.
        Vector<Data1DIndex> current = stepV.elementAt(indexElement);
        return current.elementAt(datasetIndex);
    }

    /**
     * Draws the crosshair.
     *
     * @param graphics   The <code>Graphics</code> object.
     * @param g2         The <code>Graphics2D</code> object.
     * @param screenSize The size of the screen.
     */
    @SuppressWarnings("WeakerAccess")
    protected void drawCrosshair(Graphics graphics, Graphics2D g2, java.awt.Dimension screenSize) {

        // A mouseUse value of 6 turns the crosshair on; for any other value, every dataset's
        // crosshair is switched off.
        if (mouseUse == 6) {
            drawCrosshairXValue(graphics, g2, screenSize);
        }

        Vector<Data1DIndex> dataset = null;

        if (indexElement >= stepV.size()) {
            if (stepV.size() > 0) dataset = stepV.lastElement();
        } else {
            if (stepV.size() > 0) dataset = stepV.elementAt(indexElement);
        }
        Enumeration dataIt = null;

        if (dataset != null) dataIt = dataset.elements();
        Data1DIndex d1d;
        if (dataIt != null)
            while (dataIt.hasMoreElements()) {
                d1d = (Data1DIndex) dataIt.nextElement();
                if (mouseUse == 6) {
                    d1d.setGraphics(graphics);
                    d1d.showCrosshair(true);
                    d1d.setCrosshair(xCrosshair, zoom, yAxis.granularity);
                } else
                    d1d.showCrosshair(false);
            }
    }

    /**
     * Draws the plot.
     *
     * @param g      The <code>Graphics</code> object.
     * @param g2     The <code>Graphics2D</code> object.
     * @param size   The size of the plot.
     * @param xMin   The minimum x value in the plot.
     * @param xMax   The maximum x value in the plot.
     * @param yMin   The minimum y value in the plot.
     * @param yMax   The maximum y value in the plot.
     * @param xScale The x scale used to convert the pan to screen units.
     * @param yScale The y scale used to convert the pan to screen units.
     */
    protected void drawPlot(Graphics g, Graphics2D g2, java.awt.Dimension size,
                            float xMin, float xMax, float yMin, float yMax,
                            float xScale, float yScale) {

        float strokeWidth;
        Rectangle cBox;
        AffineTransform prevAt;
        Data1DIndex data;
        Enumeration dataIt;
        Vector<Data1DIndex> dataset = null;
        int panX;
        int panY;

        /* clip the area */
        cBox = g2.getClipBounds();
        g2.clipRect((int) plotArea.getX(), (int) plotArea.getY(), (int) plotArea.getWidth(), (int) plotArea.getHeight());

        /* AffineTransform for zoom */
        prevAt = g2.getTransform();    //The previous affine transformation

        // The pan is converted from data units into pixels of the plot area. y is negated because
        // the scale below flips the y axis so that it points up.
        panX = (int) (dataPan[0] * (1.0 * plotArea.getWidth()) / xScale);
        panY = (int) (-dataPan[1] * (1.0 * plotArea.getHeight()) / yScale);

        // The origin moves to the center of the plot area before zooming, so the zoom scales about
        // that center.
        g2.translate(plotArea.getX() + (1.0 * plotArea.getWidth()) / 2.0, plotArea.getY() + (1.0 * plotArea.getHeight()) - (1.0 * plotArea.getHeight()) / 2.0);
        g2.translate(-panX, -panY);
        g2.scale(zoom[0], -zoom[1]);
        // The stroke is divided by the zoom so that lines keep roughly the same on-screen width,
        // with a floor of 0.01.
        strokeWidth = Math.max(0.01f, 1.0f / (float) zoom[0]);
        g2.setStroke(new BasicStroke(strokeWidth));

        dataset = getCurrentDataset();
        dataIt = null;
        if (dataset != null)
            dataIt = dataset.elements();
        if (dataIt != null) {
            while (dataIt.hasMoreElements()) {
                data = (Data1DIndex) dataIt.nextElement();
                whiteboard.drawIndexedHighlight(g2, size, (Rectangle2D.Float) plotArea, xMin, xMax, yMin, yMax, this);
                data.draw(g2, (Rectangle2D.Float) plotArea, xMin, xMax, yMin, yMax, xAxis.getScaleStyle(), yAxis.getScaleStyle());
            }
        }

        /* reset AffineTransform for zoom */
        g2.setTransform(prevAt);
        g2.setClip(cBox);
        g2.setStroke(new BasicStroke(1.0f));
        indexLabel.draw(g, g2, size);
    }

    /**
     * For each index, saves current screen as a jpeg file (4 digit add-on to current filename.)
     */
    public void saveAsImage() {
        JFileChooser jfc = new JFileChooser();
        jfc.setFileFilter(ElvisFileFilter.JPG);
        jfc.setDialogTitle("Save As Images");
        if (jfc.showSaveDialog(this.getGraphPanel().scopePanel.graphFrame) == JFileChooser.APPROVE_OPTION) {
            File f = jfc.getSelectedFile();

            for (int i = 0; i < stepV.size(); i++) {
                BufferedImage bi = new BufferedImage(this.getGraphPanel().getWidth(), this.getGraphPanel().getHeight(), BufferedImage.TYPE_INT_RGB);
                Graphics g = bi.createGraphics();

                g.setColor(Color.white);
                g.fillRect(0, 0, this.getGraphPanel().getWidth(), this.getGraphPanel().getHeight());
                this.getGraphPanel().paint(g);

                try {
                    String path = f.getParent();
                    String name = f.getName();
                    if (name.lastIndexOf('.') != -1) {
                        name = name.substring(0, name.lastIndexOf('.'));
                    }
                    // The zero-padded suffix keeps the last four digits of indexElement, for
                    // example 7 becomes "0007". Positions of 10000 or more wrap around and can
                    // overwrite earlier files.
                    String index = "0000" + this.indexElement;
                    index = index.substring(index.length() - 4);
                    File imageFile = new File(path, (name + index + ".jpg"));
                    System.out.println("Writing Image " + i + ": " + imageFile.getName() + "...");
                    ImageIO.write(bi, "jpg", imageFile);
                } catch (IOException e) {
                }
                // Advancing through the frame moves to the next index for the following image.
                // Because the count equals the number of groups and incrementIndex wraps, every
                // group is written once and the selection returns to where it started.
                this.getGraphPanel().scopePanel.graphFrame.incrementIndex();
            }
        }
    }

    /**
     * Gets the current <code>Dataset1D</code> vector.
     *
     * @return The current <code>Dataset1D</code> vector
     */
    public Vector<Data1DIndex> getCurrentDataset() {
        Vector<Data1DIndex> dataset = null;

        if (indexElement >= stepV.size()) {
            if (stepV.size() > 0) dataset = stepV.lastElement();
        } else {
            if (stepV.size() > 0) dataset = stepV.elementAt(indexElement);
        }
        return dataset;
    }

    /********************* CLIPPING METHODS ********************/

    /**
     * Sets the minimum X value for clipping.
     * @param val The minimum X value for clipping.
     */
    public void setXMinClip(double val){
    	xAxisMIN = val;
    	xAxisMinSet = true;
    }
    
    /**
     * Sets the maximum X value for clipping.
     * @param val The maximum X value for clipping.
     */
    public void setXMaxClip(double val){
    	xAxisMAX = val;
    	xAxisMaxSet = true;
    }
    
    /**
     * Sets the minimum Y value for clipping.
     * @param val The minimum Y value for clipping.
     */
    public void setYMinClip(double val){
    	yAxisMIN = val;
    	yAxisMinSet = true;
    }
    
    /**
     * Sets the maximum Y value for clipping.
     * @param val The maximum Y value for clipping.
     */
    public void setYMaxClip(double val){
    	yAxisMAX = val;
    	yAxisMaxSet = true;
    }
    
    /**
     * Sets the minimum Z value for clipping.
     * @param val The minimum Z value for clipping.
     */
    public void setZMinClip(double val){
    	zAxisMIN = val;
    	zAxisMinSet = true;
    }
    
    /**
     * Sets the maximum Z value for clipping.
     * @param val The maximum Z value for clipping.
     */
    public void setZMaxClip(double val){
    	zAxisMAX = val;
    	zAxisMaxSet = true;
    }
    
    /********************* END CLIPPING METHODS ********************/
}
