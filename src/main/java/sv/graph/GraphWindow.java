/*
 * Holds a grid of graphs (graphV plus a row and column count) and moves it between processes and
 * files in several forms. One form is Java serialization, sent length-prefixed by write and
 * display and read back by readSerial. Another is a field-by-field stream written by
 * writeSequential and parsed by read(DataInputStream). The NetCDF file and CDL text forms take two
 * passes: a header pass that defines each graph's variables, then a data pass at running offsets.
 * Incoming windows are merged by addFxt, fxtAddPoints and addPoints, which match graphs by name or
 * index and then recompute global min/max.
 */
package sv.graph;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.Socket;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Vector;

import sv.whiteboard.WhiteBoard;

import ucar.ma2.ArrayInt;
import ucar.ma2.Index;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriteable;

/**
 * A window of graphs laid out in rows and columns.
 */

public class GraphWindow implements Serializable
{
	/**
	 * Fixed so that bytes produced by write still deserialize in readSerial as long as the
	 * serialized field layout agrees.
	 */
	static private final long serialVersionUID = 2886910361716191316L;
	public String				name;
	public String				originalClient;
	public int					shot;
	/**
	 * Set to true only by the two-argument constructor, which also passes its type to interaction.
	 */
	public boolean	isInteraction = false;
	public Interaction	interaction = new Interaction();
	
	public WhiteBoard			whiteboard;
	
	public int currentFrame;
	
	/**
	 * Every graph of the window, in the order used as the graph number by the NetCDF and CDL
	 * writers and as the write order in writeSequential.
	 */
	public Vector<Fx>	graphV = new Vector<Fx>();
		
	/**
	 * Set from text by setUpdate; only the exact string "true" makes it true.
	 */
	public boolean	update = false;
	public String host;
	public String application;
	public String user;
	public String id;

	/**
	 * Set from text by setCollector with the same exact "true" rule as update.
	 */
	public boolean	collector = false;
	
	// private
	private int					graphType;
	/**
	 * Layout of the grid; setLayout, setRows and setColumns overwrite it, and appendGraph adds one
	 * column per call.
	 */
	private int					nRows;
	private int					nColumns;
	private boolean				isShowing = false;
	
	/**
	 * Static, so one value is shared by every window; the two-argument constructor refreshes it
	 * from ElVis.lastSave.
	 */
	public static String		lastSave = null;	// remember last save by save
	
	// write types
	public static final int		FX						= 1;
	/**
	 * Graph type codes that read(DataInputStream) dispatches on before each graph; FXT and FXM are
	 * both read as an Fxt.
	 */
	public static final int		FXI						= 2;
	public static final int		FXT						= 3;
	public static final int		FXM						= 8;
	
	/**
	 * SURFACE, FXY (read as a Contour), DATATABLE and FX2D are handled by read; MIXED, COLORMAP,
	 * TRIMESH and GTCGRID are reported there as unrecognized.
	 */
	public static final int		MIXED					= 0;
	public static final int		SURFACE					= 4;
	public static final int		FXY						= 5;
	public static final int		COLORMAP				= 12;
	public static final int		TRIMESH					= 10;
	public static final int		GTCGRID					= 11;
	public static final int		FX2D					= 6;
	public static final int		DATATABLE				= 7;
	
	/**
	 * Has the same value 8 as FXM.
	 */
	public static final int		FXT_ADD_POINTS			= 8;
	public static final int		NETCDF_PANEL			= 9;
	
	// identifier
	static int NEXT_ID = 0;
	/**
	 * Taken from the static counter at construction, so the first window gets 0 and the next 1;
	 * writeSequential prints it.
	 */
	int ids;
	
	/**
	 * A new window is of type FX with a 1 by 1 layout and no graphs.
	 */
	public GraphWindow(String name)
	{
		setName(name);
		setType(FX);
		setLayout(1, 1);
		
		ids = NEXT_ID++;
	}
	
	/**
	 * Builds an interaction window: the given type goes to interaction, while the window type
	 * stays FX. lastSave is copied only when running as an application with preferences loaded.
	 */
	GraphWindow(String name, int type)
	{
		if (ElVis.application)
		{
			if (ElVis.preferencesLoaded)
			{
				lastSave = ElVis.lastSave;
			}
		}
		setName(name);
		setType(FX);
		setLayout(1, 1);
		isInteraction = true;
		interaction.setType(type);
		
		ids = NEXT_ID++;
	}
	
	/**
	 * Prints name, layout and each graph's class; only Fxt graphs also print their datasets, each
	 * cast to Data1DIndex.
	 */
	protected void dump()
	{
		System.out.println("GW::dump - " + this.name);
		System.out.println("  nRows " + nRows + " " + nColumns);
		for (int ii = 0; ii < graphV.size(); ii++)
		{
			String name = graphV.elementAt(ii).getClass().getName();
			System.out.println("class name = " + name);
			if (name.equals("sv.graph.Fx"))
			{
			} else if (name.equals("sv.graph.Fxt"))
			{
				Fxt fxt = (Fxt) graphV.elementAt(ii);
				for (int jj = 0; jj < fxt.dataset.size(); jj++)
				{
					Data1DIndex d = (Data1DIndex) fxt.dataset.elementAt(jj);
					d.print();
				}
			} else if (name.equals("sv.graph.Surface"))
			{
			}
		}
	}
	
