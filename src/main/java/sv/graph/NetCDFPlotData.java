/*
 * Holds the saved settings of one plot cell and converts them to and from an XML plot element.
 * readXML fills the fields from a DOM element, while toXML writes the variable selections and
 * scale styles from these fields but takes labels, sizes, legend flags and per-dataset line and
 * marker settings from the live graph at the same row and column. As a GraphEventListener it
 * follows its panel, updating row and column on a location change and the x and y scale styles
 * when the graph changes them. setDataset later applies line and marker settings read from XML to
 * a dataset with a matching name.
 */
package sv.graph;

import java.awt.Color;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import sv.graph.event.FxEvent;
import sv.graph.event.GraphEvent;
import sv.graph.event.GraphEventListener;
import sv.graph.event.GraphFxEvent;

class NetCDFPlotData implements GraphEventListener {

    /**
     * These pick the panel that toXML reads labels and datasets from, so they must match the
     * panel's current position; they are set by the constructors, readXML and LOCATION_CHANGE
     * events.
     */
    int row, column;                   // plotdata belongs cell[row][column]

    // These properties are read from and written to the plot XML.
    // If you add something here, update readXML() and toXML() accordingly:
    int xScaleStyle = 3;
    /**
     * Each scale style starts at 3, the same value readXML uses for an axis element that has no
     * scale attribute.
     */
    int yScaleStyle = 3;
    int zScaleStyle = 3;
    String titleLabelS = null;
    String xLabelS = null;
    String yLabelS = null;
    String indexLabelS = null;
    /**
     * A size of -1 stays until a matching size feature is read.
     */
    float titleLabelSize = -1;
    float xLabelSize = -1;
    float yLabelSize = -1;
    float indexLabelSize = -1;
    /**
     * These four flags start false and only readXML changes them; toXML writes the live graph's
     * flags instead.
     */
    boolean showLegend, showOutline, fullWidth, fillLegend;
    Vector<String> selVars1D = new Vector<String>(); // Like {"ifg", "LF1TO4", "ifg"}
    Vector<String> selVars2D = new Vector<String>(); // Like {"ifg", "LF1TO4", "ifg"}
    Vector<String> selVarsND = new Vector<String>(); // Like {"ifg", "LF1TO4", "ifg"}
    String axisScale1D = "", indexScale1D = "", yaxisScale1D = "";           // Like "timeaxis", but 1D
    /**
     * Index i of doTranspose2D belongs to selVars2D entry i, and index i of every ND vector below
     * belongs to selVarsND entry i; toXML reads them with the same index, so they must grow
     * together.
     */
    Vector<Boolean> doTranspose2D = new Vector<Boolean>(); // Like {false, true, false}
    Vector<Boolean> doTransposeND = new Vector<Boolean>(); // Like {false, true, false}
    Vector<Boolean> doPlot3DND = new Vector<Boolean>(); // Like {false, true, false}
    Vector<String> axisVarND = new Vector<String>(); // Like {"timeaxis", "aaxis", "timeaxis"}
    Vector<String> indexVarND = new Vector<String>(); // Like {"timeaxis", "aaxis", "timeaxis"}
    /**
     * Entry i here and in valDimND are arrays of equal length, one slot per dimension element;
     * toXML loops over the value array's length and indexes the name array with it.
     */
    Vector<String[]> nameDimND = new Vector<String[]>();        // Like {"timeaxis", "aaxis"}
    Vector<int[]> valDimND = new Vector<int[]>();        // Like {5,3}
    /**
     * Every selected variableND in readXML replaces these two, so afterwards they hold the
     * colorscale of the last such variable, or keep their old values when there is none.
     */
    float[] location = null;
    Color[] colors = null;
    /**
     * Parallel lists filled from Data1D features in document order and read by setDataset; the
     * line and marker values are kept as the raw attribute text.
     */
    Vector<String> datasetNameV = new Vector<String>();
    Vector<String> showLineV = new Vector<String>();
    Vector<String> showMarkerV = new Vector<String>();

