/*
 * Builds the text of an FWR2D driver file from the current Fwr state and sends it to a servlet.
 * The constructor writes every section in a fixed order into one buffer, each data line preceded
 * by a % comment line, and reads geometry, frequencies, antennas and fluctuation values from the
 * model and its frames. sendToServlet then encodes that buffer into a query string, opens the URL
 * and returns the response stream.
 */
import java.io.DataInputStream;
import java.net.URL;
import java.net.URLConnection;

public class FwrDriver
{
	/**
	 * Accumulates the whole driver file; outputLine only appends to it, and sendToServlet reads
	 * the full content.
	 */
	StringBuffer saveS = new StringBuffer(""); // driver file contents
	// ---------------------------------------------------------------------------------
	// FwrServlet parameters
	// ---------------------------------------------------------------------------------
	boolean application = Fwr.application;
	String fwrServlet = Fwr.fwrServlet;
	String filename = Fwr.driverFile;
	String webDir = Fwr.webDir;
	String username = Fwr.username;

	public FwrDriver(Fwr fwr)
    {
		// -----------------------------------------------------------------------------------
		// Equivalent driver info to be written to file
		outputLine("% FWR2D-driver written by user interface. neScale" + Fwr.plasmaFrame.neScaleTF.getText() + " teScale" + Fwr.plasmaFrame.teScaleTF.getText() + " bScale" + Fwr.plasmaFrame.bScaleTF.getText() +"\n");
		outputLine("%\n");
		// Each newline in the user comment is followed by "% ", so a two-line comment "a\nb"
		// becomes "% a\n% b" and every line stays a comment.
		String comment = Fwr.commentArea.getText().replaceAll("\n", "\n% ");
		outputLine("% " + comment + "\n");
		outputLine("%\n");
		outputLine("% Run index range\n");
		outputLine(Fwr.runIndex + "  " + Fwr.runIndex2 + "\n");
		outputLine("%\n");

		// ---------------------------------------------------------------------------------
		// Choose web file directory or pshr
		// ---------------------------------------------------------------------------------
		outputLine("% Equilibrium cdf file\n");
		System.out.println( "driver - plamaFile = " + fwr.plasmaFile);
        // Two known web URL forms are rewritten to file system paths; any other plasma file name
        // is written unchanged.
        if ( fwr.plasmaFile.equals("http://fwr.example/fwr/data/init.cdf") )
            outputLine("/u/webuser/w3_html/fwrpub/data/init.cdf\n");            // Fix url to be file address
        else if ( fwr.plasmaFile.startsWith("http://fwr.example/fwr/pshr") )
        {
            String thePlamaFile = fwr.plasmaFile.replace("http://fwr.example/fwr/pshr", "/p/fgweb/fwr");
                System.out.println( "  plamaFile = " + thePlamaFile);
            outputLine(thePlamaFile + "\n");
        }
		else
        {
            String thePlamaFile = fwr.plasmaFile;
            outputLine(thePlamaFile + "\n");
        }


		outputLine("%\n");
		if (Fwr.transmitterFrame.direction)
			outputLine("LFS\n");
		else
			outputLine("HFS\n");

		int bw = 0; // back wall
		// Back wall code: "Absorb" and any unrecognized string give 0, and "Reflect" gives 1.
		if (fwr.backwallS.equals("Absorb"))
			bw = 0;
		else if (fwr.backwallS.equals("Reflect"))
			bw = 1;
		outputLine("%\n");
		outputLine("% Plasma region\n");
		// The plasma region is written as left, bottom, right and top, each scaled by 100,
		// followed by two -1 entries and the back wall code; top is transmitterBottom plus
		// transmitterHeight.
		outputLine(100.*fwr.getCRLeft() + " " + 100.*fwr.transmitterBottom + " " +
		  				  100.*fwr.rrMinMax[1] + " " + 100.*(fwr.transmitterBottom+fwr.transmitterHeight) + "  -1 -1 " + bw + "\n");
		outputLine("%\n");
		outputLine("% Vacuum region\n");
		outputLine(100.*fwr.transmitterR + "\n");
		outputLine("%\n");
		outputLine("% Frequencies\n");

		for(int i = 0; i < Fwr.nFrequencies; i++)
        {
			// A frequency is written only if it is non-empty and not the literal "0."; an empty
			// xPoints is written as -1. This list, like the receiver list below, ends with a -1
			// line.
			if ((fwr.fullwave[i].frequency.length() > 0) && (!fwr.fullwave[i].frequency.equals("0.") ))
            {
				String xp = "-1";
				if (fwr.fullwave[i].xPoints.length() > 0)
					xp = fwr.fullwave[i].xPoints;
				outputLine(fwr.fullwave[i].frequency + " " + fwr.fullwave[i].polarization + " " +
					       100.*fwr.fullwave[i].llx + " " + 100.*fwr.fullwave[i].urx + " " + xp +"\n");
			}
		}
		outputLine("-1\n");
		outputLine("%\n");

		// -----------------------------------------------------------------------------------
		outputLine("% Antenna geometry\n");
		// The transmitter direction is written negated, while receiver directions below are
		// written as stored.
		outputLine(100.*fwr.antenna.z + " " + -fwr.transmitterDirection + " " +
				           100.*fwr.transmitterSize + " " + 100.*fwr.transmitterFocal + "\n");
		outputLine("%\n");
		outputLine("% Fluctuation delta Kx and delta Ky\n");
		outputLine(fwr.deltaKx + " " + fwr.deltaKy + "\n");
		outputLine("%\n");
		outputLine("% Fluctuation Kx and Ky\n");
		outputLine(fwr.Kx + " " + fwr.Ky + "\n");
		outputLine("%\n");

		outputLine("% Fluctuation level\n");
		outputLine(Fwr.fluctuationLevel + "\n");
		outputLine("%\n");

		outputLine("% Sampling frequency\n");
		outputLine("1.0E6\n");
		outputLine("%\n");
		outputLine("% Vertical velocity\n");
		outputLine("1.0E5\n");
		outputLine("%\n");
		outputLine("% Turbulence\n");
		outputLine("1.0E-6\n");
		outputLine("%\n");
		outputLine("% Time steps\n");
		outputLine(fwr.transmitterSteps + "\n");
		outputLine("%\n");
		outputLine("% Vacuum wave crossings\n");
		outputLine("-1\n");
		outputLine("%\n");
		outputLine("% Full output?\n");
		outputLine("FALSE\n");
		outputLine("%\n");
		outputLine("% Receive antenna geometry\n"); // optional receiver antennas
		for(int i = 0; i < fwr.receiverV.size(); i++)
        {
			Antenna a = (Antenna)fwr.receiverV.elementAt(i);
			if (a.defined)
            {
				outputLine(100.*a.z + " " + a.direction + " " +
				           100.*a.size + " " + 100.*a.focalLength + "\n");
			}
		}
		outputLine("-1\n");
	}

