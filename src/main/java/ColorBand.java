/*
 * Holds a low and a high RGB color and blends linearly between them. Both the six-argument
 * constructor and read keep range equal to high minus low per channel, which interpolate relies
 * on.
 */
import java.io.BufferedReader;
import java.util.StringTokenizer;

/**
* General object to hold color band information.
*/

public class ColorBand implements Cloneable {

    int [] low = new int[3];
    int [] high = new int[3];
    double [] range = new double[3];

    public ColorBand () {}

    public ColorBand(int lr, int lg, int lb, int hr, int hg, int hb) {
        low[0]=lr; low[1]=lg; low[2]=lb;
        high[0]=hr; high[1]=hg; high[2]=hb;

        for (int i=0; i<3; i++) {range[i]=(double) high[i] - low[i];}
    }

    /**
     * Expects one line of six integers: low R G B, then high R G B. A null line leaves the colors
     * unchanged. A bad or short line is reported on standard error and keeps any channels parsed
     * so far. In every case range is recomputed afterwards.
     */
    public void read (BufferedReader inFile) {

        // read low and high RGB colors for color band

        String line = new String();

        try {line = inFile.readLine();
          if (line == null) {}
          else {
            StringTokenizer tokens = new StringTokenizer(line);
            String tok;
            Integer iValue;
            for (int i=0; i<3; i++) {
              tok = tokens.nextToken();
              iValue = new Integer(tok);
              low[i] = iValue.intValue();
            }
            for (int i=0; i<3; i++) {
              tok = tokens.nextToken();
              iValue = new Integer(tok);
              high[i] = iValue.intValue();
            }
          }
        }
        catch (Exception e) {System.err.println("exception "+e); System.err.println("Could not read color band.");}
        for (int i=0; i<3; i++) {range[i]=(double) high[i] - low[i];}
    }

    public int [] interpolate (double param) {

        // for parameter between 0 and 1, interpolate between
        // low RBG and high RGB colors in color band

        int [] colorVal = new int[3];
        // Results are not clamped, so a param outside 0 to 1 gives channels beyond the band. For
        // example, low (0,0,255), high (255,0,0) and param 0.5 give (127,0,128), because the cast
        // truncates -127.5 to -127.
        for (int i=0; i<3; i++) {colorVal[i] = low[i] + (int) (param * range[i]);}
        return(colorVal);
    }
}
