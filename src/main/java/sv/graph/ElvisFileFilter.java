/*
 * Swing file-chooser filter that accepts directories and files whose extension is in a fixed list;
 * it also provides a set of shared, ready-made filters. In chained mode the extension runs from
 * the first dot and any dot-separated part may match, so multi-suffix names pass. Otherwise only
 * the text after the last dot counts.
 */
package sv.graph;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.filechooser.FileFilter;

public class ElvisFileFilter extends FileFilter {

	//Accepted file extensions
	private List<String> extensions = new ArrayList<String>();
	private String description = "";
	
	//True if chained file extensions are allowed
	private boolean permitChainedExtensions = false;
	
	/**
	* Public Constructor
	*/
	public ElvisFileFilter(String[] accepts, String description){
		
		//Add accepted extensions to extensions lists.
		this.extensions.addAll( Arrays.asList(accepts) );
		this.description = description;
	}
	
	/**
	* Permits file extensions to be chained.
	*/
	public ElvisFileFilter(String[] accepts, String description, boolean chained){
		this(accepts, description);
		this.permitChainedExtensions = chained;
	}
	
	/**
	* Accepts all directories and all files with one of the accepted extensions.
	*/
	public boolean accept(File f){
		
		// Directories always pass so the chooser can still navigate into them.
		if(f.isDirectory())
			return true;
		
		String extension = ElvisFileFilter.getExtension( f, permitChainedExtensions );
		if( extension == null )
			return false;
		
		// Example: for run.cdf.gz with the chained NC filter, the extension cdf.gz splits into cdf
		// and gz, and cdf matches.
		if(permitChainedExtensions){
			for(String s : extension.split("\\.") ){
				if( extensions.contains(s) )
					return true;
				
			}
			return false;
		}
				
		return extensions.contains(extension); 
	}
	
	// The description of this filter
	public String getDescription(){
		return this.description;
	}
	
	/*
	* Get the extension of a file.
	*/
	public static String getExtension(File f, boolean chained) {
		
		String ext = null;
		String s = f.getName();
		int i = -1;
		
		if(chained){
			// Chained mode takes everything after the first dot, otherwise everything after the
			// last dot: run.cdf.gz gives cdf.gz or gz.
			i = s.indexOf('.');
		}else{
			i = s.lastIndexOf('.');
		}

		// i > 0 rejects names that start with a dot, and the upper bound rejects a trailing dot;
		// both cases return null, as does a name with no dot. Because of the lowercasing, listed
		// extensions must be lowercase to ever match.
		if (i > 0 &&  i < s.length() - 1) {
			ext = s.substring(i+1).toLowerCase();
		}
		
		return ext;
	}
	
	/**
	 * Predefined file filters.
	 */
	public static final ElvisFileFilter CDL = 
		new ElvisFileFilter(new String[] {"cdl", "ncdl"}, ".cdl, .ncdl files", true);
	
	/**
	 * Of these filters, only CDL, EML and NC allow chained extensions; the rest match on the last
	 * suffix alone.
	 */
	public static final ElvisFileFilter EML = 
		new ElvisFileFilter(new String[] {"eml", "xml"}, "ElVis Markup Language File", true);
	
	public static final ElvisFileFilter G = 
		new ElvisFileFilter(new String[] {"gw"}, ".gw files");
	
	public static final ElvisFileFilter GLST = 
		new ElvisFileFilter(new String[] {"glst"}, ".glst files");
	
	public static final ElvisFileFilter GNU = 
		new ElvisFileFilter(new String[] {"gnuplot"}, "gnuplot files");

	public static final ElvisFileFilter JPG = 
		new ElvisFileFilter(new String[] {"jpg", "jpeg"}, ".jpg, .jpeg file sequence");

	public static final ElvisFileFilter LST = 
		new ElvisFileFilter(new String[] {"lst"}, ".lst, a list of URLs to jpeg images");

	public static final ElvisFileFilter NC = 
		new ElvisFileFilter(new String[] {"cdf", "nc"}, ".cdf, .nc files", true);
	
	public static final ElvisFileFilter P = 
		new ElvisFileFilter(new String[] {"ps", "pdf"}, ".ps, .pdf files");
	
	public static final ElvisFileFilter PTABLE = 
		new ElvisFileFilter(new String[] {"ps", "pdf", "html"}, ".ps, .pdf, .html files");
	
	public static final ElvisFileFilter SCOPE = 
		new ElvisFileFilter(new String[] {"scope"}, ".scope files");
	
	public static final ElvisFileFilter XY = 
		new ElvisFileFilter(new String[] {"dat", "xy"}, ".dat, .xy file sequence");
	
}
