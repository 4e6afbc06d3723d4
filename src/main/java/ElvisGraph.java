/*
 * Builds line-plot windows of two-dimensional field data on an R-Z grid using the sv.graph
 * classes. zrGraph and rzGraph each create a new Fxi plot in a new GraphFrame and keep both in
 * graph and gf. zrGraph draws one curve per R value against Z, and rzGraph one curve per Z value
 * against R. addParaxialzr and addParaxialrz then append incoming and outgoing paraxial curves
 * from an OutputImage to whichever plot was made last, so each needs an earlier call to the
 * matching graph method. Mirroring negates the R values.
 */
import sv.graph.Contour;
import sv.graph.Data1DIndex;
import sv.graph.Fxi;
import sv.graph.GraphEditor;
import sv.graph.GraphFrame;
import sv.graph.GraphWindow;
import sv.graph.JFrameManager;
import sv.whiteboard.WhiteBoardFrame;

import ucar.ma2.Array;
import ucar.ma2.Index;

public class ElvisGraph {
    GraphFrame gf;
    WhiteBoardFrame whiteboardFrame;
    JFrameManager frameManager;
    GraphEditor graphEditor;
    Fxi graph;
    Contour contour;

    public ElvisGraph(JFrameManager frameManager, WhiteBoardFrame whiteboardFrame, GraphEditor graphEditor){
        graph = null;
        contour = null;
        this.frameManager = frameManager;
        this.whiteboardFrame = whiteboardFrame;
        this.graphEditor = graphEditor;
    }

    /**
     * data1 is indexed [z][r]: row j follows dim2, the Z values, and column i follows dim1, the R
     * values. Each dataset is tagged with its R value as the curve index.
     */
    public void zrGraph(float[][] data1, Array dim1, Array dim2, boolean xMirror) {

        GraphWindow gw = new GraphWindow("R Plot");

        //make fxy plot
        int graphType = 2;
        gw.setType(graphType);
        graph = new Fxi("");
        graph.showLegend(false);
        float width = 0.84f;
        float height = 0.78f;
        graph.setPlotSize(width, height);
        graph.setXLabel("Z");
        graph.setIndexLabel(" = R");

        Index index1 = dim1.getIndex();
        Index index2 = dim2.getIndex();

        float [] xData = new float[(int) dim2.getSize()];
        float [] yData = new float[(int) dim2.getSize()];

        // Mirroring negates each curve's R index only; the Z axis values are kept, as in the
        // paraxial curves.
        if (xMirror){
            for (int i = 0; i < (int) dim2.getSize(); i++){
                xData[i] = (float) dim2.getDouble(index2.set(i));
            }
        }
        else {
            for (int i = 0; i < (int) dim2.getSize(); i++){
                xData[i] = (float) dim2.getDouble(index2.set(i));
            }
        }
        for (int i = 0; i < (int) dim1.getSize(); i++) {
            float index = (float) dim1.getDouble(index1.set(i));
            if (xMirror) index = -index;
            for (int j = 0; j < (int) dim2.getSize(); j++){
                yData[j] = data1[j][i];
            }
            Data1DIndex dataset = new Data1DIndex(" ", (int) dim2.getSize(), xData, yData, index);
            graph.addDataset(dataset);
        }
        gw.addGraph(graph, 0, 0);

        gf = new GraphFrame(gw, 640, 480, frameManager);
        gf.setWhiteBoardFrame(whiteboardFrame);
        gf.setGraphEditor(graphEditor);
	gf.updateVCR();
    }

    /**
     * The legend is turned on here so that the Incoming and Outgoing tags tell the two curve
     * families apart. Both families come from the same OutputImage and share its grid and mirror
     * flag.
     */
    public void addParaxialzr(OutputImage outputImage){
        graph.showLegend(true);
        System.out.println("addPzr:  paraxialStart = " + outputImage.paraxialStart);
        addParaxialzrDataset(outputImage.pInElVis, "Incoming", outputImage);
        addParaxialzrDataset(outputImage.pOutElVis, "Outgoing", outputImage);
    }

