/*
 * Parses an XML document whose root element is visualstate into GraphWindow objects, each filled
 * with graphs, axes, labels, datasets, table cells and contour lists taken from attributes and
 * child elements. A constructor or proccessString reads the XML with a dom4j SAXReader and passes
 * the document to elvisFile. elvisFile sends each graphwindow element to addGraphWindow, which
 * sends each graph element to addGraph. addGraph builds one candidate of each graph kind (Fx, Fxi,
 * Contour, DataTable, Fx2D) and applies every attribute to all of them. It then adds only the
 * candidate that matches the window's type as it stands after parsing that graph. The elvis flag
 * and the graphWindows vector are the state that callers read back through isElVis and
 * getGraphWindowVector.
 */
package sv.graph;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.StringReader;
import java.net.URL;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JTextField;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.dom.DOMDocumentFactory;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * Reads an EML document and processes (parses) it into a vector of graph windows.
 */
public class EMLProc {

  /**
   * Grows by one entry per graphwindow element and is never cleared, so parsing a second document
   * with the same instance, for example through proccessString, appends to the windows already
   * here.
   */
  private Vector<GraphWindow> graphWindows = new Vector<GraphWindow>();
  
  private Document emlDoc = null;    // Program-view of open/saved file
  /**
   * Reset to false at the start of every elvisFile call and set true only when the root element is
   * named visualstate.
   */
  private boolean elvis = false;      // EML-based file?
  
  /**
   * This constructor creates and fills the emlDoc parameter (which is a Dom4j
   * XML Document) from the provided URL.
   */
  public EMLProc(URL urlIn) {                 
    // Any failure is printed and swallowed, so the object can be left with emlDoc null and elvis
    // false. Windows added before a failure stay, because elvisFile appends as it goes; a bad
    // number in a later graph does not remove earlier windows.
    try {
      SAXReader reader = new SAXReader(DOMDocumentFactory.getInstance());
      // Features must be set before read is called; setting them afterwards would not affect this
      // parse.
      disableExternalEntities(reader);
      emlDoc = reader.read(urlIn);
      elvisFile(emlDoc);
    }
    catch (Exception e) {
      // This constructor reports to stderr, while the other constructors and proccessString print
      // to stdout.
      System.err.println(e);
      System.err.println(urlIn + " - Error reading URL.");
    }
  }

  /**
   * Reads the document at the URL, replaces every occurrence of subsString
   * with expression, saves the result to a temporary file and reads it back.
   */
  public EMLProc(URL urlin, String expression, String subsString) throws DocumentException {

    // XML Document read in
    SAXReader reader = new SAXReader();
    try {
      // The reader declared above is the fallback; if building the DOM-factory reader throws,
      // parsing continues with the plain reader.
      reader = new SAXReader(DOMDocumentFactory.getInstance());
    }
    catch (Exception e) {
      System.out.println(e);
      System.out.println(urlin + " - Error reading URL.");
    }
    disableExternalEntities(reader);

    // If this read fails, the error is printed and leaves the constructor as a DocumentException.
    try {
      // The error is printed and rethrown as a DocumentException with the original cause, so
      // callers of this constructor must handle that exception.
      emlDoc = reader.read(urlin);
    }
    catch (Exception e) {
      System.out.println(urlin + " - error parsing URL");
      throw new DocumentException(urlin + " - error parsing URL", e);
    }

    // asXML serializes the whole tree back to text, and the replace below is a plain literal
    // substring replace on that text. Every occurrence is replaced, in element names, attribute
    // names and values alike; for example, with subsString "$X" and expression "2.5", each "$X"
    // anywhere in the document becomes "2.5".
    String fileContents = emlDoc.asXML();   

    // Save expression-substituted String into temporary file (an empty subsString replaces nothing)
    UpgradeManager.saveGENERIC(
            subsString.length() == 0 ? fileContents : fileContents.replace(subsString, expression), 
            System.getProperty("user.home") +
            System.getProperty("file.separator") + "Elvis" + 
            System.getProperty("file.separator") + "tmp");

    // Reads back from the same path the save call above was given, built the same way from
    // user.home; both path expressions must stay identical. This read is outside any try, so its
    // DocumentException escapes the constructor.
    emlDoc = reader.read(new File(System.getProperty("user.home") +
          System.getProperty("file.separator") + "Elvis" +
          System.getProperty("file.separator") + "tmp"));

    // Graph windows are built from the substituted document, not from the document originally read
    // from the URL.
    elvisFile(emlDoc);

  }

  /*
  ** Create and fill the emlDoc parameter, which is a Dom4j XML Document
  */
  public EMLProc(String elvisFile) {
    
    try {
      SAXReader reader = new SAXReader(DOMDocumentFactory.getInstance());
      disableExternalEntities(reader);
      
      // System.setProperty returns the previous file.separator and sets the property to "/". Each
      // old separator in the path is therefore replaced by "/"; for example, with "\" as the
      // previous separator, "C:\a\b.xml" becomes "C:/a/b.xml". The JVM property stays "/"
      // afterwards, including for the tmp path built in the other constructor.
      elvisFile=elvisFile.replace( System.setProperty("file.separator", "/"), 
          System.getProperty("file.separator"));
      
      emlDoc = reader.read(new File(elvisFile));
      elvisFile(emlDoc);
    }
    catch (Exception e) {
      // An empty path is treated as "no file": the read fails, but nothing is printed.
      if (elvisFile.length() > 0) {
        System.out.println(e);
        System.out.println(elvisFile + (" - Error reading file."));
      }
    }
  }

  /**
   * Leaves emlDoc null and no windows; content can be added later through proccessString.
   */
  public EMLProc() {
  }

  /**
   * Parses XML text with a default reader rather than the DOM-factory reader. The parsed document
   * is not stored in emlDoc, and errors are printed with a stack trace instead of being thrown.
   */
  public void proccessString(String inString) {
    try {
      SAXReader reader = new SAXReader();
      disableExternalEntities(reader);
      elvisFile(reader.read(new StringReader(inString)));
    } 
    catch (Exception e) {
      System.out.println(e);
      System.out.println(" - Error parsing XML.");
      e.printStackTrace();
    }
  }

  // Keeps the parser from resolving external entities and DTDs
  private static void disableExternalEntities(SAXReader reader) {
    // All three features are set in one try, so if the parser rejects the first one, the remaining
    // two are not attempted.
    try {
      reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    }
    catch (SAXException e) {
      // Parser does not support these features; keep its defaults
    }
  }

  /**
   * elvisFile - Sets the elvis flag when the document root is a visualstate
   * element and adds each of its graph windows.
   */
  private void elvisFile(Document doc) {

    // Get top-level element
    Element mainel = doc.getRootElement();
    // Reset before the root check, so a document whose root is not visualstate reports false even
    // if an earlier one set it true.
    elvis = false;

    // compareTo equal to 0 means an exact, case-sensitive match. Only direct children named
    // graphwindow are visited, and they are visited in document order.
    if (mainel.getName().compareTo("visualstate") == 0) {
      elvis = true;

      // Traverse graphwindow elements
      for (Iterator j = mainel.elementIterator("graphwindow"); j.hasNext();) {
        addGraphWindow((Element) j.next());
      }
    }
  }