	/**
	 * Sends client code 56 and the user id, flushed, then the length-prefixed serialized window
	 * from write. Returns write's status: 1 on success, 0 on failure. The caller's stream is left
	 * open.
	 */
	public int display(DataOutputStream dos, int user)
	{
		int			client = 56;
		int			ret;
		
		try
		{
			dos.writeInt(client);
			dos.writeInt(user);
			dos.flush();
			ret = write(dos);
		} catch (Exception e)
		{
			System.out.println("Could not serialize to socket; " + e);
			ret = 0;
		}
		return (ret);
	}
	
	/**
	 * Implement method for calling the display on a remote system.
	 * host = host name of system to recieve data
	 * port = port to communicate on host system
	 * user = user id, used to uniquely identify destination modules on the display.
	 */
	protected synchronized int display(String host, int port, int user)
	{
		// Same header and payload as display(DataOutputStream, int), but over a socket opened for
		// this call. The finally block closes the socket on success and on failure and ignores
		// errors from close.
		int			client = 56;
		int			ret;
		Socket		s = null;
		
		try
		{
			s = new Socket(host, port);
			DataOutputStream dos = new DataOutputStream(s.getOutputStream());
			
			dos.writeInt(client);
			dos.writeInt(user);
			dos.flush();
			ret = write(dos);
		} catch (Exception e)
		{
			System.out.println("Could not serialize to socket" + e);
			ret = 0;
		} finally
		{
			if (s != null)
			{
				try
				{
					s.close();
				} catch (Exception e)
				{
				}
			}
		}
		return (ret);
	}
	
	/**
	 * Each DataTable, matched by exact class name so subclasses are not included, is headerized
	 * before the whole window is serialized.
	 */
	public synchronized int write(DataOutputStream dos)
	{
		int			status;
		// data tables set their headers before being serialized
		for (int ii = 0; ii < graphV.size(); ii++)
		{
			if (graphV.elementAt(ii).getClass().getName().equals(
			"sv.graph.DataTable"))
			{
				DataTable dt = (DataTable) graphV.elementAt(ii);
				dt.headerize();
			}
		}
		try
		{
			
			// Serializing into memory first makes the byte count known before anything reaches the
			// stream: a 1500-byte result is sent as the int 1500 followed by those 1500 bytes, the
			// layout readSerial expects.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			ObjectOutputStream out = new ObjectOutputStream(baos);
			out.writeObject(this);
			
			// size of the serialized window, then its bytes
			dos.writeInt(baos.size());
			dos.flush();
			byte serial[] = new byte[baos.size()];
			dos.write(baos.toByteArray(), 0, baos.size());
			
			dos.flush();
			status = 1;
		} catch (Exception e)
		{
			System.out.println("Could not serialize to socket:  " + e);
			status = 0;
		}
		return (status);
	}
	
	/**
	 * Implement method for bundling up and sending the contents of the serialized graph window.
	 * Comunication is performed over a streaming data output interface using a sequential establishment of the graph
	 * type and component member data.
	 */
	public synchronized int writeSequential(DataOutputStream dos)
	{
		// Header layout, which read(DataInputStream) parses back: name length, name bytes, window
		// type, rows, columns, graph count, then each graph's own sequential data.
		System.out.println("ID " + ids);
		
		int status = 0;
		// graph window header information
		try
		{
			// writeBytes emits one byte per char, its low eight bits, so name.length() equals the
			// number of name bytes that read() consumes.
			dos.writeInt(name.length());
			dos.writeBytes(name);
			
			dos.writeInt(graphType);
			dos.writeInt(nRows);
			dos.writeInt(nColumns);
			dos.writeInt(graphV.size());
			
			for (int ii = 0; ii < graphV.size(); ii++)
			{
				
				// Dispatch is by exact class name; Fxi, FxiMonitor and ColorMap all go through
				// Fxi's writer.
				String name = graphV.elementAt(ii).getClass().getName();
				
				if (name.equals("sv.graph.Fx"))
				{
					graphV.elementAt(ii).writeSequential(dos);
				} else if (name.equals("sv.graph.Fxi") || name.equals("sv.graph.FxiMonitor") || name.equals("sv.graph.ColorMap"))
				{
					((Fxi) graphV.elementAt(ii)).writeSequential(dos);
				} else if (name.equals("sv.graph.Fx2D"))
				{
					((Fx2D) graphV.elementAt(ii)).writeSequential(dos);
				} else if (name.equals("sv.graph.Fxt"))
				{
					((Fxt) graphV.elementAt(ii)).writeSequential(dos);
				} else if (name.equals("sv.graph.Surface"))
				{
					((Surface) graphV.elementAt(ii)).writeSequential(dos);
				} else if (name.equals("sv.graph.DataTable"))
				{
					((DataTable) graphV.elementAt(ii)).writeSequential(dos);
				} else if (name.equals("sv.graph.Contour"))
				{
					((Contour) graphV.elementAt(ii)).writeSequential(dos);
				}
			}
			dos.flush();
			// Status becomes 1 only when every write and the flush succeed; any exception leaves
			// it 0.
			status = 1;
		} catch (Exception e)
		{
			System.out.println("Could not write GraphWindow to stream.  " + e);
		}
		return (status);
	}
	
