package sv.graph;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PrintStream;

import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriteable;

/**
 * A <code>Data1D</code> that belongs to one step of an index (a time or a slice value), so that
 * an <code>Fxi</code> can group its profiles by that value.  A color map slice also carries a
 * second coordinate, <code>index2</code>.
 */
public class Data1DIndex extends Data1D {

    private static final long serialVersionUID = 3286140912477021938L;

    /**
     * The index value (time or step) of this dataset; an <code>Fxi</code> groups datasets whose
     * index values are equal.
     */
    public float index;

    /**
     * The second coordinate of a color map slice (its vertical position).
     */
    public float index2;

    /**
     * Creates an empty dataset, to be filled by <code>read</code>.
     */
    public Data1DIndex() {
        super();
    }

    /**
     * Creates a dataset from copies of the given arrays.
     *
     * @param name    Name of the dataset.
     * @param nPoints Number of points; 0 takes the shorter of the two arrays.
     * @param x       The x values.
     * @param fx      The f(x) values.
     * @param index   The index value.
     */
    public Data1DIndex(String name, int nPoints, float[] x, float[] fx, float index) {
        super(name, nPoints, x, fx);
        this.index = index;
    }

    /**
     * Creates a color map slice from copies of the given arrays.
     *
     * @param name    Name of the dataset.
     * @param nPoints Number of points; 0 takes the shorter of the two arrays.
     * @param x       The x values.
     * @param fx      The f(x) values.
     * @param index   The index value.
     * @param index2  The second coordinate of the slice.
     */
    public Data1DIndex(String name, int nPoints, float[] x, float[] fx, float index, float index2) {
        this(name, nPoints, x, fx, index);
        this.index2 = index2;
    }

    /**
     * Makes an indexed copy of a plain dataset: its points (copied), name and display settings.
     *
     * @param d     The dataset to copy.
     * @param index The index value of the copy.
     * @param text  The name of the x variable, or the text the index came from.
     */
    public Data1DIndex(Data1D d, float index, String text) {
        super(d.name, d.nPoints, d.x, d.fx, d.xError, d.yError);
        this.index = index;
        setXName(text);
        setColor(d.getColor());
        setThickness(d.getThickness());
        setStyle(d.getStyle());
        showLine = d.showLine;
        showMarker = d.showMarker;
        skipMarker = d.skipMarker;
        markerSkipCount = d.markerSkipCount;
        ind = d.ind;
        minMax();
    }

    /**
     * Clones this dataset and its point arrays.
     *
     * @return The copy.
     */
    @Override
    public Data1DIndex clone() {
        return (Data1DIndex) super.clone();
    }

    /**
     * Writes the dataset to netCDF as <code>Data1D</code> does; its variable is marked as indexed
     * and carries the index values.
     *
     * @return The name of the variable.
     */
    @Override
    public String writeNetCDF(NetcdfFileWriteable ncFile, int datasetNumber, boolean writeData, Dimension pairDimension,
                              boolean writeText, PrintStream out) {
        String varName = super.writeNetCDF(ncFile, datasetNumber, writeData, pairDimension, writeText, out);
        if (!writeData) {
            ncFile.addVariableAttribute(varName, "datasetType", "1DIndex");
            ncFile.addVariableAttribute(varName, "index", Double.valueOf(index));
            ncFile.addVariableAttribute(varName, "index2", Double.valueOf(index2));
        }
        return varName;
    }

    /**
     * Writes the index value and the second coordinate, then the <code>Data1D</code> record.
     *
     * @param out The stream to write to.
     * @return The exception met, or <code>null</code>.
     */
    @Override
    protected Exception writeSequential(DataOutputStream out) {
        try {
            out.writeFloat(index);
            out.writeFloat(index2);
        } catch (Exception e) {
            System.out.println("Data1DIndex::writeSequential exception " + e);
            return e;
        }
        return super.writeSequential(out);
    }

    /**
     * Reads what <code>writeSequential</code> wrote: the index value and the second coordinate,
     * then the <code>Data1D</code> record.  <code>bytesRead</code> counts all of them.
     *
     * @param in The stream to read from.
     * @return The exception met, or <code>null</code>.
     */
    @Override
    public synchronized Exception read(DataInputStream in) {
        try {
            index = in.readFloat();
            index2 = in.readFloat();
            bytesRead += 8;
        } catch (Exception e) {
            System.out.println("Data1DIndex::read exception " + e);
            return e;
        }
        return super.read(in);
    }
}