  /**
   * The window is appended only after all its graphs are added, because addGraph can change the
   * window's type while graphs are parsed.
   */
  private void addGraphWindow(Element gwel) {

    GraphWindow gw = new GraphWindow("");

    //  Attribute: Number of columns
    String gAttrColn = gwel.attributeValue("columns");
    if (gAttrColn != null) {
      // Integer.valueOf throws NumberFormatException for a non-integer value. Here and in the
      // other parsers, such an exception abandons the whole document and reaches the constructor's
      // catch.
      gw.setColumns(Integer.valueOf(gAttrColn));
    }

    //  Attribute: graphtype
    String gAttrGraphType = gwel.attributeValue("graphtype");
    if (gAttrGraphType != null) {

      // Window-level types here are FX, FXI or DATATABLE. An unknown graphtype keeps whatever type
      // GraphWindow starts with, and addGraph may still override it.
      if (gAttrGraphType.compareTo("fx") == 0) {
        gw.setType(GraphWindow.FX);
      }
      else if (gAttrGraphType.compareTo("fxi") == 0
              || gAttrGraphType.compareTo("contour") == 0) {
        // At window level "contour" selects FXI, while the same value on a graph element selects
        // FXY in addGraph.
        gw.setType(GraphWindow.FXI);
      }
      else if (gAttrGraphType.compareTo("table") == 0) {
        gw.setType(GraphWindow.DATATABLE);
      }
    }

    //  Attribute: name
    String gAttrName = gwel.attributeValue("name");
    if (gAttrName != null) gw.setName(gAttrName);

    //  Attribute: update
    String gAttrUpdate = gwel.attributeValue("update");
    if (gAttrUpdate != null) gw.setUpdate(gAttrUpdate);

    //  Attribute: host
    String gAttrHost = gwel.attributeValue("host");
    if (gAttrHost != null) gw.setHost(gAttrHost);

    //  Attribute: appname
    String gAttrAppName = gwel.attributeValue("appname");
    if (gAttrAppName != null) gw.setAppname(gAttrAppName);

    //  Attribute: user
    String gAttrUser = gwel.attributeValue("user");
    if (gAttrUser != null) gw.setUser(gAttrUser);

    //  Attribute: id
    String gAttrID = gwel.attributeValue("id");
    if (gAttrID != null) gw.setID(gAttrID);

    //  Attribute: collector
    String gAttrCollector = gwel.attributeValue("collector");
    if (gAttrCollector != null) gw.setCollector(gAttrCollector);

    //  Attribute: rows
    String gAttrRows = gwel.attributeValue("rows");
    if (gAttrRows != null) gw.setRows(Integer.valueOf(gAttrRows));

    //
    // Add graph(s)
    //
    for (Iterator i = gwel.elementIterator("graph"); i.hasNext();) {
      addGraph((Element) i.next(), gw);
    }
    
    // Added in the order of the graphwindow elements, so vector index matches document order.
    graphWindows.addElement(gw);
  }