	/**
	 * Passes this window with client code 56 to DataSource.writeEML and returns its result.
	 */
	public boolean writeEML(String eml, GraphFrame gf)
	{
		DataSource dataSource = new DataSource();
		return dataSource.writeEML(this, 56, eml, true, gf, new boolean[]{true, true} );
	}
	
	/**
	 * Make the CDL for this GraphWindow.
	 * @return string representation of the CDL document
	 */
	public synchronized String toCDL()
	{
		// The header pass builds the same global attributes, graphWindow0 variable and dim2
		// dimension as writeNetCDF, but into an in-memory ElVisNetCDFFile.
		ElVisNetCDFFile cdl = new ElVisNetCDFFile();
		
		// global attributes
		cdl.addGlobalAttribute("conventions", "w3.viz-lab.example/elvis/format");
		cdl.addGlobalAttribute("version", "1.0");
		// One entry per graph, so graphWindow0 is an integer variable indexed by graph number.
		Dimension gwD = cdl.addDimension("graphWindow0D", graphV.size());
		Dimension dims[] = new Dimension[1];
		dims[0] = gwD;
		cdl.addVariable("graphWindow0", Integer.TYPE, dims);
		System.out.println("added variable graphWindow0");
		
		cdl.addVariableAttribute("graphWindow0", "category", "graphWindow");
		cdl.addVariableAttribute("graphWindow0", "rows", new Integer(nRows));
		cdl.addVariableAttribute("graphWindow0", "columns", new Integer(nColumns));
		cdl.addVariableAttribute("graphWindow0", "name", name);
		cdl.addVariableAttribute("graphWindow0", "graphType", getTypeString());
		
		// graph numbers the graphs and off accumulates the size each returns: sizes 3 and 5 give
		// offsets 0 and then 3, with off reaching 8.
		int dataSize = 0, graph = 0, off = 0;
		
		// A dimension of length 2 shared by all graphs.
		Dimension twoD = cdl.addDimension("dim2", 2);
		dims[0] = twoD;
		for (int ii = 0; ii < graphV.size(); ii++)
		{
			Fx gr = graphV.elementAt(ii);
			String name = gr.getClass().getName();
			System.out.println("writing graph = " + name + " @ " + gr.row + ", " + gr.column);
			if (name.equals("sv.graph.Fx")
					|| name.equals("sv.graph.Fx2D")
					|| name.equals("sv.graph.ColorMap")
					|| name.equals("sv.graph.Fxi")
					|| name.equals("sv.graph.FxiMonitor")
					|| name.equals("sv.graph.Fxt")
					|| name.equals("sv.graph.Surface")
					|| name.equals("sv.graph.Contour"))
			{
				// false selects the header-only pass of the graph's NetCDF writer.
				dataSize = gr.writeNetCDF(cdl, graph, off, false, twoD);
			}
			
			if (name.equals("sv.graph.Fx") || name.equals("sv.graph.ColorMap"))
			{
				gr = graphV.elementAt(ii);
			} else if (name.equals("sv.graph.Fxi") || name.equals("sv.graph.FxiMonitor"))
			{
				System.out.println("   write Fxi");
			} else if (name.equals("sv.graph.Fxt"))
			{
			} else if (name.equals("sv.graph.Surface"))
			{
				gr = graphV.elementAt(ii);
			} else if (name.equals("sv.graph.DataTable"))
			{
			}
			graph++;
			off += dataSize;
		}
		
		System.out.println(cdl.getClass());
		ByteArrayOutputStream baos = new ByteArrayOutputStream(40000);
		PrintStream out = new PrintStream(baos);
		cdl.writeCDL(out, false);
		out.flush();
		String output = baos.toString();
		
		// Prefix attribute lines with their variable names and drop duplicate lines
		String[] split = output.split("\n");
		// Keeps lines in first-seen order and drops a line already present.
		LinkedHashSet<String> cdlLines = new LinkedHashSet<String>(); 

		for( int ii=0; ii<split.length; ii++ )
		{
			addString(split[ii], cdlLines);
		}
				
		ByteArrayOutputStream baos1 = new ByteArrayOutputStream(40000);
		PrintStream out2 = new PrintStream(baos1);
		
		for( String line : cdlLines )
		{
			out2.println(line);
		}
		out2.flush();
		
		// Removes every closing brace at a line end, so the data section can be appended before a
		// new closing brace is written below.
		String fixedOutput = baos1.toString().replace("}\n","");
		
		// Append the data section
		output = fixedOutput + "\ndata:\n";
		
		ByteArrayOutputStream baos2 = new ByteArrayOutputStream(40000);
		PrintStream out3 = new PrintStream(baos2);
		out3.print(output);
		
		// Numbering and offset restart at zero for the data pass, which calls every graph, with
		// the data flag true, to print its values into out3.
		int graphWindow = 0;
		int offset =0;
		
		// Prints the graph numbers 0 to n-1; three graphs give graphWindow0=0,1,2; and no graphs
		// still print graphWindow0=0;.
		out3.print("graphWindow0="+graphWindow);
		for( int ii=1; ii<graphV.size(); ii++ )
		{
			out3.print(","+ii);
		}
		out3.println(";");
		
		for( int ii=0; ii<graphV.size(); ii++ )
		{
			Fx gr = graphV.elementAt(ii);
			dataSize = gr.writeNetCDF( cdl, graphWindow, offset, true, twoD, true, out3 );
			graphWindow++;
			offset += dataSize;
		}
		
		// Closing brace for the document whose trailing braces were stripped above.
		out3.println("\n}");
		out3.flush();
		
		return ( baos2.toString() );
	}
	