    /**
     * If set, toXML() writes nothing for this plot.
     */
    private boolean external = false;

    /**
     * Builds an empty cell at the given position, with every selection empty and every setting at
     * its default.
     */
    protected NetCDFPlotData(int rw, int col) {
        row = rw;
        column = col;
    }

    /**
     * Builds a cell whose position and settings all come from a plot element.
     */
    protected NetCDFPlotData(Element plot) {
        readXML(plot);
    }

    /**
     * Needs gframe to have a graph editor and a panel at this row and column in its scope panel,
     * since labels, datasets and the colorscale are read from them; returns an empty string for an
     * external plot.
     */
    protected String toXML(sv.graph.GraphFrame gframe) {
        if (external) {
            System.out.println("?fsdf");
            return "";
        }
        String res = new String();
        // Variable names are inserted raw, so a quote, '<' or '&' in one yields output
        // that cannot be parsed back.
        res += "<plot row=\"" + row + "\" column=\"" + column + "\">";
        // The three 1D scale entries are always written, even when empty, so reading the output
        // back sets each of them again, to "" if it was empty.
        res += "   <variable1D type=\"axis\" name=\"" + axisScale1D + "\" />";
        res += "   <variable1D type=\"index\" name=\"" + indexScale1D + "\" />";
        res += "   <variable1D type=\"yaxis\" name=\"" + yaxisScale1D + "\" />";
        for (int i = 0; i < selVars1D.size(); i++) {
            res += "   <variable1D type=\"selected\" name=\"" + selVars1D.get(i) + "\" />";
        }
        for (int i = 0; i < selVars2D.size(); i++) {
            res += "   <variable2D type=\"selected\" name=\"" + selVars2D.get(i) +
                    "\" transpose=\"" + doTranspose2D.get(i) + "\" />";
        }
        for (int i = 0; i < selVarsND.size(); i++) {
            int[] valueDim = valDimND.get(i);
            String[] nameDim = nameDimND.get(i);
            res += "   <variableND type=\"selected\" name=\"" + selVarsND.get(i) +
                    "\" transpose=\"" + doTransposeND.get(i) + "\"" +
                    " axis=\"" + axisVarND.get(i) + "\"" +
                    " index=\"" + indexVarND.get(i) + "\"" +
                    " plot3D=\"" + doPlot3DND.get(i) + "\">";
            for (int j = 0; j < valueDim.length; j++) {
                res += "      <dimension name=\"" + nameDim[j]
                        + "\" value=\"" + valueDim[j] + "\" />";
            }
            // The colors come from the editor's colorscale chooser, not from the colors and
            // location fields, so every variableND element gets the same list; the nColors element
            // appears only before the first color and is left out when the list is empty.
            Color[] colorsArray = gframe.graphEditor.colorscaleCh.getColorArray();
            float[] pointsArray = gframe.graphEditor.colorscaleCh.getPointArray();
            for (int j = 0; j < colorsArray.length; j++) {
                if (j == 0) {
                    res += "      <colors nColors=\"" + colorsArray.length + "\" />";
                }
                // Locations are divided by the empirical constant 0.42212075f.
                res += "      <colorRGB red=\"" + colorsArray[j].getRed() / 255.f + "\" green=\"" + colorsArray[j].getGreen() / 255.f +
                        "\" blue=\"" + colorsArray[j].getBlue() / 255.f +
                        "\" location=\"" + pointsArray[j] / 0.42212075f + "\" />";
            }
            res += "   </variableND>";
        }
        // Title and axis labels are taken from the live graph rather than from titleLabelS and the
        // other label fields.
        Fx graph = gframe.scopePanel.getGraphPanel(row, column).getBaseGraph();
        res += "   <feature titleLabel=\"" + escapeXml(graph.getTitle()) + "\" />";
        res += "   <feature titleSize=\"" + graph.getTitleSize() + "\" />";

        res += "   <feature xLabel=\"" + escapeXml(graph.getXLabelText()) + "\" />";
        res += "   <feature xLabelSize=\"" + graph.getXLabel().getSize() + "\" />";

        res += "   <feature yLabel=\"" + escapeXml(graph.getYLabelText()) + "\" />";
        res += "   <feature yLabelSize=\"" + graph.getYLabel().getSize() + "\" />";
        // One feature per dataset of the graph, with its boolean line and marker flags written as
        // "true" or "false".
        for (int idataset1d=0; idataset1d < graph.dataset.size();idataset1d++ ){
            Data1D data = graph.dataset.elementAt(idataset1d);
            String showline = ""+data.showLine;
            String showmarker = ""+data.showMarker;
            res += "   <feature Data1D=\"" + escapeXml(data.name) + "\" showLine=\""+showline+"\" showMarker=\""+showmarker+"\" />";
        }

        // Only a panel with an indexed graph gets index label features; without them readXML
        // leaves indexLabelS and indexLabelSize as they were.
        Fxi indexGraph = gframe.scopePanel.getGraphPanel(row, column).graphIndexed;
        if (indexGraph != null) {
            res += "   <feature indexLabel=\"" + escapeXml(indexGraph.getIndexLabel().toString()) + "\" />";
            res += "   <feature indexLabelSize=\"" + indexGraph.getIndexLabel().getSize() + "\" />";
        }
        res += "   <feature showLegend=\"" + graph.isLegend() + "\" />";
        res += "   <feature showOutline=\"" + graph.isLegendOutline() + "\" />";
        res += "   <feature fullWidth=\"" + graph.isFullWidth() + "\" />";
        res += "   <feature fillLegend=\"" + graph.isLegendFill() + "\" />";

        // Scale styles come from the fields: x and y follow the graph's scale-style events, while
        // z changes only through readXML.
        res += "   <axis type=\"x\" scale=\"" + xScaleStyle + "\" />";
        res += "   <axis type=\"y\" scale=\"" + yScaleStyle + "\" />";
        res += "   <axis type=\"z\" scale=\"" + zScaleStyle + "\" />";

        res += "</plot>";
        // Every '>' is followed by CRLF, including any '>' inside a variable name, since
        // variable names are concatenated without escaping.
        res = res.replaceAll(">", ">\r\n");
        return res;
    }