  private void addGraph(Element graphel, GraphWindow gwin) {

    // row and column default to 0 when absent. type starts at 2, the value "fxi" also gives, and
    // only the Fxi and Fxy branches at the end pass it to setGraphType.
    int row = 0;
    int column = 0;
    int type = 2;

    String gAttrRows = graphel.attributeValue("rows");
    String gAttrColn = graphel.attributeValue("columns");

    // Five candidates receive the same settings, because the window type, which decides which
    // candidate is kept, can still change while this graph is parsed. The candidates that are not
    // chosen are discarded.
    Fx fxdummy = new Fx("");
    Fxi fxidummy = new Fxi("");
    Contour cdummy = new Contour("");
    Fx2D fx2ddummy = new Fx2D("");
    DataTable dtdummy = new DataTable("");

    // The sized table replaces the default one before any setter runs. Replacing it later would
    // discard the column, height and other settings applied to dtdummy below. Both attributes are
    // needed; one alone keeps the unsized table.
    if (gAttrRows != null && gAttrColn != null) {
      dtdummy = new DataTable(
              Integer.valueOf(gAttrRows), Integer.valueOf(gAttrColn));
    }

    // Column
    String gAttrColumn = graphel.attributeValue("column");
    if (gAttrColumn != null) {
      column = Integer.valueOf(gAttrColumn);
      fxdummy.setColumn(column);
      fxidummy.setColumn(column);
      cdummy.setColumn(column);
      dtdummy.setColumn(column);
      fx2ddummy.setColumn(column);
    }

    // Graph Type
    String gAttrGraphType = graphel.attributeValue("graphtype");
    // Sets the type on the window, not on the graph, so it also changes how every later graph in
    // this window is added. For example, "surface" selects window type FXI with subtype 4, and
    // "fx2d" selects window type FX2D with subtype 4.
    if (gAttrGraphType != null) {
      // An unrecognized graphtype changes neither the window type nor the subtype. For example,
      // "fxim" selects window type FXI with subtype 1, which reaches setGraphType in the FXI
      // branch below.
      if (gAttrGraphType.compareTo("fx") == 0) {
        gwin.setType(GraphWindow.FX);
      }
      else if (gAttrGraphType.compareTo("fxi") == 0) {
        gwin.setType(GraphWindow.FXI);
        type = 2;
      }
      else if (gAttrGraphType.compareTo("fxim") == 0) {
        gwin.setType(GraphWindow.FXI);
        type = 1;
      }
      else if (gAttrGraphType.compareTo("contour") == 0) {
        // At graph level "contour" selects FXY with subtype 5, so the Contour candidate is the one
        // wrapped and added.
        gwin.setType(GraphWindow.FXY);
        type = 5;
      }
      else if (gAttrGraphType.compareTo("surface") == 0) {
        gwin.setType(GraphWindow.FXI);
        type = 4;
      }
      else if (gAttrGraphType.compareTo("fx2d") == 0) {
        gwin.setType(GraphWindow.FX2D);
        type = 4;
      }
      else if (gAttrGraphType.compareTo("table") == 0) {
        // "table" leaves the subtype at its default; the DATATABLE branch below does not use it.
        gwin.setType(GraphWindow.DATATABLE);
      }
    }

    // Height
    String gAttrHeight = graphel.attributeValue("height");
    if (gAttrHeight != null) {
      fxdummy.setPlotHeight(Float.valueOf(gAttrHeight));
      fxidummy.setPlotHeight(Float.valueOf(gAttrHeight));
      cdummy.setPlotHeight(Float.valueOf(gAttrHeight));
      dtdummy.setPlotHeight(Float.valueOf(gAttrHeight));
      fx2ddummy.setPlotHeight(Float.valueOf(gAttrHeight));
    }

    // Origin X
    String gAttrOriginX = graphel.attributeValue("originx");

    if (gAttrOriginX != null) {
      fxdummy.setPlotOriginX(Float.valueOf(gAttrOriginX));
      fxidummy.setPlotOriginX(Float.valueOf(gAttrOriginX));
      cdummy.setPlotOriginX(Float.valueOf(gAttrOriginX));
      dtdummy.setPlotOriginX(Float.valueOf(gAttrOriginX));
      fx2ddummy.setPlotOriginX(Float.valueOf(gAttrOriginX));
    }

    // Origin Y
    String gAttrOriginY = graphel.attributeValue("originy");    
    if (gAttrOriginY != null) {
      fxdummy.setPlotOriginY(Float.valueOf(gAttrOriginY));
      fxidummy.setPlotOriginY(Float.valueOf(gAttrOriginY));
      cdummy.setPlotOriginY(Float.valueOf(gAttrOriginY));
      dtdummy.setPlotOriginY(Float.valueOf(gAttrOriginY));
      fx2ddummy.setPlotOriginY(Float.valueOf(gAttrOriginY));
    }

    // Show-legend
    String gAttrShowLegend = graphel.attributeValue("showlegend");
    if (gAttrShowLegend != null) {

      // Only the exact strings "false" and "true" act; any other value, such as "False", leaves
      // every candidate's legend setting unchanged.
      if (gAttrShowLegend.compareTo("false") == 0) {
        fxdummy.showLegend(false);
        fxidummy.showLegend(false);
        cdummy.showLegend(false);
        dtdummy.showLegend(false);
        fx2ddummy.showLegend(false);
      }
      else if (gAttrShowLegend.compareTo("true") == 0) {
        fxdummy.showLegend(true);
        fxidummy.showLegend(true);
        cdummy.showLegend(true);
        dtdummy.showLegend(true);
        fx2ddummy.showLegend(true);
      }
    }

    // Gridlines
    String gAttrGridlines = graphel.attributeValue("showGridlines");
    // The attribute name here is camel-cased "showGridlines", unlike the lowercase "showlegend"
    // above.
    if (gAttrGridlines != null) {

      if (gAttrGridlines.compareTo("false") == 0) {
        fxdummy.showLines(false);
        fxidummy.showLines(false);
        cdummy.showLines(false);
        dtdummy.showLines(false);
        fx2ddummy.showLines(false);
      }
      else if (gAttrGridlines.compareTo("true") == 0) {
        fxdummy.showLines(true);
        fxidummy.showLines(true);
        cdummy.showLines(true);
        dtdummy.showLines(true);
        fx2ddummy.showLines(true);
      }
    }

    // Legend title
    String gAttrLegendTitle = graphel.attributeValue("legendTitle");
    // Titles are separated by ";;;". For example, "Pressure;;;Flow" adds the two titles "Pressure"
    // and "Flow" to each candidate's legend. String.split drops trailing empty parts, so "A;;;"
    // adds only "A".
    if (gAttrLegendTitle != null) {

      // Add legend titles
      for (String lgndTitleItem : gAttrLegendTitle.split(";;;")) {
        
        fxdummy.legend.addTitle(lgndTitleItem);
        fxidummy.legend.addTitle(lgndTitleItem);
        cdummy.legend.addTitle(lgndTitleItem);
        dtdummy.legend.addTitle(lgndTitleItem);
        fx2ddummy.legend.addTitle(lgndTitleItem);
      }
    }

    // Title
    String tempstrt = graphel.attributeValue("title");
    if (tempstrt != null) {
      // Each candidate gets its own GLabel, and setGraph links it back to that candidate, so no
      // title label is shared between candidates.
      fxdummy.titleLabel = new GLabel(tempstrt, 0.5f, 0.05f, "Serif",
              "Bold", 0.04f, Color.BLACK, 0f);
      fxdummy.titleLabel.setGraph(fxdummy);
      fxdummy.titleLabel.setType(GLabel.TITLE);
      fxidummy.titleLabel = new GLabel(tempstrt, 0.5f, 0.05f, "Serif",
              "Bold", 0.04f, Color.BLACK, 0f);
      fxidummy.titleLabel.setGraph(fxidummy);
      fxidummy.titleLabel.setType(GLabel.TITLE);
      cdummy.titleLabel = new GLabel(tempstrt, 0.5f, 0.05f, "Serif",
              "Bold", 0.04f, Color.BLACK, 0f);
      cdummy.titleLabel.setGraph(cdummy);
      cdummy.titleLabel.setType(GLabel.TITLE);
      dtdummy.titleLabel = new GLabel(tempstrt, 0.5f, 0.05f, "Serif",
              "Bold", 0.04f, Color.BLACK, 0f);
      dtdummy.titleLabel.setGraph(dtdummy);
      dtdummy.titleLabel.setType(GLabel.TITLE);
      fx2ddummy.titleLabel = new GLabel(tempstrt, 0.5f, 0.05f, "Serif",
              "Bold", 0.04f, Color.BLACK, 0f);
      fx2ddummy.titleLabel.setGraph(fx2ddummy);
      fx2ddummy.titleLabel.setType(GLabel.TITLE);
    }

    // Short title
    tempstrt = graphel.attributeValue("shortTitle");
    if (tempstrt != null) {
      // Unlike the title labels, these short-title labels get no setGraph or setType call.
      fxdummy.shortTitleLabel = new GLabel(tempstrt, 0.5f, 0.05f, "Serif",
              "Bold", 0.04f, Color.BLACK, 0f);
      fxidummy.shortTitleLabel = new GLabel(tempstrt, 0.5f, 0.05f, "Serif",
              "Bold", 0.04f, Color.BLACK, 0f);
      cdummy.shortTitleLabel = new GLabel(tempstrt, 0.5f, 0.05f, "Serif",
              "Bold", 0.04f, Color.BLACK, 0f);
      dtdummy.shortTitleLabel = new GLabel(tempstrt, 0.5f, 0.05f, "Serif",
              "Bold", 0.04f, Color.BLACK, 0f);
      fx2ddummy.shortTitleLabel = new GLabel(tempstrt, 0.5f, 0.05f, "Serif",
              "Bold", 0.04f, Color.BLACK, 0f);
    }

    String gAttText = graphel.attributeValue("indexText");
    if (gAttText != null) {
      // Only the Fxi and Fx2D candidates take the index label.
      fxidummy.setIndexLabel(gAttText);
      fx2ddummy.setIndexLabel(gAttText);
    }

    // SurfaceGraph TODO test for 3D
    if (graphel.attributeValue("surfacegraph") != null) {
    }

    // Row
    String gAttrRow = graphel.attributeValue("row");
    // Row is parsed after column, but both are stored before the candidate is added, so the order
    // between the two has no effect.
    if (gAttrRow != null) {
      row = Integer.valueOf(gAttrRow);
      fxdummy.setRow(row);
      fxidummy.setRow(row);
      cdummy.setRow(row);
      dtdummy.setRow(row);
      fx2ddummy.setRow(row);
    }

    // Width 
    String gAttrWidth = graphel.attributeValue("width");
    if (gAttrWidth != null) {
      fxdummy.setPlotWidth(Float.valueOf(gAttrWidth));
      fxidummy.setPlotWidth(Float.valueOf(gAttrWidth));
      cdummy.setPlotWidth(Float.valueOf(gAttrWidth));
      dtdummy.setPlotWidth(Float.valueOf(gAttrWidth));
      fx2ddummy.setPlotWidth(Float.valueOf(gAttrWidth));
    }

    // Labels
    for (Iterator k = graphel.elementIterator("label"); k.hasNext();) {
      Element lrel = (Element) k.next();      
      // Each label element is parsed once per candidate, so every candidate gets its own GLabel
      // objects. The overload is chosen by each candidate's declared type, so the Fxi candidate
      // goes through the Fxi overload, which accepts only lowercase style names.
      addLabel(lrel, fxdummy);
      addLabel(lrel, fxidummy);
      addLabel(lrel, cdummy);
      addLabel(lrel, dtdummy);
      addLabel(lrel, fx2ddummy);
    }

    // Axes
    for (Iterator k = graphel.elementIterator("axis"); k.hasNext();) {
      Element axisel = (Element) k.next();      
      // Each candidate receives its own copy of the axis settings. A candidate declared as Fxi
      // uses the overload that also handles direction "z" and clip bounds.
      addAxis(axisel, fxdummy);
      addAxis(axisel, fxidummy);
      addAxis(axisel, cdummy);
      addAxis(axisel, dtdummy);
      addAxis(axisel, fx2ddummy);
    }

    // TextField objects
    Element stubEl;

    // These starting values are overwritten on every pass; attributeValue returns null for an
    // absent attribute, and the font helpers below handle null.
    String sAttrText = ""; // text
    String sAttrColor = ""; // color
    String sAttrFontColor = ""; // fontColor
    String sAttrFontName = ""; // font
    String sAttrFontStyle = ""; // font-style
    String sAttrFontSize = ""; // font-size

    JTextField aTextField;

    // Top and bottom text fields go only to the DataTable candidate; the other candidates ignore
    // these elements.
    for (Iterator k = graphel.elementIterator("toptext"); k.hasNext();) {
      stubEl = (Element) k.next();      
      sAttrText = stubEl.attributeValue("text");
      aTextField = new JTextField(sAttrText);
      sAttrFontName = stubEl.attributeValue("font");
      sAttrFontStyle = stubEl.attributeValue("fontStyle");
      sAttrFontSize = stubEl.attributeValue("fontSize");

      // Only the font name needs a default here, because getFontStyle and getFontSize already map
      // null to PLAIN and 12.
      if (sAttrFontName == null) {
        sAttrFontName = "Lucida Grande";
      }
      aTextField.setFont(new Font(
              sAttrFontName, getFontStyle(sAttrFontStyle), getFontSize(sAttrFontSize)));
      aTextField.setBackground(
              this.getColorName(stubEl.attributeValue("color")));
      aTextField.setForeground(
              this.getColorName(stubEl.attributeValue("fontColor")));
      dtdummy.addTopText(aTextField);
    }

    for (Iterator k = graphel.elementIterator("bottomtext"); k.hasNext();) {
      stubEl = (Element) k.next();
      sAttrText = stubEl.attributeValue("text");
      aTextField = new JTextField(sAttrText);
      sAttrFontName = stubEl.attributeValue("font");
      sAttrFontStyle = stubEl.attributeValue("fontStyle");
      sAttrFontSize = stubEl.attributeValue("fontSize");

      if (sAttrFontName == null) {
        sAttrFontName = "Lucida Grande";
      }
      aTextField.setFont(new Font(
              sAttrFontName, getFontStyle(sAttrFontStyle),
              getFontSize(sAttrFontSize)));
      aTextField.setBackground(
              this.getColorName(stubEl.attributeValue("color")));
      aTextField.setForeground(
              this.getColorName(stubEl.attributeValue("fontColor")));
      dtdummy.addBottomText(aTextField);
    }

    // data
    for (Iterator k = graphel.elementIterator("data"); k.hasNext();) {
      Element dataEl = (Element) k.next();      
      // Cells in data elements carry explicit row and column attributes; see addTableData.
      addTableData(dataEl, dtdummy);
    }

    // column
    for (Iterator k = graphel.elementIterator("column"); k.hasNext();) {
      Element dataEl = (Element) k.next();      
      // column child elements, unlike the column attribute read above, fill a whole table column
      // with a header and cells; see addColumn.
      addColumn(dataEl, dtdummy);
    }

    // data1d
    for (Iterator k = graphel.elementIterator("data1d"); k.hasNext();) {
      Element dhel = (Element) k.next();      
      // Each data1d element becomes a separate dataset on each of the three plotting candidates;
      // the Contour and DataTable candidates receive none.
      addData1D(dhel, fxdummy);
      addData1D(dhel, fxidummy);
      addData1D(dhel, fx2ddummy);
    }

    //
    // Contour lists
    //

    // xlist
    Element xlstel = graphel.element("xlist");
    // element returns only the first child with that name, so only the first xlist, indexlist,
    // contourlist and postlist are used. All four go to the Contour candidate.
    if (xlstel != null) {
      addList(xlstel, cdummy);
    }

    // indexlist
    Element inlstel = graphel.element("indexlist");
    if (inlstel != null) {
      addList(inlstel, cdummy);
    }

    // contourlist
    Element clstel = graphel.element("contourlist");
    if (clstel != null) {
      addList(clstel, cdummy);
    }

    // postlist
    Element plstel = graphel.element("postlist");
    if (plstel != null) {
      addList(plstel, cdummy);
    }

    // whiteboard
    Element whel = graphel.element("whiteboard");
    if (whel != null) {
      // Only the first whiteboard child is read. The Fxi, Contour and Fx2D candidates are passed
      // where an Fx is expected, so they are accepted as Fx by the compiler.
      addWhiteboard(whel, fxdummy);
      addWhiteboard(whel, fxidummy);
      addWhiteboard(whel, cdummy);
      addWhiteboard(whel, fx2ddummy);
    }

    //
    // Add appropriate object to GraphWindow
    //
    if (gwin.getType() == GraphWindow.FX) {
      // The window type, after any change made by this graph's graphtype, selects the single
      // candidate that is added at row and column. A window type outside the branches below adds
      // nothing for this graph.
      gwin.addGraph(fxdummy, row, column);
    }
    else if (gwin.getType() == GraphWindow.FXI) {

      // The Fxi candidate is wrapped in an Fx2D, and the subtype picked from graphtype decides its
      // inner graph through setGraphType.
      Fx2D imod = new Fx2D(fxidummy);
      imod.setGraphType(type);

      if (imod.graph.getClass().getName().equals(
              "sv.graph.Surface")) {
        imod.graph = (Surface) imod.graph;
      }

      gwin.addGraph(imod, row, column);
    }
    else if (gwin.getType() == GraphWindow.FXY) {

      // Contour graphs are wrapped the same way, with the Contour candidate as the source.
      Fx2D imod = new Fx2D(cdummy);
      imod.setGraphType(type);
      gwin.addGraph(imod, row, column);
    }
    else if (gwin.getType() == GraphWindow.SURFACE
            || gwin.getType() == GraphWindow.FX2D) {

      // The SURFACE and FX2D window types also wrap the Fxi candidate, not fx2ddummy.
      Fx2D imod = new Fx2D(fxidummy);
      imod.setGraphType(type);
      // The class-name test is exact, so only sv.graph.Surface itself matches. Its inner fxi takes
      // the candidate's three axes before globalMinMax runs, so globalMinMax runs with those axes
      // in place.
      if (imod.graph.getClass().getName().equals(
              "sv.graph.Surface")) {
        Surface temp = (Surface) imod.graph;
        temp.fxi.xAxis = fxidummy.xAxis;
        temp.fxi.yAxis = fxidummy.yAxis;
        temp.fxi.zAxis = fxidummy.zAxis;
        temp.fxi.globalMinMax();
        imod.graph = temp;
      }

      gwin.addGraph(imod, row, column);

    }
    else if (gwin.getType() == GraphWindow.DATATABLE) {
      // headerize runs on the table before it is added to the window.
      dtdummy.headerize();  
      gwin.addGraph(dtdummy, row, column);
    }
  }