     private void outputLine(String theLine)
    {
		saveS.append(theLine); // File to save as String
    }

//*******************************************************************************************************************
	/* Sends the driver file data to the servlet and
	   returns the servlet's response stream, or null on failure.
	*/
public DataInputStream sendToServlet(String message, String theScales, boolean runsim)
{
	URL url;
	URLConnection urlConnection;
	DataInputStream fromServlet = null;

	// spaces and newlines are encoded as '^' and ']'
	String newFileData = new String(saveS.toString()).replace(' ', '^').replace('\n', ']');

	String newTheScales = theScales.replace(' ', '^');
    System.out.println("t = " + newTheScales);

	String runsimOrSave = "";
	if(runsim)
		runsimOrSave = "runsim";
	else
		runsimOrSave = "save";

	String ms = filename;

	// ---------------------------------------------------------------------------------
	ms = message + "?" + runsimOrSave + "=" + ms + "&webDir=" + webDir + "&username=" + username + "&scales=" + newTheScales + "&fileData=" + newFileData;

	try
    {
        url = new URL(ms);
		urlConnection = url.openConnection();
		System.out.println ("urlConnection = " + urlConnection);
		fromServlet = new DataInputStream(urlConnection.getInputStream());
		System.out.println ("  fromServlet = " + fromServlet);

	}catch(Exception e)
    {
		System.err.println("Could not communicate with servlet");
		System.err.println(e);
    }

	// Null here means the URL could not be built or the connection failed, so the caller must
	// check before reading.
	return fromServlet;
	}
}