	/**
	 * Last variable name seen by addString; it carries over between calls, so lines must be added
	 * in document order.
	 */
	String tmp = "";
	/**
	 * Adds a trimmed CDL line to the set; attribute lines other than the global
	 * conventions and version get the name of the last declared variable as prefix.
	 */
	public void addString(String split, LinkedHashSet<String> cdlLines)
	{
		// Declaration lines have a space and do not start with a colon. Their second token up to
		// "(" becomes the current variable name, so "int graphWindow0(graphWindow0D) ;" sets tmp
		// to "graphWindow0".
		String t = split.trim();
		try
		{
			if( t.contains(" ") && t.charAt(0) != ':' )
			{
				String[] qs = ( t+"" ).split(" ");
				String rp = qs[1];
				
				int i = rp.indexOf('(');
				if( i > 0 )
				{
					tmp = rp.substring(0,i);
				}
			}
			else if( t!=null && !t.equals("") && t.charAt(0) == ':' )
			{
				// An attribute line such as ":rows = 1 ;" becomes "graphWindow0:rows = 1 ;"; lines
				// mentioning conventions or version stay unprefixed.
				if( t.contains("conventions") || t.contains("version") )
				{	// global attributes are kept as they are
				}
				else
				{
					String line = tmp.trim()+t;
					// Reassigning the parameter makes the prefixed form the one stored below.
					split = line;
				}
			}
		}
		catch( Exception e )
		{
			// Any exception prints the line and terminates the whole JVM with status 1.
			System.out.println( t + " is the offending t!" );
			e.printStackTrace();
			System.exit(1);
		}
		// If an identical line is already in the set, it is not added again and the first
		// occurrence keeps its place.
		cdlLines.add( split.trim() );
	}
	