  /**
   * Each annotation element becomes a Data1D that shows a line and no markers unless its
   * attributes say otherwise. It is added to the given graph's whiteboard.
   */
  private void addWhiteboard(Element whel, Fx gobj) {
    
    String badj;
    Element stubElement;
    Data1D dadj;
    double[][] pntArr;
    int count;

    // Show
    String gAttrShow = whel.attributeValue("show");
    if (gAttrShow != null) {
      if (gAttrShow.equals("true")) {
        gobj.whiteboard.setShowing(true);
      }
      else if (gAttrShow.equals("false")) {
        gobj.whiteboard.setShowing(false);
      }
    }

    // annotation
    for (Iterator bl = whel.elementIterator("annotation");
          bl.hasNext();/**/) {
      stubElement = (Element) bl.next();
      dadj = new Data1D();
      dadj.showLine = true;
      dadj.showMarker = false;      

      badj = stubElement.attributeValue("name");
      if (badj != null) {
        dadj.setName(badj);
      }

      badj = stubElement.attributeValue("thickness");
      if (badj != null) {
        dadj.setThickness(Integer.valueOf(badj));
      }

      badj = stubElement.attributeValue("arrow");
      if (badj != null) {
        dadj.setArrow(Integer.valueOf(badj));
      }

      badj = stubElement.attributeValue("style");
      if (badj != null) {
        dadj.setStyle(Integer.valueOf(badj));
      }

      badj = stubElement.attributeValue("color");
      if (badj != null) {

        // Parse set color:  Order is red, green, blue.
        int a;
        int b;
        int c;
        // The color is three integers separated by single spaces in red, green, blue order; for
        // example, "255 128 0" gives orange. Fewer than three parts throw
        // ArrayIndexOutOfBoundsException, and java.awt.Color rejects values outside 0 to 255 with
        // IllegalArgumentException.
        String[] rgb = badj.split(" ");
        a = Integer.valueOf(rgb[0]);
        b = Integer.valueOf(rgb[1]);
        c = Integer.valueOf(rgb[2]);
        dadj.setColor(new Color(a, b, c));
      }

      badj = stubElement.attributeValue("highlightStart");
      if (badj != null) {
        dadj.highlightStart = Integer.valueOf(badj);
      }

      badj = stubElement.attributeValue("highlightEnd");
      if (badj != null) {
        dadj.highlightEnd = Integer.valueOf(badj);
      }

      badj = stubElement.attributeValue("showHighlight");
      if (badj != null) {
        if (badj.equals("true")) {
          dadj.setHighlighted(true);
        } else if (badj.equals("false")) {
          dadj.setHighlighted(false);
        }
      }
      
      // Add annotation points
      pntArr = new double[stubElement.nodeCount()][2];
      count = 0;
      String xStr;
      String yStr;
      for (Iterator p = stubElement.elementIterator("point");
              p.hasNext();/**/) {
        Element point = (Element) p.next();        
        xStr = point.attributeValue("x");
        yStr = point.attributeValue("y");
        // Both x and y are required here: Double.valueOf on a missing attribute throws. The data1d
        // parsers instead leave a missing coordinate at 0.0.
        pntArr[count][0] = Double.valueOf(xStr);
        pntArr[count][1] = Double.valueOf(yStr);
        count++;
      }
      dadj.addPoints(pntArr, count);
      gobj.whiteboard.addDataset(dadj);
      // The back-reference is set on each annotation pass, so a whiteboard without annotations
      // does not get it set here.
      gobj.whiteboard.graph = gobj;
    }
  }