    /**
     * String.valueOf turns null into "null"; '&' is replaced first so the entities produced by the
     * later replacements are not escaped a second time, e.g. a<b&c becomes a&lt;b&amp;c.
     */
    private static String escapeXml(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("\"", "&quot;")
                .replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Clears the selection vectors and then refills them; getElementsByTagName searches all
     * descendants of plot, not just its direct children.
     */
    public void readXML(Element plot) {
        external = false;
        selVars1D.clear();
        selVars2D.clear();
        selVarsND.clear();
        doTranspose2D.clear();
        doTransposeND.clear();
        doPlot3DND.clear();
        axisVarND.clear();
        indexVarND.clear();
        nameDimND.clear();
        valDimND.clear();

        // getAttribute gives "" for a missing attribute, and Integer.parseInt then throws
        // NumberFormatException, so row and column must be present.
        row = Integer.parseInt(plot.getAttribute("row"));
        column = Integer.parseInt(plot.getAttribute("column"));
        // Single variables
        NodeList vars1D = plot.getElementsByTagName("variable1D");
        // Unknown type values are skipped, and a later axis, index or yaxis entry overwrites an
        // earlier one.
        for (int j = 0; j < vars1D.getLength(); j++) {
            Element var = (Element) vars1D.item(j);
            if (var.getAttribute("type").equals("selected")) {
                selVars1D.add(var.getAttribute("name"));
            } else if (var.getAttribute("type").equals("axis")) {
                axisScale1D = var.getAttribute("name");
            } else if (var.getAttribute("type").equals("index")) {
                indexScale1D = var.getAttribute("name");
            } else if (var.getAttribute("type").equals("yaxis")) {
                yaxisScale1D = var.getAttribute("name");
            }
        }
        NodeList vars2D = plot.getElementsByTagName("variable2D");
        for (int j = 0; j < vars2D.getLength(); j++) {
            Element var = (Element) vars2D.item(j);
            if (var.getAttribute("type").equals("selected")) {
                selVars2D.add(var.getAttribute("name"));
                // Boolean.valueOf gives true only for "true" in any case; a missing or other value
                // gives false.
                doTranspose2D.add(Boolean.valueOf(var.getAttribute("transpose")));
            }
        }
        NodeList varsND = plot.getElementsByTagName("variableND");
        for (int j = 0; j < varsND.getLength(); j++) {
            Element var = (Element) varsND.item(j);
            if (var.getAttribute("type").equals("selected")) {
                selVarsND.add(var.getAttribute("name"));
                doTransposeND.add(Boolean.valueOf(var.getAttribute("transpose")));
                doPlot3DND.add(Boolean.valueOf(var.getAttribute("plot3D")));
                // Searching from var keeps the dimensions of each variableND separate.
                NodeList dims = var.getElementsByTagName("dimension");
                int[] valueDim = new int[dims.getLength()];
                String[] nameDim = new String[dims.getLength()];
                for (int dim = 0; dim < dims.getLength(); dim++) {
                    Element dimension = (Element) dims.item(dim);
                    nameDim[dim] = dimension.getAttribute("name");
                    valueDim[dim] = Integer.parseInt(dimension.getAttribute("value"));
                }
                nameDimND.add(nameDim);
                valDimND.add(valueDim);
                // Get colorscale definition
                NodeList colorList = var.getElementsByTagName("colorRGB");
                float[] cred = new float[colorList.getLength()];
                float[] cgreen = new float[colorList.getLength()];
                float[] cblue = new float[colorList.getLength()];
                colors = new Color[colorList.getLength()];
                location = new float[colorList.getLength()];
                for (int m = 0; m < colorList.getLength(); m++) {
                    Element color = (Element) colorList.item(m);
                    cred[m] = Float.parseFloat(color.getAttribute("red"));
                    cgreen[m] = Float.parseFloat(color.getAttribute("green"));
                    cblue[m] = Float.parseFloat(color.getAttribute("blue"));
                    location[m] = Float.parseFloat(color.getAttribute("location"));
                    // The float Color constructor throws IllegalArgumentException when a channel
                    // lies outside 0 to 1.
                    colors[m] = new Color(cred[m], cgreen[m], cblue[m]);
                }
                // Get variables axis descriptions
                axisVarND.add(var.getAttribute("axis"));
                indexVarND.add(var.getAttribute("index"));
            }
        }
        // Each feature is matched by the first of these attributes it has, in the order below, so
        // an element carrying two of them sets only the first.
        NodeList stuff = plot.getElementsByTagName("feature");
        for (int i = 0; i < stuff.getLength(); i++) {
            Element feature = (Element) stuff.item(i);
            if (feature.hasAttribute("titleLabel")) {
                titleLabelS = feature.getAttribute("titleLabel");
            } else if (feature.hasAttribute("xLabel")) {
                xLabelS = feature.getAttribute("xLabel");
            } else if (feature.hasAttribute("yLabel")) {
                yLabelS = feature.getAttribute("yLabel");
            } else if (feature.hasAttribute("indexLabel")) {
                indexLabelS = feature.getAttribute("indexLabel");
            } else if (feature.hasAttribute("titleSize")) {
                String s = feature.getAttribute("titleSize");
                // new Float throws NumberFormatException on text that is not a number; new Boolean
                // below gives true only for "true" in any case.
                titleLabelSize = new Float(s);
            } else if (feature.hasAttribute("xLabelSize")) {
                String s = feature.getAttribute("xLabelSize");
                xLabelSize = new Float(s);
            } else if (feature.hasAttribute("yLabelSize")) {
                String s = feature.getAttribute("yLabelSize");
                yLabelSize = new Float(s);
            } else if (feature.hasAttribute("indexLabelSize")) {
                String s = feature.getAttribute("indexLabelSize");
                indexLabelSize = new Float(s);
            } else if (feature.hasAttribute("showLegend")) {
                String s = feature.getAttribute("showLegend");
                showLegend = new Boolean(s);
            } else if (feature.hasAttribute("showOutline")) {
                String s = feature.getAttribute("showOutline");
                showOutline = new Boolean(s);
            } else if (feature.hasAttribute("fullWidth")) {
                String s = feature.getAttribute("fullWidth");
                fullWidth = new Boolean(s);
            } else if (feature.hasAttribute("fillLegend")) {
                String s = feature.getAttribute("fillLegend");
                fillLegend = new Boolean(s);
            } else if (feature.hasAttribute("Data1D")) {
                String s = feature.getAttribute("Data1D");
                // Entries are appended in document order, so for a repeated dataset name
                // setDataset uses the first one.
                datasetNameV.add(s);
                String dshowline = feature.getAttribute("showLine");
                showLineV.add(dshowline);
                String dshowmarker = feature.getAttribute("showMarker");
                showMarkerV.add(dshowmarker);

            }
        }
        // An axis without a scale attribute sets its style back to 3; an axis without a type, or
        // with a type other than x, y or z, changes nothing.
        NodeList axes = plot.getElementsByTagName("axis");
        if (axes != null) {
            for (int i = 0; i < axes.getLength(); i++) {
                Element axis = (Element) axes.item(i);
                int s = 3;
                if (axis.hasAttribute("scale")) {
                    String scaleS = axis.getAttribute("scale");
                    s = new Integer(scaleS);
                }
                if (axis.hasAttribute("type")) {
                    String typeS = axis.getAttribute("type");
                    if (typeS.equals("x")) {
                        this.xScaleStyle = s;
                    } else if (typeS.equals("y")) {
                        this.yScaleStyle = s;
                    } else if (typeS.equals("z")) {
                        this.zScaleStyle = s;
                    }
                }
            }
        }
    }

    /**
     * Uses the first entry whose name equals the dataset's name and passes the stored strings on
     * unchanged; if no name matches, the dataset is left as it is.
     */
    public void setDataset(Data1D dataset) {
        for (int i=0; i< datasetNameV.size(); i++){
            String dname = datasetNameV.get(i);
            if (dname.equals(dataset.name)){
                dataset.drawLine(showLineV.get(i));
                dataset.drawMarker(showMarkerV.get(i));
                return;                
            }
        }
         
    }

    /**
     * The cast assumes every event source is a GraphPanel.
     */
    public void graphEventOccurred(GraphEvent event) {
        // The event source is a GraphPanel: either its location changed,
        // or it forwards an FX event from its graph.
        GraphPanel gp = (GraphPanel) event.getSource();
        switch (event.getType()) {
            // Keeps toXML reading the panel at this cell's new position.
            case LOCATION_CHANGE:
                row = gp.getRow();
                column = gp.getColumn();
                break;
            case FXEVENT:
                processFxEvent((GraphFxEvent) event);
                break;
            default:
                break;
        }
    }

    /**
     * Only SCALESTYLE_CHANGE is handled; x and y are copied from the graph, and zScaleStyle is
     * left unchanged.
     */
    protected void processFxEvent(GraphFxEvent event_) {
        FxEvent event = event_.getEvent();
        Fx graph = (Fx) event.getSource();
        switch (event.getType()) {
            case SCALESTYLE_CHANGE:
                this.xScaleStyle = graph.getXScaleStyle();
                this.yScaleStyle = graph.getYScaleStyle();
                break;
            default:
                break;
        }
    }

    /**
     * While external is true, toXML returns an empty string; readXML sets it back to false.
     */
    public void setExternal(boolean external) {
        this.external=external;
    }
    public boolean isExternal(){
        return external;
    }
} //NetCDFPlotData
