/*
 * Reads a Gnuplot command file line by line into one Fx graph, then places that graph in a new
 * GraphWindow. Lines are split on whitespace, a token starting with # ends the line, and a
 * trailing backslash joins the line with the next one. A "plot" line names quoted data files in
 * the command file's directory, each loaded through PlotFile into a Data1D by readDataset. "set
 * xlabel" and "set ylabel" set axis labels. A line with any other first word makes the whole file
 * be read as xy data and ends parsing. readDataset reads whatever plotFile and pointsFile hold
 * when it is called.
 */
package sv.graph;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.StringTokenizer;
import java.util.Vector;

public class GNUPlot
{
   GraphWindow gw;
   /**
    * Counted by readDataset; only a count of exactly 1 changes the layout.
    */
   int nDatasets = 0;
   /**
    * readDataset reads from whatever file this holds when it is called.
    */
   PlotFile plotFile = new PlotFile();
   /**
    * The unquoted name of the last data file, also used as the dataset name.
    */
   String pointsFile = new String();
   

/**
 * All parsing happens here; an error stops reading, but the graph built so far is still added to
 * the window.
 */
public GNUPlot(String filename)
{
    /*************************************
    Gnuplot has two simple types of plots that may be created:
    Plot  and  splot .  The former prepares xy data to be plotted as
    y value versus x while the later prepares indexed triplets for
    parametric graphs  f(u,v).  More complex 3-D demands may require
    more elaborate procedures such as file preparation with specially
    designed software or perhaps a database.

    Here we'll just facilate reading in 2D Gnuplot files.  Using
    the Java StringTokenizer, we're not too worried if there are extra
    delims in the file.
    **************************************/

    // first get basename

    String fs = System.getProperty("file.separator");
    // lastIndexOf gives -1 when there is no separator, so the base becomes empty and data files
    // are looked up in the current directory; "/d/run.gp" gives "/d/".
    int nameEnd = filename.lastIndexOf(fs);
    String basefilename = filename.substring(0, nameEnd+1);

    gw = new GraphWindow(filename);
    Fx fx = new Fx(filename);
    String line = new String();
    int i=0, lineNum = 0;
    boolean multiLineInput = false;
    // Kept across physical lines while multiLineInput is true, so continued lines add to one token
    // list.
    Vector lineTokens = new Vector();
    try {
      BufferedReader d = new BufferedReader(new FileReader(filename));

      while ((line = d.readLine()) != null) {
            lineNum++;

            // build up a Vector of tokens for the line
            StringTokenizer st = new StringTokenizer(line);
            if (!multiLineInput)
                lineTokens = new Vector();

            while (st.hasMoreTokens()) {
                String word = st.nextToken();
                // Only a token that starts with # begins a comment; a # later inside a token stays
                // in the text.
                if (word.startsWith("#"))
                    break;
                else
                    lineTokens.add(word);
            }
            // Blank and comment-only lines are skipped.
            if (lineTokens.size()==0)
                continue;

            // read commands, title, etc.
            if (line.endsWith("\\")) {
                // continued line: drop the trailing \ token and join with the next line
                multiLineInput = true;
                // Removes the last token, which is expected to be the lone backslash.
                lineTokens.removeElementAt(lineTokens.size()-1);
                continue;
            }

            i=0;
            String word = (String)lineTokens.firstElement();
            // Handles one comma-separated item per pass: data file, an optional "using",
            // readDataset, then either a title or a skip to the next item.
            if (word.equals("plot")) {
                i++;
                while (i<lineTokens.size()) {
                    pointsFile = (String)lineTokens.get(i);    i++;
                    // Only names in double quotes are accepted; the quotes are stripped and the
                    // name is joined to the base directory.
                    if (pointsFile.startsWith("\"") && pointsFile.endsWith("\"")) {
                        pointsFile = pointsFile.substring(1, pointsFile.length()-1);
                        plotFile = new PlotFile(basefilename, pointsFile);
                    }
                    else {
                        System.out.println("Invalid line "+lineNum+":  "+line);
                    }

                    if (i+1<lineTokens.size()) {
                        word = (String)lineTokens.get(i);
                        // Only the word "using" is consumed; its column spec stays at i, so the
                        // title check below sees the spec and the scan skips to the next comma.
                        // readDataset reads columns 1 and 2 in either case.
                        if (word.equals("using")) {
                            i++;
                        }
                    }
                        readDataset(fx);

                    if ((i+1)<lineTokens.size() && ((String)lineTokens.get(i)).equals("title")) {
                            i++;
                            word = (String)lineTokens.get(i);   i++;
                            String title = word;
                            // Joins tokens until the closing quote: "Run and A", become "Run A". A
                            // title with no closing quote runs past the list, and the exception
                            // ends parsing.
                            while (!title.endsWith("\"") && !title.endsWith("\",")) {
                                word = (String)lineTokens.get(i);   i++;
                                title=title.concat(" ").concat(word);
                            }
                            if (title.endsWith(","))
                                title = title.substring(0, title.length()-1);
                            // Each titled item overwrites the graph title, so the last titled item
                            // wins.
                            fx.setTitleLabel(title.substring(1,title.length()-1));
                    }
                    else {
                            // Advances to just past the next token ending in a comma, which starts
                            // the next item.
                            while (i<lineTokens.size()) {
                                word = (String)lineTokens.get(i);   i++;
                                if (word.endsWith(","))
                                        break;
                            }
                    }
                }
            }
            else if (word.equals("set")) {
                i++;
                String cmd = (String)lineTokens.get(i);   i++;
                // A "set" line needs a quoted argument and is otherwise ignored; a bare "set" has
                // no second token and throws, ending parsing.
                if (i>=lineTokens.size() || !((String)lineTokens.get(i)).startsWith("\"")) {
                    multiLineInput = false;
                    continue;
                }
                word = (String)lineTokens.get(i);   i++;
                String cmd_arg = word;
                while (!cmd_arg.endsWith("\"")) {
                    word = (String)lineTokens.get(i);   i++;
                    cmd_arg=cmd_arg.concat(" ").concat(word);
                }
                // Commands other than xlabel and ylabel are parsed but have no effect.
                String arg = cmd_arg.substring(1,cmd_arg.length()-1);
                if (cmd.equals("xlabel")) {
                    fx.setXLabel(arg);
                }
                else if (cmd.equals("ylabel")) {
                    fx.setYLabel(arg);
                }
            }
            else {
                System.out.println("try it as an xy file");

                // The empty base plus the command file's own name reads the command file itself as
                // data.
                plotFile = new PlotFile("", filename);
                readDataset(fx);
                break;
            }
            // Reset only after a complete logical line has been handled.
            multiLineInput = false;
        }
   }  // end try
       catch ( Exception e ) {
           System.err.println ("reading gnuplot file, line "+lineNum+" "+e);
       }
 
    // With one dataset, the legend is hidden and the plot size is set to 0.84 by 0.78.
    if (nDatasets==1) {
        fx.showLegend(false);
        fx.setPlotSize(0.84f, 0.78f);
    }
    gw.addGraph(fx, 0, 0);
}

/**
 * Maps column "1" to x and "2" to y through name and column pairs, then copies the Float values
 * into arrays. An empty file adds nothing and leaves nDatasets unchanged; a value that fails to
 * cast leaves 0 at that index.
 */
private void readDataset(Fx fx) {
    Data1D d1D;
    String XVarName = "x", YVarName = "y";
    String[] varNames = {"1", "2"};

    Vector varNameV = new Vector();
    varNameV.add(XVarName);  varNameV.add(varNames[0]);
    varNameV.add(YVarName);  varNameV.add(varNames[1]);
    plotFile.setVariableNames(varNameV);
    Vector xVec = plotFile.getVector(XVarName),
           yVec = plotFile.getVector(YVarName);
    // The point count comes from the x vector, so the y vector must hold at least as many values.
    int nPoints = xVec.size();
    if (nPoints>0) {
        float[] xValues = new float[nPoints];
        float[] yValues = new float[nPoints];
        for (int i=0; i<xVec.size(); i++) {
          try {
              xValues[i] = ((Float)xVec.get(i)).floatValue();
              yValues[i] = ((Float)yVec.get(i)).floatValue();
          }
          catch(Exception e) { System.err.println("exception "+e); }
        }
        d1D = new Data1D(pointsFile, xVec.size(), xValues, yValues);

        nDatasets++;
        fx.addDataset(d1D);
    }
}

   public GraphWindow getGraphWindow()
   {
       return gw;
   }

}