  /**
   * The name goes into row 0 of column num, and each cell element fills rows 1, 2 and so on in
   * document order. For example, num="2" with three cells writes (0,2) as the header and then
   * (1,2), (2,2) and (3,2). A missing num throws NumberFormatException.
   */
  private void addColumn(Element dataEl, DataTable dtdummy) {

    String gAttText = dataEl.attributeValue("name");
    String sAttrNum = dataEl.attributeValue("num");
    dtdummy.setValue(0, Integer.valueOf(sAttrNum), gAttText);

    gAttText = dataEl.attributeValue("hasRowLabels");
    Color gAttColor = this.getColorName(
            dataEl.attributeValue("color"));
    Color gAttFontColor = this.getColorName(
            dataEl.attributeValue("fontColor"));
    String gAttrFontName = dataEl.attributeValue("fontName");
    if (gAttrFontName == null) {
      gAttrFontName = "Lucida Grande";
    }

    String sAttrFontStyle = dataEl.attributeValue("fontStyle");
    String sAttrFontSize = dataEl.attributeValue("fontSize");

    Font aFont = (new Font(
            gAttrFontName, this.getFontStyle(sAttrFontStyle),
            getFontSize(sAttrFontSize)));

    // A missing hasRowLabels counts as false. A value other than exactly "true" or "false" skips
    // setRowLabels entirely, so the colors and font are not applied.
    if (gAttText != null) {
      if (gAttText.equals(("true"))) {
        dtdummy.setRowLabels(
                Integer.valueOf(sAttrNum), true, gAttColor, gAttFontColor, aFont);
      }
      else if (gAttText.equals(("false"))) {
        dtdummy.setRowLabels(
                Integer.valueOf(sAttrNum), false, gAttColor, gAttFontColor, aFont);
      }
    }
    else {
      dtdummy.setRowLabels(
              Integer.valueOf(sAttrNum), false, gAttColor, gAttFontColor, aFont);
    }

    gAttText = "";

    int row = 1;
    for (Iterator k = dataEl.elementIterator("cell"); k.hasNext();) {
      Element datael = (Element) k.next();      
      gAttText = datael.attributeValue("value");
      dtdummy.setValue(row, Integer.valueOf(sAttrNum), gAttText);

      row++;
    }
  }

  /**
   * Matching ignores case. "bold italic", with a space, returns BOLD plus ITALIC, which is 3,
   * while the label parsers spell that style "bold_italic". Null or any other text gives PLAIN.
   */
  public int getFontStyle(String stylename) {

    if (stylename != null) {
      if (stylename.toLowerCase().equals("bold")) {
        return Font.BOLD;
      }
      else if (stylename.toLowerCase().equals("italic")) {
        return Font.ITALIC;
      }
      else if (stylename.toLowerCase().equals("bold italic")) {
        return (Font.ITALIC + Font.BOLD);
      }
      else {
        return Font.PLAIN;
      }
    }
    else {
      return Font.PLAIN;
    }
  }

