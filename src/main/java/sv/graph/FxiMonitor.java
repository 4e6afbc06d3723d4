package sv.graph;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * an Fxi for plots whose data is read from successive cdf files
 *
 * @see GraphEditor
 */

public class FxiMonitor extends Fxi implements Runnable {

	private static final long serialVersionUID = -1343808927703277909L;
	boolean monitoring = false;
	private String startName;	  /* as passed to the constructor */
	private String pathS;
	private String fnameS;	   // for example Bot1D29.v97.cdf or 99061709400000.dmsp1yd         
	private String prefixS;	   // file name up to the first digit
	private String numberS;       // all digits after prefix
	private String suffixS;	   // suffix after the numbers

	private int prefixLength;
	private int fileNumber;

	/**
	 * Create an Fxi which monitors the plot file. The monitor will pick up new files
	 * as successive files are generated. All files must have the 
	 * same prefix, with a series of digits serving as file numbers which increment 
	 * monotonically.  The file can be  a cdf file or a summary plot file.
	 *
	 * @param s the path to an acceptable first cdf files
	 */
	public FxiMonitor(String s){
		super(s);
		System.out.println("FxiMonitor::  " + s);
		showLegendB = false;
		setPlotSize(.85f, .78f);
		startName = s;		      
		// The directory part keeps its trailing slash, so pathS joins directly with a file name;
		// with no slash, pathS is empty and the whole string is the file name.
		pathS = startName.substring(0, startName.lastIndexOf("/")+1);
		fnameS = startName.substring(startName.lastIndexOf("/")+1);
		// Must run before getFiles, which needs prefixS, numberS, suffixS and fileNumber set by
		// parseName.
		fileNumber = parseName(fnameS);

		getFiles();
		// The polling thread starts at once but does nothing until startMonitor sets monitoring.
		new Thread(this).start();
	}

	/**
	 * Start the files polling thread for this Fxi
	 */
	public void startMonitor() {
		monitoring = true;
	}

	/**
	 * Stop the files polling thread for this Fxi
	 */
	public void stopMonitor() {
		monitoring = false;
	}

	/**
	 * run method started by Thread for the Fxi
	 */
	public void run(){
		while (true){
			// Each pass sleeps 4000 ms, plus another 4000 ms while monitoring, so new files are
			// checked for about every 8 seconds.
			if(monitoring) {
				getFiles();
				try { 
					SleepThread.sleep(4000);
				} catch (Exception e) { 
					System.err.println("Can't sleep:" + e); 
				}
			}
			try { 
				SleepThread.sleep(4000);
			} catch (Exception e) { 
				System.err.println("Can't sleep:" + e); 
			}
		}
	}

	/** 
	 * Read files a data file; if it is found, create a dataset and add it to the graph.
	 */
	private void getFiles() {
		boolean newFiles = false;

		// Reads consecutive numbered files until one is missing; that missing name stays in fnameS
		// and is retried on the next poll.
		while (true) {
			PlotFile pf = new PlotFile(pathS, fnameS);
			if (!pf.found) {
				break;
			}

			addDataset(pf.toDataset(prefixS, fileNumber));
			newFiles = true;
			fileNumber++;
			fnameS = makeName(fileNumber);
		}
		if (newFiles) {
			globalMinMax();
			endIndex();
			if (getGraphPanel() != null) {
				getGraphPanel().repaint();
				// Moves the slider to its end so the newest data is shown.
				getGraphPanel().scopePanel.graphFrame.vcrPanel.slider.setValue(100);
			}
			newFiles=false;
		}         
	}

	/**
	 * Construct the file name of the next file.
	 *
	 * @param number the number for the file to be fetched, e.g. 73 or 1093
	 * 
	 * @return the name (fnameS, not path)
	 */
	private String makeName(int number) {
		String numS = String.valueOf(number);
		StringBuffer nameSB = new StringBuffer(prefixS+numberS+suffixS);
		// Writes the new digits right-aligned over the original digit field: with numberS "0073"
		// and 74, the result is "0074"; with 1093, the leading zeros are overwritten. A number
		// longer than the field gives a negative index.
		int index = numberS.length() - numS.length();
		nameSB.replace(prefixLength +index, prefixLength +index+numS.length(), numS);
		return nameSB.toString();
	}

	/**
	 * Parse the parts of the name file of the first cdf file.
	 *
	 * @param pname the starting name, e.g. Bot1.v97.0073.cdf
	 * 
	 * @return the number found in the filename
	 */
	private int parseName(String pname) {
		// The suffix starts at the first dot, so digits after it (as in v97) are not read as the
		// file number; a name with no dot throws here.
		String fileS = pname.substring(0, pname.indexOf("."));
		suffixS = pname.substring(pname.indexOf("."));
		Pattern pattern = Pattern.compile("\\d");
		Matcher matcher = pattern.matcher(fileS);
		// The first digit before the first dot starts the number; everything from there to the dot
		// must be digits, or the Integer parse fails.
		matcher.find();
		numberS = fileS.substring(matcher.start());
		int i = new Integer(fileS.substring(matcher.start()));
		prefixS = fileS.substring(0, matcher.start());
		prefixLength = prefixS.length(); 
		return i;
	}

}