	/**
	 * Write this window and its graphs to a NetCDF file with the given name.
	 * The header is defined first, then the data of each graph is written.
	 */
	public synchronized int writeNetCDF(String filename)
	{
		// Returns 1 only when define, create, every data write, flush and close succeed; an early
		// failure returns 0.
		int status = 0;
		
		NetcdfFileWriteable ncfile = new NetcdfFileWriteable();
		ncfile.setName(filename);
		
		// global attributes
		ncfile.addGlobalAttribute("conventions", "w3.viz-lab.example/elvis/format");
		ncfile.addGlobalAttribute("version", "1.0");
		Dimension gwD = ncfile.addDimension("graphWindow0D", graphV.size());
		Dimension dims[] = new Dimension[1];
		dims[0] = gwD;
		ncfile.addVariable("graphWindow0", Integer.TYPE, dims);
		System.out.println("added variable graphWindow0");
		
		ncfile.addVariableAttribute("graphWindow0", "category", "graphWindow");
		ncfile.addVariableAttribute("graphWindow0", "rows", new Integer(nRows));
		ncfile.addVariableAttribute("graphWindow0", "columns", new Integer(nColumns));
		ncfile.addVariableAttribute("graphWindow0", "name", name);
		ncfile.addVariableAttribute("graphWindow0", "graphType", getTypeString());
		// Same numbering and offset accumulation as in toCDL; the values passed here must match
		// those used in the data pass below.
		int dataSize = 0, graph = 0, off = 0;
		
		Dimension twoD = ncfile.addDimension("dim2", 2);
		dims[0] = twoD;
		for (int ii = 0; ii < graphV.size(); ii++)
		{
			Fx gr = graphV.elementAt(ii);
			String name = gr.getClass().getName();
			System.out.println("writing graph = " + name + " @ " + gr.row + ", " + gr.column);
			if (name.equals("sv.graph.Fx")
					|| name.equals("sv.graph.Fx2D")
					|| name.equals("sv.graph.ColorMap")
					|| name.equals("sv.graph.Fxi")
					|| name.equals("sv.graph.FxiMonitor")
					|| name.equals("sv.graph.Fxt")
					|| name.equals("sv.graph.Surface")
					|| name.equals("sv.graph.Contour"))
			{
				// Header pass: defines this graph's variables while the file is still in define
				// mode.
				dataSize = gr.writeNetCDF(ncfile, graph, off, false, twoD);
			}
			// remember the directory of the file being written
			String workingFilePath = ncfile.toString();
			// Takes the text of ncfile.toString() from index 7 up to just before the character
			// preceding "{". The part before its last path separator becomes ElVis.lastSave. This
			// runs once per graph, so with no graphs lastSave is left unchanged.
			int curlyBrace = workingFilePath.indexOf("{")-1;
			String workingFile = ncfile.toString().substring(7, curlyBrace);
			int lastFullSlash = workingFile.lastIndexOf(File.separatorChar);
			ElVis.lastSave = workingFile.substring(0, lastFullSlash);
			if(ElVis.application)
			{
				ElVis.preferences.setProperty( "last_save", ElVis.lastSave );
			}
			System.out.println(ElVis.lastSave);
			
			if (name.equals("sv.graph.Fx") || name.equals("sv.graph.ColorMap"))
			{
				gr = graphV.elementAt(ii);
			} else if (name.equals("sv.graph.Fxi") || name.equals("sv.graph.FxiMonitor"))
			{	// write Fxi
				System.out.println("   write Fxi");
			} else if (name.equals("sv.graph.Fxt"))
			{
			} else if (name.equals("sv.graph.Surface"))
			{
				gr = graphV.elementAt(ii);
			} else if (name.equals("sv.graph.DataTable"))
			{
			}
			graph++;
			off += dataSize;
		}
		
		try
		{
			// After create, the header is fixed, which is why every graph's variables were defined
			// in the loop above.
			ncfile.create();
		} catch (Exception e)
		{
			System.out.println("Could not create NetCDFFile.  " + e);
			return (status);
		}
		int gno = 0;
		off = 0;
		// Fills graphWindow0 with 0 to n-1, so three graphs store [0, 1, 2], matching the CDL data
		// line.
		int dims2[] = new int[1];
		dims2[0] = graphV.size();
		ArrayInt pos = new ArrayInt(dims2);
		Index posIndex = pos.getIndex();
		for (int ii = 0; ii < graphV.size(); ii++)
		{
			pos.setInt(posIndex.set(ii), ii);
		}
		try
		{
			// On failure, the file is closed and 0 is returned.
			ncfile.write("graphWindow0", pos);
		} catch (Exception e)
		{
			System.out.println("Could not write to NetCDFFile.  " + e);
			try
			{
				ncfile.close();
			} catch (Exception ce)
			{
			}
			return (status);
		}
		for (int ii = 0; ii < graphV.size(); ii++)
		{
			
			// gno and off advance exactly as graph and off did in the define pass, so each graph
			// receives the same number and offset for its data as for its header, provided its
			// writer returns the same size both times.
			String name = graphV.elementAt(ii).getClass().getName();
			Fx gr = graphV.elementAt(ii);
			if (name.equals("sv.graph.Fx")
					|| name.equals("sv.graph.Fx2D")
					|| name.equals("sv.graph.ColorMap")
					|| name.equals("sv.graph.Fxi")
					|| name.equals("sv.graph.FxiMonitor")
					|| name.equals("sv.graph.Fxt")
					|| name.equals("sv.graph.Surface")
					|| name.equals("sv.graph.Contour")	)
			{
				try
				{
					// Only IllegalStateException is caught here, closing the file and returning 0;
					// other runtime exceptions leave the method.
					dataSize = gr.writeNetCDF(ncfile, gno, off, true, twoD);
				} catch (IllegalStateException e)
				{
					System.out.println(e.getMessage() + "  " + e.getCause());
					try
					{
						ncfile.close();
					} catch (Exception ce)
					{
					}
					return (status);
				}
			}
			gno++;
			off += dataSize;
		}
		
		// Set before flush and close, and reset to 0 if either fails.
		status = 1;
		
		try
		{
			ncfile.flush();
			ncfile.close();
		} catch (Exception e)
		{
			System.out.println("Could not flush/close NetCDFFile.  " + e);
			status = 0;
		}
		return (status);
	}
	
	/**
	 * Sends client code 57, then the window name as length and bytes, then window, x and the
	 * device name. Closing dos ends the output, and no reply is read. Returns 1 once everything
	 * has been written.
	 */
	public int printGraph(String host, int port, int window, int x, String device)
	{
		int			client = 57;
		int			ret;
		
		try
		{
			Socket s = new Socket(host, port);
			DataOutputStream dos = new DataOutputStream(s.getOutputStream());
			dos.writeInt(client);	// req
			dos.writeInt(name.length());
			dos.writeBytes(name);
			dos.flush();			// comm
			dos.writeInt(window);
			dos.writeInt(x);
			dos.writeInt(device.length());
			dos.writeBytes(device);
			dos.flush();
			dos.close();
			
			ret = 1;
		} catch (Exception e)
		{
			System.out.println("Could not serialize to socket" + e);
			ret = 0;
		}
		return (ret);
	}
	public void setType(int type)
	{
		graphType = type;
	}
	