  /**
   * An absent size gives 12, and sizes below 4 are raised to 4; for example, "2" gives 4. A
   * non-integer throws NumberFormatException.
   */
  public int getFontSize(String stylename) {

    int storepix = 12;
    if (stylename != null) {
      storepix = Integer.valueOf(stylename);
      if (storepix < 4) {
        storepix = 4;
      }
    }
    return storepix;
  }

  /**
   * Parses a color given as "rgb: r g b", "name: colorname" or "r g b";
   * returns null when the value cannot be parsed.
   */
  public Color getColorName(String colorname) {

    // Components are floats on the 0.0 to 1.0 scale; for example, "rgb: 1.0 0.5 0.0" becomes
    // Color(1.0f, 0.5f, 0.0f). Fewer than three parts or non-numbers return null. Values outside
    // 0.0 to 1.0 reach the Color constructor outside the try, so its IllegalArgumentException
    // escapes.
    if (colorname != null) {

      // colorname of type: "rgb: 1.0 0.1 0.0" or "name:"
      if (colorname.startsWith("rgb: ")) {

        // Separate rgb values
        colorname = colorname.substring(5);

        if (colorname.equals("null")) {
          return null;
        }
        else {

          float a;
          float b;
          float c;
          String[] rgb = colorname.split(" ");

          // get values
          try {
            a = Float.valueOf(rgb[0]);
            b = Float.valueOf(rgb[1]);
            c = Float.valueOf(rgb[2]);
          }
          catch (Exception cnf) {
            return null;
          }

          return new Color(a, b, c);
        }
      }
      else if (colorname.startsWith("name: ")) {
        // The whole string, prefix included, is passed on, and parseColor strips it.
        return parseColor(colorname);
      }
      else {
        if (colorname.equals("null")) {
          return null;
        }
        else {

          float a;
          float b;
          float c;
          String[] rgb = colorname.split(" ");

          // get values
          try {
            a = Float.valueOf(rgb[0]);
            b = Float.valueOf(rgb[1]);
            c = Float.valueOf(rgb[2]);
          }
          catch (Exception cnf) {
            return null;
          }

          return new Color(a, b, c);
        }
      }
    }
    else {
      return null;
    }
  }

  public Color parseColor(String colorName) {

    // substring(6) removes the "name: " prefix that getColorName has already checked. Lowercasing
    // makes "name: Dark Grey" match "dark grey". Names not listed below return null.
    colorName = colorName.substring(6).toLowerCase();

    if (colorName.equals("black")) {
      return Color.BLACK;
    }
    else if (colorName.equals("blue")) {
      return Color.BLUE;
    }
    else if (colorName.equals("cyan")) {
      return Color.CYAN;
    }
    else if (colorName.equals("dark gray")
            || colorName.equals("dark grey")) {
      return Color.DARK_GRAY;
    }
    else if (colorName.equals("gray") || colorName.equals("grey")) {
      return Color.GRAY;
    }
    else if (colorName.equals("green")) {
      return Color.GREEN;
    }
    else if (colorName.equals("light gray")
            || colorName.equals("light grey")) {
      return Color.LIGHT_GRAY;
    }
    else if (colorName.equals("magenta")) {
      return Color.MAGENTA;
    }
    else if (colorName.equals("orange")) {
      return Color.ORANGE;
    }
    else if (colorName.equals("pink")) {
      return Color.PINK;
    }
    else if (colorName.equals("red")) {
      return Color.RED;
    }
    else if (colorName.equals("white")) {
      return Color.WHITE;
    }
    else if (colorName.equals("yellow")) {
      return Color.YELLOW;
    }
    else {
      return null;
    }
  }

  // data
  private void addTableData(Element dhel, DataTable dtdummy) {

    int columns = 0;
    int rows = 0;
    String gAttText;
    for (Iterator k = dhel.elementIterator("cell"); k.hasNext();) {
      Element datael = (Element) k.next();      
      gAttText = datael.attributeValue("row");      
      rows = Integer.valueOf(gAttText);
      gAttText = datael.attributeValue("column");
      columns = Integer.valueOf(gAttText);
      gAttText = datael.attributeValue("value");
      dtdummy.setValue(rows, columns, gAttText);
    }
  }

  private void addLabel(Element lrel, Fx pdummy) {

    // The label is attached to the graph first and then filled in, so the settings below change
    // the attached object itself.
    GLabel adummy = new GLabel();
    pdummy.addLabel(adummy);

    // colorrgb
    Color dcolr = this.getColorName(lrel.attributeValue("colorrgb"));
    // A missing or unparseable colorrgb gives a black label.
    if (dcolr == null) {
      dcolr = Color.BLACK;
    }
    adummy.color = dcolr;

    // font
    String dstr = lrel.attributeValue("font");
    if (dstr != null) {
      adummy.fontName = (dstr);
    }

    // labeltype
    dstr = lrel.attributeValue("labeltype");
    if (dstr != null) {
    }

    // size
    dstr = lrel.attributeValue("size");
    if (dstr != null) {
      // height and original_height both take the size value.
      adummy.height = Float.valueOf(dstr);
      adummy.original_height = Float.valueOf(dstr);
    }

    // style; FX has four styles;  PLAIN, BOLD, ITALIC, BOLD_ITALIC
    String aSty = lrel.attributeValue("style");
    if (aSty != null) {
      // Only all-lowercase or capitalized spellings match. "BOLD", for example, matches nothing
      // and leaves the label's default style.
      if (aSty.compareTo("plain") == 0 || aSty.compareTo("Plain") == 0) {
        adummy.style = 0;
        adummy.setFontStyle("Plain");
      }
      else if (aSty.compareTo("bold") == 0 || aSty.compareTo("Bold") == 0) {
        adummy.style = 1;
        adummy.setFontStyle("Bold");
      }
      else if (aSty.compareTo("italic") == 0 || aSty.compareTo("Italic") == 0) {
        adummy.style = 2;
        adummy.setFontStyle("Italic");
      }
      else if (aSty.compareTo("bold_italic") == 0
              || aSty.compareTo("Bold_Italic") == 0) {
        adummy.style = 3;
        adummy.setFontStyle("Bold_Italic");
      }
    }

    // text
    dstr = lrel.attributeValue("text");
    if (dstr != null) {
      adummy.text = (dstr);
    }

    // x
    dstr = lrel.attributeValue("x");
    if (dstr != null) {
      adummy.originX = Float.valueOf(dstr);
    }

    // y
    dstr = lrel.attributeValue("y");
    if (dstr != null) {
      adummy.originY = Float.valueOf(dstr);
    }
  }