     /**
      * The Z axis uses the first p_ny entries of outputzz, and data must have p_ny rows. How data
      * columns map to R positions is chosen below.
      */
     private void addParaxialzrDataset(float[][] data, String datasetTag, OutputImage outputImage) {
        Index index1 = outputImage.outputzz.getIndex();
        Index index2 = outputImage.outputrr.getIndex();

        int p_ny = outputImage.p_ny;
        float [] xData = new float[p_ny];
        float [] yData = new float[p_ny];
        for (int j = 0; j < p_ny; j++){
            xData[j] = (float) outputImage.outputzz.getDouble(index1.set(j));
        }
        int index = 0;

        // Mirror mode walks outputrr backwards from its last entry and negates each value, so data
        // column 0 pairs with the last R. With 10 entries, column 0 takes -rr[9] and column 1
        // takes -rr[8].
        if (outputImage.xMirror){
            int end = (int) outputImage.outputrr.getSize() - 1;
            for (int i = 0; i < outputImage.p_nx; i++) {
                float index3 = -(float) outputImage.outputrr.getDouble(index2.set(end - i));
                for (int j = 0; j < p_ny; j++){
                    yData[j] = data[j][i];
                }
                Data1DIndex dataset = new Data1DIndex(datasetTag, p_ny, xData, yData, index3);
                graph.addDataset(dataset);
            }
        }
        else {
            // In normal mode, rr starts at paraxialStart while the data column starts at 0, so
            // data column k corresponds to rr position paraxialStart + k, for the p_nx columns.
            for (int i = outputImage.paraxialStart; i < (int) outputImage.outputrr.getSize() && index < outputImage.p_nx; i++) {
                // The loop also stops at the end of outputrr, so fewer than p_nx curves are added
                // if paraxialStart + p_nx passes its size. For example, paraxialStart 3 and p_nx 2
                // use rr[3] and rr[4].
                float index3 = (float) outputImage.outputrr.getDouble(index2.set(i));
                for (int j = 0; j < p_ny; j++){
                    yData[j] = data[j][index];
                }
                Data1DIndex dataset = new Data1DIndex(datasetTag, p_ny, xData, yData, index3);
                graph.addDataset(dataset);
                index++;
            }
        }
    }

    /**
     * This is the transposed view of the same [z][r] layout. The dim1 R values become the x axis,
     * negated under xMirror, and each Z value in dim2 gives one curve of data2[i][j].
     */
    public void rzGraph(float[][] data2, Array dim1, Array dim2, boolean xMirror) {

        GraphWindow gw = new GraphWindow("Z Plot");

        //make fxy plot
        int graphType = 2;
        gw.setType(graphType);
        graph = new Fxi("");
        graph.showLegend(false);
        float width = 0.84f;
        float height = 0.78f;
        graph.setPlotSize(width, height);
        graph.setXLabel("R");
        graph.setIndexLabel(" = Z");

        Index index1 = dim2.getIndex();
        Index index2 = dim1.getIndex();

        float [] xData = new float[(int) dim1.getSize()];
        float [] yData = new float[(int) dim1.getSize()];
        if (xMirror) {
            for (int i = 0; i < (int) dim1.getSize(); i++) {
                xData[i] = -(float) dim1.getDouble(index2.set(i));
            }
        }
        else {
            for (int i = 0; i < (int) dim1.getSize(); i++) {
                xData[i] = (float) dim1.getDouble(index2.set(i));
            }
        }
        for (int i = 0; i < (int) dim2.getSize(); i++){
            float index = (float) dim2.getDouble(index1.set(i));
            for (int j = 0; j < (int) dim1.getSize(); j++){
                yData[j] = data2[i][j];
            }
            Data1DIndex dataset = new Data1DIndex(" ", (int) dim1.getSize(), xData, yData, index);
            graph.addDataset(dataset);
        }
        gw.addGraph(graph, 0, 0);

        gf = new GraphFrame(gw, 640, 480, frameManager);
        gf.setWhiteBoardFrame(whiteboardFrame);
        gf.setGraphEditor(graphEditor);
	gf.updateVCR();
    }

    public void addParaxialrz(OutputImage outputImage){
        graph.showLegend(true);
        System.out.println("addPrz:  paraxialStart = " + outputImage.paraxialStart);
        addParaxialrzDataset(outputImage.pInElVis, "Incoming", outputImage);
        addParaxialrzDataset(outputImage.pOutElVis, "Outgoing", outputImage);
    }

    /**
     * Adds one curve per outputzz entry, so data needs one row for each entry of outputzz and p_nx
     * columns.
     */
    private void addParaxialrzDataset(float[][] data, String datasetTag, OutputImage outputImage) {

        Index index1 = outputImage.outputzz.getIndex();
        Index index2 = outputImage.outputrr.getIndex();

        int p_nx = outputImage.p_nx;
        float [] xData = new float[p_nx];
        float [] yData = new float[p_nx];
        // The R axis uses the same outputrr span as the zr curves. In mirror mode it takes the
        // last p_nx entries, reversed and negated. Otherwise it takes p_nx entries starting at
        // paraxialStart, which must fit inside outputrr.
        if (outputImage.xMirror){
            int end = (int) outputImage.outputrr.getSize() - 1;
            for (int i = 0; i < p_nx; i++) {
                xData[i] = -(float) outputImage.outputrr.getDouble(index2.set(end - i));
            }
        }
        else {
            for (int j = 0; j < p_nx; j++){
                xData[j] = (float) outputImage.outputrr.getDouble(index2.set(j + outputImage.paraxialStart));
            }
        }
        for (int i = 0; i < (int) outputImage.outputzz.getSize(); i++) {
            float index3 = (float) outputImage.outputzz.getDouble(index1.set(i));
            for (int j = 0; j < p_nx; j++){
                yData[j] = data[i][j];
            }
            Data1DIndex dataset = new Data1DIndex(datasetTag, p_nx, xData, yData, index3);
            graph.addDataset(dataset);
        }
    }

    /**
     * gf and graph stay null until zrGraph or rzGraph has run.
     */
    public GraphFrame getGraphFrame(){
        return gf;
    }

    public Fxi getGraph(){
        return graph;
    }

    public Contour getContour(){
        return contour;
    }
}