	public int getType()
	{
		return 	graphType;
	}
	
	/**
	 * Only FX, FXI and FXM have names; every other type gives the empty string.
	 */
	private String getTypeString()
	{
		if( graphType == FX ) return "fx";
		if( graphType == FXI ) return "fxi";
		if( graphType == FXM ) return "fxm";
		return "";
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getName()
	{
		return this.name;
	}
	
	public void setLayout(int rows, int columns)
	{
		nRows = rows;
		nColumns = columns;
	}
	
	public void setRows(int rows)
	{
		nRows = rows;
	}
	
	public void setColumns(int columns)
	{
		nColumns = columns;
	}
	
	public void setHost(String h)
	{
		host = h;
	}
	
	public void setAppname(String s)
	{
		application = s;
	}
	
	public void setUser(String s)
	{
		user = s;
	}
	
	public void setID(String s)
	{
		id = s;
	}
	
	/**
	 * Only the exact string "true" sets update; "TRUE" clears it, and a null argument throws
	 * NullPointerException.
	 */
	public void setUpdate(String s)
	{
		if( s.equals("true" ) )
		{
			update = true;
		}
		else
		{
			update = false;
		}
	}
	
	public void setCollector(String c)
	{
		if( c.equals("true" ) )
		{
			collector = true;
		}
		else
		{
			collector = false;
		}
	}
	
	public int getRows()
	{
		return nRows;
	}
	
	public int getColumns()
	{
		return nColumns;
	}
	
	/**
	 * Appends a graph to the window and adds a column for it.
	 **/
	public int appendGraph(Fx graph, boolean refresh)
	{
		// Location is not set here. A 1 by 1 window reports 1 by 3 after two appends. Always
		// returns 1.
		graphV.addElement(graph);
		nColumns++;
		if (isShowing)
		{
		}
		return (1);
	}
	
	/**
	 * Adds a graph at the given row and column, replacing a graph already at that location.
	 */
	public int addGraph(Fx graph, int row, int column)
	{
		// remove the graph currently at this location
		for( int ii=0; ii< graphV.size(); ii++ )
		{
			// A graph at the same row and column is removed before the new one is appended at the
			// end of graphV, so the new graph moves to last place in write order. Always returns
			// 1.
			if(graphV.get(ii).getRow() == row && graphV.get(ii).getColumn() == column )
			{
				graphV.remove(ii);
			}
		}
		
		graphV.addElement(graph);
		graph.setLocation(row, column);
		// Recomputes the ranges of the graph now in the window.
		graph.globalMinMax();
		if (graph instanceof Fx2D && isShowing)
		{
		}
		return (1);
	}
	
	/**
	 * Override for use when located row and column of graph within graph window is unknown.
	 *
	 * @par graph Given Fx graph base class to add instances to.
	 */
	public int addGraph(Fx graph)
	{
		// The graph keeps whatever location it already has, and nothing at that location is
		// replaced.
		graphV.addElement(graph);
		graph.globalMinMax();
		if (isShowing)
		{
		}
		return (1);
	}
	
	/**
	 * Returns the first graph in graphV order at that location, or null if none is there.
	 */
	public Fx getGraph(int row, int column)
	{
		for (int ii = 0; ii < graphV.size(); ii++)
		{
			Fx graph = graphV.elementAt(ii);
			if (graph.row == row && graph.column == column)
			{
				return (graph);
			}
		}
		return	(null);
	}
	
	// add a data table at the given location
	public int addGraph(DataTable dataTable, int row, int column)
	{
		// Chosen when the argument's static type is DataTable. Unlike the Fx overload, it replaces
		// nothing and does not call globalMinMax.
		graphV.addElement(dataTable );
		dataTable.setLocation(row, column);
		return	(1);
	}
	
	/**
	 * The incoming window's first graph must be an Fxt; the first dataset of its first step goes
	 * to the first Fxt here with the same name. That Fxt is then rescaled and every Surface tied
	 * to that name is extended. With no match, nothing changes.
	 */
	public void addFxt(GraphWindow incomingWindow)
	{
		Fxt incomingFxt = (Fxt) incomingWindow.graphV.firstElement();
		Data1DIndex incomingDataset = incomingFxt.stepV.firstElement().firstElement();
		
		// update the set member
		for (int	ii = 0; ii	< graphV.size();	ii++)
		{
			String match = this.graphV.elementAt(ii).getClass().getName();
			if (match.equals("sv.graph.Fx"))
			{
			} else if (match.equals("sv.graph.Fxt"))
			{
				Fxt matchFxt = (Fxt) graphV.elementAt(ii);
				if (matchFxt.name.equals(incomingFxt.name))
				{
					matchFxt.addDataset(incomingDataset);
					matchFxt.globalMinMax();
					extendSurface(matchFxt.name, matchFxt);
					return;
				}
			}
		}
	}
	
	/**
	 * Adds the points of the incoming Fxt to the datasets with the same index in this window's first Fxt.
	 */
	public void fxtAddPoints(GraphWindow incomingWindow)
	{	// we are adding points to the graph in this window based upon the index in the incoming window
		// The first graph in both windows must be an Fxt. For each incoming step, the first
		// dataset's index selects the matching data here; an index with no match is skipped with a
		// message. Ranges are recomputed once at the end.
		Fxt incomingFxt = (Fxt) incomingWindow.graphV.firstElement();
		Fxt gfx = (Fxt) graphV.firstElement();
		
		for (int	ii = 0; ii < incomingFxt.stepV.size(); ii++)
		{
			Data1DIndex incomingX1Vector = incomingFxt.stepV.elementAt(ii).firstElement();
			Data1DIndex matchX1Vector = gfx.getData(incomingX1Vector.index);
			if (matchX1Vector == null)
			{
				System.out.println("fxtAddPoints - no index match");
				continue;
			}
			matchX1Vector.addPoints(incomingX1Vector);
		}
		gfx.globalMinMax();
	}
	
	/**
	 * Refreshes window data.  Adds incoming points to existing collecting structure.
	 */
	public void addPoints(GraphWindow incomingWindow)
	{
		// Only the first dataset of the incoming first graph is used. The first Fx, Fxi,
		// FxiMonitor or Fxt graph holding a dataset of the same name takes the points, and the
		// method returns, so at most one graph is updated.
		Fx incomingFx = incomingWindow.graphV.firstElement();
		Data1D incomingDataset = incomingFx.dataset.firstElement();
		for (int kk = 0; kk < graphV.size(); kk++)
		{
			String name = graphV.elementAt(kk).getClass().getName();
			if (name.equals("sv.graph.Fx") || name.equals("sv.graph.Fxi") || name.equals("sv.graph.FxiMonitor") || name.equals("sv.graph.Fxt"))
			{
				Fx gfx = graphV.elementAt(kk);
				
				for (Enumeration e = gfx.dataset.elements(); e.hasMoreElements();)
				{
					Data1D graphDataset = (Data1D) e.nextElement();
					if (graphDataset.name.equals(incomingDataset.name))
					{
						graphDataset.addPoints(incomingDataset);
						gfx.globalMinMax();
						return;
					}
				}
			}
		}
		System.out.println("GraphWindow::addPoints() - dataset not found: " +incomingDataset.name);
	}
	
	public void setShowing(boolean state)
	{
		isShowing = state;
	}
	
	/**
	 * Always returns 1.
	 */
	protected int show()
	{
		return (1);
	}
	
	/**
	 *   Read a graph window from the filepath with name graphFilePath.  Process the reading
	 * of the class by first reading the source information.
	 */
	public int read(String graphFilePath)
	{
		// Two leading ints are read and discarded, then the source information, then the window
		// itself. The returned count covers only what read(DataInputStream) consumed.
		int			bytes = 0;
		
		try
		{
			FileInputStream fis = new FileInputStream(graphFilePath);
			DataInputStream dis = new DataInputStream(fis);
			
			dis.readInt();
			dis.readInt();
			ElVisSource source = new ElVisSource();
			source.read(dis);
			bytes = read(dis);
		} catch (FileNotFoundException fnf)
		{
			System.out.println("File not found for reading:  " + graphFilePath);
			bytes = 0;
		} catch (Exception e)
		{
			System.out.println("exception: " + e);
			bytes = 0;
		}
		
		return (bytes);
	}
	
	/**
	 * Counts bytes consumed. A 3-byte name and one Fx of 100 bytes give 4 + 3 + 16 + 4 + 100 =
	 * 127. On an exception, the count so far is returned and graphs already read stay in the
	 * window. Graphs are added to the existing graphV.
	 */
	public	int	read(DataInputStream dis)
	{
		int	bytes = 0;
		
		try
		{
			int	size = dis.readInt();
			
			byte	nameByte[]	= new byte[size];
			dis.readFully(nameByte, 0, size);
			// Decoded with the platform default charset.
			setName(new String(nameByte));
			bytes = 4 + size;
			
			setType(dis.readInt());
			int	nRows, nColumns;
			nRows	= dis.readInt();
			nColumns	= dis.readInt();
			setLayout(nRows, nColumns);
			int	nGraphs = dis.readInt();
			bytes += 16;
			for (int	ii = 0;	ii	< nGraphs;	ii++)
			{
				// Each graph is preceded by its type code; placement goes through addGraph, so a
				// later graph at the same location replaces an earlier one.
				int graphType = dis.readInt();
				bytes += 4;
				
				if(	graphType == FXI)	// read an Fxi from the input stream
				{
					Fxi fxi = new Fxi("");
					fxi.read(dis);
					bytes += fxi.bytesRead;
					addGraph(fxi, fxi.row, fxi.column);
				} else	if ((graphType == FXT)		// read an Fxt from the input stream
					|| (graphType == FXM))
				{
					Fxt fxt = new Fxt("");
					fxt.read(dis);
					bytes += fxt.bytesRead;
					addGraph(fxt, fxt.row, fxt.column);
				} else	if (graphType == SURFACE)
				{
					Surface surface = new Surface("");
					surface.read(dis);
					bytes += surface.bytesRead;
					// The Surface sees only the graphs read before it.
					surface.setFxi(graphV);
					addGraph(surface, surface.row, surface.column);
				} else	if (graphType == FXY)
				{
					Contour contour = new Contour("");
					contour.read(dis);
					bytes += contour.bytesRead;
					addGraph(contour, contour.row, contour.column);
				} else	if (graphType == DATATABLE)
				{
					DataTable dataTable = new DataTable("");
					dataTable.read(dis);
					bytes += dataTable.bytesRead;
					addGraph(dataTable, dataTable.row, dataTable.column);
				} else	if (graphType == FX)
				{
					Fx fx = new Fx("");
					fx.read(dis);
					bytes += fx.bytesRead;
					addGraph(fx, fx.row, fx.column);
				} else	if (graphType == FX2D)
				{
					Fx2D fx2d = new Fx2D("");
					fx2d.read(dis);
					bytes += fx2d.bytesRead;
					addGraph(fx2d, fx2d.row, fx2d.column);
				} else
				{
					System.out.println("gw::read unrecognized graph type = " + graphType);
				}
			}
		} catch (Exception e)
		{
			System.out.println("GraphWindow::read - " + e);
		}
		return (bytes);
	}
	
	/**
	 * Reads the length and bytes written by write and deserializes them into a new window, leaving
	 * this one untouched. Returns null on any failure.
	 */
	public synchronized GraphWindow readSerial(DataInputStream dis)
	{
		GraphWindow	gw = null;
		try
		{
			int size = dis.readInt();
			byte bytes[] = DataExchange.readBytes(dis, size);
			ByteArrayInputStream input = new ByteArrayInputStream(bytes);
			ObjectInputStream s = VisualState.stateStream(input);
			gw = (GraphWindow) s.readObject();
		} catch (Exception e)
		{
			System.out.println("GraphWindow::readSerial - " + e);
		}
		return (gw);
	}
	/**
	 *   Find all the Surfaces with the given fxi name and extend Surface to
	 * new values of the matching Fxi indicator.
	 *
	 */
	private void extendSurface(String fxiName, Fxi fxi)
	{
		// Extends every Surface whose fxiName equals the given name, not just the first.
		for (int	ii = 0; ii < graphV.size();	ii++)
		{
			if (graphV.elementAt(ii).getClass().getName().equals("sv.graph.Surface"))
			{
				Surface surface = (Surface) graphV.elementAt(ii);
				if (fxiName.equals(surface.fxiName))
					{
					surface.extend(fxi);
				}
			}
		}
	}
	
	/**
	 *   Find all the Surfaces on this window and set the Fxi object as desired.
	 */
	protected void surfaceCheck()
	{
		// Every Surface receives the whole graph list.
		for (int	ii = 0; ii < graphV.size();	ii++)
		{
			if (graphV.elementAt(ii).getClass().getName().equals("sv.graph.Surface"))
				{
				((Surface) graphV.elementAt(ii)).setFxi(graphV);
			}
		}
	}
	
	/**
	 *   Return a new window holding definitions of the graphs, with dataset information
	 * but no data.  Later instances of data with the same structure can be added to it
	 * using the addGraph interface.
	 */
	public	GraphWindow	definition()
	{
		// The public constructor gives the copy a new id. Name, type, layout and originalClient
		// are copied, but only Fx, Fxi, FxiMonitor, Fxt and Surface graphs are copied; other graph
		// classes are left out.
		GraphWindow gw = new GraphWindow(name);
		gw.setType(graphType);
		gw.setLayout(nRows, nColumns);
		
		gw.originalClient	= originalClient;
		for (int	ii = 0; ii < graphV.size();	ii++)
		{
			String name = (graphV.elementAt(ii).getClass()).getName();
			if (name.equals("sv.graph.Fx"))
			{
				Fx fx = graphV.elementAt(ii);
				Fx fxd = fx.definition();
				fx.definitionDatasets(fxd);
				gw.addGraph(fxd, fxd.row, fxd.column);
			} else	if (name.equals("sv.graph.Fxi") || name.equals("sv.graph.FxiMonitor"))
			{
				Fxi fxi	= (Fxi) graphV.elementAt(ii);
				Fxi fxid	= fxi.definitionFxi();
				fxi.definitionDatasets(fxid);
				gw.addGraph(fxid, fxid.row, fxid.column);
			} else	if (name.equals("sv.graph.Fxt"))
			{
				Fxt fxt = (Fxt) graphV.elementAt(ii);
				Fxt fxtd = fxt.definitionFxt();
				fxt.definitionDatasets(fxtd);
				
				//additional changes for over time fxt
				fxtd.indexElement = fxt.indexElement;
				fxtd.currentIndex = fxt.currentIndex;
				gw.addGraph(fxtd,fxtd.row, fxtd.column);
			} else	if (name.equals("sv.graph.Surface"))
			{
				Surface surface = (Surface) graphV.elementAt(ii);
				Surface sd		= surface.definitionSurface();
				gw.addGraph(sd, sd.row, sd.column);
			}
		}
		return (gw);
	}
}