  // x & y axis
  private void addAxis(Element axisel, Fx pdummy) {

    // The new axis is attached to nothing. If direction is missing or is neither "x" nor "y",
    // every setting below lands on this detached axis and has no effect on the graph.
    GAxis ax = new GAxis();
    String tempstr = "";

    // direction; "x" or "y"
    tempstr = axisel.attributeValue("direction");
    if (tempstr != null) {
      if (tempstr.compareTo("x") == 0) {
        ax = pdummy.xAxis;
      }
      else if (tempstr.compareTo("y") == 0) {
        ax = pdummy.yAxis;
      }
    }

    // numberstyle; scale style "4" or "3"
    tempstr = axisel.attributeValue("numberstyle");
    // In this overload, numberstyle picks the scale (4 is LOG, 3 is LINEAR) and type picks
    // algebraic or scientific numbers. The Fxi overload uses type for the scale.
    if (tempstr != null) {
      if (tempstr.compareTo("4") == 0) {
        ax.setScaleStyle(Fx.LOG);
      }
      else if (tempstr.compareTo("3") == 0) {
        ax.setScaleStyle(Fx.LINEAR);
      }
    }

    // rotation; degrees
    tempstr = axisel.attributeValue("rotation");
    if (tempstr != null) {
      ax.label.rotation = Float.valueOf(tempstr);
    }

    // originX
    tempstr = axisel.attributeValue("originX");
    if (tempstr != null) {
      ax.label.originX = Float.valueOf(tempstr);
    }

    // originY
    tempstr = axisel.attributeValue("originY");
    if (tempstr != null) {
      ax.label.originY = Float.valueOf(tempstr);
    }

    // showGridlines
    tempstr = axisel.attributeValue("showGridlines");
    if (tempstr != null) {

      if (tempstr.compareTo("false") == 0) {
        ax.showGrid(false);
      }
      else if (tempstr.compareTo("true") == 0) {
        ax.showGrid(true);
      }
    }

    // min
    tempstr = axisel.attributeValue("min");
    if (tempstr != null) {
      ax.setDmin(Double.valueOf(tempstr));
    }

    // max
    tempstr = axisel.attributeValue("max");
    if (tempstr != null) {
      ax.setDmax(Double.valueOf(tempstr));

      // The range is set from both bounds, so it is set only when min is present as well.
      if (axisel.attributeValue("min") != null) {
      // The range bounds are parsed as float here, while setDmin and setDmax above receive
      // doubles. The range is set only when ax is the graph's own x or y axis.
      float lftAxis = Float.valueOf(
              axisel.attributeValue("min"));
      float rghAxis = Float.valueOf(
              axisel.attributeValue("max"));

      if (ax == pdummy.xAxis) {
        pdummy.setXRange(lftAxis, rghAxis);
      }
      else if (ax == pdummy.yAxis) {
        pdummy.setYRange(lftAxis, rghAxis);
      }
      }
    }

    // type
    // algebraic or scientific
    tempstr = axisel.attributeValue("type");
    if (tempstr != null) {
      if (tempstr.compareTo("algebraic") == 0) {
        ax.setNumberStyle(1);
      }
      else if (tempstr.compareTo("scientific") == 0) {
        ax.setNumberStyle(2);
      }
    }

    // text
    tempstr = axisel.attributeValue("text");
    if (tempstr != null) {
      ax.label.text = (tempstr);
    }
  }

  /**
   * Add Data1D 
   */
  private void addData1D(Element dhel, Fx graph) {

    // Points lacking an x or y attribute keep 0.0 for that coordinate; for example, a point with
    // only x="3" is stored as (3, 0).
    Data1D dadom = new Data1D();
    String datastr;

    // name
    datastr = dhel.attributeValue("name");
    if (datastr != null) {
      dadom.setName(datastr);
    }

    // showline; true or false
    datastr = dhel.attributeValue("showline");
    if (datastr != null) {

      if (datastr.compareTo("true") == 0) {
        dadom.showLine = true;
      }
      else if (datastr.compareTo("false") == 0) {
        dadom.showLine = false;
      }

    }

    // showmarker; true or false
    datastr = dhel.attributeValue("showmarker");
    if (datastr != null) {

      if (datastr.compareTo("true") == 0) {
        dadom.showMarker = true;
      }
      else if (datastr.compareTo("false") == 0) {
        dadom.showMarker = false;
      }
    }
    
    // markerSkipCount
    datastr = dhel.attributeValue("markerSkipCount");
    if (datastr != null) {
      dadom.markerSkipCount = Integer.valueOf(datastr);
      // A skip count also switches on ind and skipMarker.
      dadom.ind = true;
      dadom.skipMarker = true;
    }

    // point
    // Read all the points into 2d double array as their number is unknown
    double[][] point_points =
            new double[dhel.nodeCount()][2];
    int point_count = 0;
    for (Iterator k = dhel.elementIterator("point");
            k.hasNext();/**/) {
      Element pt = (Element) k.next();      
      double x = 0.0;
      double y = 0.0;

      datastr = pt.attributeValue("x");
      if (datastr != null) {
        x = Double.valueOf(datastr);
        point_points[point_count][0] = x;
      }

      datastr = pt.attributeValue("y");
      if (datastr != null) {
        y = Double.valueOf(datastr);
        point_points[point_count][1] = y;
      }

      point_count++;
    }

    ////////////////////
    // ADD POINTS
    ////////////////////
    dadom.addPoints(point_points, point_count);

    datastr = dhel.attributeValue("index");
    if (datastr != null) {

      // The index is passed both parsed and raw; for example, "2.50" gives 2.5f together with the
      // text "2.50".
      float temp = Float.valueOf(datastr);
      Data1DIndex di =
              new Data1DIndex(dadom, temp, datastr);

      graph.addDataset(di);
      
    }
    else {

      graph.addDataset(dadom);
    }
  }

  // labels
  private void addLabel(Element lrel, Fxi pdummy) {

    // colorrgb
    Color dcolr = this.getColorName(lrel.attributeValue("colorrgb"));

    // Attached before the fields are set, as in the Fx overload. Unlike that overload, only
    // lowercase styles are recognized.
    GLabel adummy = new GLabel();
    pdummy.addLabel(adummy);
    if (dcolr == null) {
      adummy.color = Color.BLACK;
    }
    else {
      adummy.color = dcolr;
    }

    // font
    String dstr = lrel.attributeValue("font");
    if (dstr != null) {
      adummy.fontName = (dstr);
    }

    // labeltype
    dstr = lrel.attributeValue("labeltype");
    if (dstr != null) {
    }

    // size
    dstr = lrel.attributeValue("size");
    if (dstr != null) {
      // One parsed value is assigned to both height and original_height.
      adummy.original_height = adummy.height = Float.valueOf(dstr).floatValue();
    }

    // style; "plain" = 0, "bold" = 1, "italic" = 2
    dstr = lrel.attributeValue("style");
    if (dstr != null) {
      if (dstr.compareTo("plain") == 0) {
        adummy.style = 0;
      }
      else if (dstr.compareTo("bold") == 0) {
        adummy.style = 1;
      }
      else if (dstr.compareTo("italic") == 0) {
        adummy.style = 2;
      }
    }

    // text
    dstr = lrel.attributeValue("text");
    if (dstr != null) {
      adummy.text = (dstr);
    }

    // x
    dstr = lrel.attributeValue("x");
    if (dstr != null) {
      adummy.originX = Float.valueOf(dstr);
    }

    // y
    dstr = lrel.attributeValue("y");
    if (dstr != null) {
      adummy.originY = Float.valueOf(dstr);
    }
  }

  // x & y y-value-axis
  // z z-value-axis
  private void addAxis(Element axisel, Fxi pdummy) {

    // As in the Fx overload, a direction other than x, y or z leaves the settings on a detached
    // axis.
    GAxis ax = new GAxis();

    // direction; "x", "y" or "z"
    String dirStr = axisel.attributeValue("direction");
    if (dirStr != null) {

      if (dirStr.compareTo("x") == 0) {
        ax = pdummy.xAxis;
      }
      else if (dirStr.compareTo("y") == 0) {
        ax = pdummy.yAxis;
      }
      else if (dirStr.compareTo("z") == 0) {
        ax = pdummy.zAxis;
      }
    }

    // type; "log" (4), "linear" (3)
    String tempstr = axisel.attributeValue("type");
    if (tempstr != null) {
      if (tempstr.compareTo("log") == 0) {
        ax.setScaleStyle(Fx.LOG);
      }
      else if (tempstr.compareTo("linear") == 0) {
        ax.setScaleStyle(Fx.LINEAR);
      }
    }

    // min
    String minStr = axisel.attributeValue("min");
    if (minStr != null) {
      ax.setDmin(Double.valueOf(minStr));
    }

    // max
    String maxStr = axisel.attributeValue("max");
    if (maxStr != null) {
      ax.setDmax(Double.valueOf(maxStr));
    }

    // Each bound also sets the matching clip on the graph, and each bound is applied on its own.
    // For example, direction="z" with only min="0" sets the z axis minimum and calls
    // setZMinClip(0) without touching the maximum.
    if (dirStr != null) {
      if (dirStr.compareTo("x") == 0) {
        if (minStr != null) pdummy.setXMinClip(Double.valueOf(minStr));
        if (maxStr != null) pdummy.setXMaxClip(Double.valueOf(maxStr));
      }
      else if (dirStr.compareTo("y") == 0) {
        if (minStr != null) pdummy.setYMinClip(Double.valueOf(minStr));
        if (maxStr != null) pdummy.setYMaxClip(Double.valueOf(maxStr));
      }
      else if (dirStr.compareTo("z") == 0) {
        if (minStr != null) pdummy.setZMinClip(Double.valueOf(minStr));
        if (maxStr != null) pdummy.setZMaxClip(Double.valueOf(maxStr));
      }
    }

    // numberstyle; algebraic or scientific, or scale style "3" or "4"
    tempstr = axisel.attributeValue("numberstyle");
    // This overload accepts both the number-style words and the scale codes "3" (LINEAR) and "4"
    // (LOG) under numberstyle.
    if (tempstr != null) {
      if (tempstr.compareTo("algebraic") == 0) {
        ax.setNumberStyle(1);
      }
      else if (tempstr.compareTo("scientific") == 0) {
        ax.setNumberStyle(2);
      }
      else if (tempstr.equals("3")) {
        ax.setScaleStyle(Fx.LINEAR);
      }
      else if (tempstr.equals("4")) {
        ax.setScaleStyle(Fx.LOG);
      }
    }

    // text
    tempstr = axisel.attributeValue("text");
    if (tempstr != null) {
      ax.label.text = (tempstr);
    }

  }

  // data1d
  private void addData1D(Element dhel, Fxi fxidummy) {

    // Reads the same attributes and points as the Fx overload, and missing coordinates stay 0.0
    // here too.
    Data1D dadom = new Data1D();
    String datastr;

    // name
    datastr = dhel.attributeValue("name");

    if (datastr != null) {
      dadom.setName(datastr);
    }

    // showline; true or false
    datastr = dhel.attributeValue("showline");

    if (datastr != null) {

      if (datastr.compareTo("true") == 0) {
        dadom.showLine = true;
      }
      else if (datastr.compareTo("false") == 0) {
        dadom.showLine = false;
      }
    }

    // markerSkipCount

    datastr = dhel.attributeValue("markerSkipCount");

    if (datastr != null) {
      dadom.markerSkipCount = Integer.valueOf(datastr);
      dadom.ind = true;
      dadom.skipMarker = true;
    }

    // showmarker; true or false
    datastr = dhel.attributeValue("showmarker");

    if (datastr != null) {

      if (datastr.compareTo("true") == 0) {
        dadom.showMarker = true;
      }
      else if (datastr.compareTo("false") == 0) {
        dadom.showMarker = false;
      }
    }

    // point
    // Read all the points into 2d double array as their number is unknown
    double[][] Fxi_points = new double[dhel.nodeCount()][2];
    int point_count = 0;
    for (Iterator k = dhel.elementIterator("point"); k.hasNext();/**/) {
      Element pt = (Element) k.next();      
      double x = 0.0;
      double y = 0.0;

      datastr = pt.attributeValue("x");

      if (datastr != null) {
        x = Double.valueOf(datastr);
        Fxi_points[point_count][0] = x;
      }

      datastr = pt.attributeValue("y");

      if (datastr != null) {
        y = Double.valueOf(datastr);
        Fxi_points[point_count][1] = y;
      }

      point_count++;
    }

    ////////////////////
    // ADD POINTS
    ////////////////////
    dadom.addPoints(Fxi_points, point_count);

    datastr = dhel.attributeValue("index");

    if (datastr != null) {
      float temp = Float.valueOf(datastr);
      Data1DIndex di = new Data1DIndex(dadom, temp, datastr);
      // The display flags read above are copied onto the index wrapper, because the wrapper is the
      // object added to the graph when index is present.
      di.showMarker = dadom.showMarker;

      di.showCrosshair = dadom.showCrosshair;
      di.setHighlighted(dadom.isHighlighted());

      di.showLine = dadom.showLine;
      di.ind = dadom.ind;
      di.skipMarker = dadom.skipMarker;
      di.markerSkipCount = dadom.markerSkipCount;

      fxidummy.addDataset(di);
    }
    else {
      fxidummy.addDataset(dadom);
    }
  }

  private void addList(Element alst, Contour cont) {

    // nodeCount gives an upper bound for the number of value children. Values without a p
    // attribute are skipped, and copyOf trims the array to the ones read; for example, three
    // values with one missing p give an array of length 2.
    double[] values = new double[alst.nodeCount()];

    String str = null;
    int count = 0;
    System.out.println(">>>addList = " + alst.getName());
    for (Iterator k = alst.elementIterator("value"); k.hasNext();/**/) {

      Element value = (Element) k.next();      
      str = value.attributeValue("p");

      if (str != null) {
        values[count] = Double.valueOf(str).doubleValue();
        count++;
      }
    }
    double[] temp = Arrays.copyOf(values, count);

    // The element's own name selects the Contour setter. A name other than these four is parsed
    // but not stored.
    if (alst.getName().equals("xlist")) {
      cont.setXPoints(temp);
    }
    else if (alst.getName().equals("indexlist")) {
      cont.setIndexPoints(temp);
    }
    else if (alst.getName().equals("postlist")) {
      cont.setPostPoints(temp);
    }
    else if (alst.getName().equals("contourlist")) {
      cont.setContourValues(temp);
    }
  }

  public boolean isElVis() {
    return elvis;
  }

  public Vector<GraphWindow> getGraphWindowVector() {
    // Returns the field itself, not a copy, so changes made by the caller change this object's
    // list.
    return graphWindows;
  }
}
