/*
 * Parses a line-based scope description, where each line looks like "Scope.key: value", into
 * window settings (title, grid size, shot, server, tree) and a rows-by-columns grid of ScopeGraph
 * entries, and can write that state back out. The public read methods open a URL or a disk file
 * and pass a BufferedReader to the private read, which fills this object's fields line by line.
 * fixTitle strips the quotes and the shot marker from titles. write, the getters and print all
 * work on the state that read leaves behind.
 */
package sv.graph;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.StringTokenizer;

public class ScopeFile
{

  // Variable Definitions

  String title = new String(""); // Title of graphs to be displayed

  int nRows = 1; // Number of rows in graph panel
  int nColumns = 1; // Number of columns in graph panel

  String tree; // Tree of data to be accessed
  String server; // Server hosting the tree
  boolean currentShot = false; // CurrentShot flag
  int shot = 0; // Actual shot number in the tree

  /**
   * Allocated only when the rows_in_column_1 line is parsed, sized with the nColumns value read so
   * far; it is null until then.
   */
  ScopeGraph scopeGraph[][]; // Array of scopeGraph objects

  /**
   * Reads scope file over internet, creates ScopeGraph(s), returns ScopeFile
   *
   */
  public ScopeFile read(URL url)
  {
    InputStream inputStream = null;
        HttpURLConnection urlConnection = null;

      try
    {
      urlConnection = (HttpURLConnection) url.openConnection();
      urlConnection.connect();
        inputStream = urlConnection.getInputStream();
        BufferedReader in =
	  new BufferedReader(new InputStreamReader(inputStream));
      read(in);
      return this;
 
    } catch (Exception e)
    {
      System.out.println(e + "Could not connect to scope file");
      return null;
    }

  }
  /** Read ScopeFile from disk */
  public ScopeFile read(String fileName)
  {
    try
    {
      read(new BufferedReader(new FileReader(fileName)));
      return this;
    } catch (Exception e)
    {
      System.err.println(e+" no BufferedReader");
      return null;
    }
  }

  /**
   * Reads entire file and creates ScopeGraph(s); a line it cannot parse fails the read
   */
  private void read(BufferedReader in) throws IOException
  {
    int nTokens; // Number of tokens on line being read
    String inputLine = new String(); // Line read from BufferedReader
    StringTokenizer tokens;
    String delim = ":. \t\n\r\f"; // All possible delimiters in the scope file
    String[] tstrings = new String[8]; // Tokens of the current line
    int index; // Index variable
    int lineCount = 0;

    try
    {

      while ( (inputLine = in.readLine()) != null)
      {
        lineCount++;
        tokens = new StringTokenizer(inputLine, delim, false); // Parse line
        // Grows the token buffer when a line has more tokens than it holds, such as a title of
        // many words.
        if (tokens.countTokens() > tstrings.length) tstrings = new String[tokens.countTokens()]; // long titles

        nTokens = 0;
        while (tokens.hasMoreTokens())
        { // Decompose line into tokens
          tstrings[nTokens] = tokens.nextToken();
          nTokens++;
        }

        // Lines with fewer than three tokens or another first token are skipped without error.
        if ( (nTokens >= 3) && (tstrings[0].equals("Scope")))
        {
          String t;

          if (tstrings[1].equals("title"))
          {
            // Quote characters are not delimiters, so they stay on the first and last words; each
            // word is appended followed by a space, and fixTitle then removes the quotes.
            for (index = 2; index < nTokens; index++)
            {
              title = title.concat(tstrings[index]);
              if (index <= (nTokens - 1))
              {
                title = title.concat(" ");
              }
            }
            title = fixTitle(title);

          } else if (tstrings[1].equals("columns"))
          {

            // A non-numeric value throws NumberFormatException, which the outer catch turns into
            // an IOException.
            nColumns = (new Integer(tstrings[2])).intValue();

          } else if ( (tstrings[1].equals("global_1_1")) &&
                     (tstrings[2].equals("shot")))
          {
            t = tstrings[3];
            if (t.startsWith("current_shot"))
            {
              currentShot = true;
              // Takes the text between the first and last double quote of the token as the tree
              // name, e.g. current_shot("abc") gives tree "abc", with shot reset to 0.
              tree = t.substring(t.indexOf("\"") + 1, t.lastIndexOf("\""));
              shot = 0;
            } else
            {
              shot = (new Integer(t)).intValue();
            }

          } else if ( (tstrings[1].equals("global_1_1")) &&
                     (tstrings[2].equals("server")))
          {
            server = tstrings[3];
            // Rebuilds a host name that the dot and colon delimiters split apart: tokens a, b,
            // 8000 from "a.b:8000" are joined with dots, except that the last one is joined with a
            // colon when the trimmed line ends in ":" plus that token, giving "a.b:8000" again.
            for (index = 4; index < nTokens; index++)
            {
              if (index == (nTokens - 1) && inputLine.trim().endsWith(":" + tstrings[index]))
              {
                server = server.concat(":");
              } else
              {
                server = server.concat(".");
              }
              server = server.concat(tstrings[index]);
            }

          } else if ( (tstrings[1].equals("global_1_1")) &&
                     (tstrings[2].equals("tree")))
          {
            tree = tstrings[3];

          } else if (tstrings[1].equals("rows_in_column_1"))
          {

              nRows = (new Integer(tstrings[2])).intValue();
              // Now we can instantiate ScopeGraph objects.
              scopeGraph = new ScopeGraph[nRows][nColumns];
              // Allocate ScopeGraph structures
              for (int i = 0; i < nRows; i++)
            {
              for (int j = 0; j < nColumns; j++)
              {
                scopeGraph[i][j] = new ScopeGraph();
              }
            }

          } else if (tstrings[1].startsWith("plot_"))
          {
            // Splits a name such as plot_2_3 into plot, 2 and 3; the one-based row and column
            // become indices 1 and 2. Names without exactly three parts are ignored.
            StringTokenizer st = new StringTokenizer(tstrings[1], "_", false);
            if (st.countTokens() == 3)
            {
              String token = st.nextToken();
              token = st.nextToken();
              int i = (new Integer(token)).intValue(); // Row number
              i--;
              token = st.nextToken();
              int j = (new Integer(token)).intValue(); // Column number
              j--;

              if (tstrings[2].equals("height"))
              {

                Integer height = new Integer(tstrings[3]);
                scopeGraph[i][j].height = height.intValue();

              } else if (tstrings[2].equals("experiment"))
              {

                scopeGraph[i][j].experiment = new String(tstrings[3]);

              } else if (tstrings[2].equals("y"))
              {

                scopeGraph[i][j].y = new String(tstrings[3]);

              } else if (tstrings[2].equals("event"))
              {

                scopeGraph[i][j].event = new String(tstrings[3]);

              } else if (tstrings[2].equals("title"))
              {

                scopeGraph[i][j].title = new String(tstrings[3]);
                for (index = 4; index < nTokens; index++)
                {
                  scopeGraph[i][j].title = scopeGraph[i][j].title.concat(" ");
                  // Puts back the single spaces the tokenizer removed between words.
                  scopeGraph[i][j].title = scopeGraph[i][j].title.concat(tstrings[
                      index]);
                }
                // A quoted title followed by //$shot, e.g. "Ip current"//$shot, sets titleShot
                // before fixTitle strips it, leaving Ip current.
                if (scopeGraph[i][j].title.endsWith("//$shot"))
                {
                  scopeGraph[i][j].titleShot = true;
                }
                scopeGraph[i][j].title = fixTitle(scopeGraph[i][j].title);
              }
            }

          }
        }
      }
    } catch (Exception e)
    {
      System.err.println("ScopeFile.read  line "+lineCount+ " " +e);
      // Any parse failure ends the whole read; the rethrown IOException names the line that
      // failed.
      throw new IOException("line " + lineCount + ": " + e);
    }

  }

  /**
   * Writes the scope in the form read reads: the window first, then each plot, its title
   * quoted and followed by //$shot when the shot number is shown.
   */
  public void write(String fileName) throws IOException
  {
    PrintWriter out = new PrintWriter(new FileWriter(fileName));
    out.println("Scope.title: \"" + title + "\"");
    out.println("Scope.columns: " + nColumns);
    out.println("Scope.global_1_1.shot: " + shot);
    out.println("Scope.global_1_1.server: " + server);
    out.println("Scope.global_1_1.tree: " + tree);
    out.println("Scope.rows_in_column_1: " + nRows);
    for (int i = 0; i < nRows; i++)
    {
      for (int j = 0; j < nColumns; j++)
      {
        ScopeGraph g = scopeGraph[i][j];
        String plot = "Scope.plot_" + (i + 1) + "_" + (j + 1) + ".";
        if (g.height > 0)
        {
          out.println(plot + "height: " + g.height);
        }
        out.println(plot + "experiment: " + g.experiment);
        out.println(plot + "y: " + g.y);
        if (g.event != null && g.event.length() > 0)
        {
          out.println(plot + "event: " + g.event);
        }
        out.println(plot + "title: \"" + g.title + "\"" + (g.titleShot ? "//$shot" : ""));
      }
    }
    out.close();
    // PrintWriter does not throw on write failures, so checkError after close is what reports them
    // to the caller.
    if (out.checkError())
    {
      throw new IOException("could not write " + fileName);
    }
  }

  public String getTree()
  {
    return tree;
  }

  public int getShot()
  {
    return shot;
  }

  /**
   * Deletes the first two double-quote characters and, if the result then ends with //$shot, its
   * last seven characters. A string with fewer than two quotes makes indexOf return -1, and
   * deleteCharAt throws StringIndexOutOfBoundsException.
   */
  public String fixTitle(String t)
  {

    StringBuffer sb = new StringBuffer(t);
    StringBuffer sb1 = sb.deleteCharAt(sb.indexOf("\""));

    StringBuffer sb2 = sb1.deleteCharAt(sb1.indexOf("\""));

    if (sb2.toString().endsWith("//$shot"))
    {
      int l = sb2.length();
      sb2 = sb2.delete(l - 7, l);
    }
    return sb2.toString();
  }

  /** Debugging method to print entire ScopeFile */
  public void print()
  {
    for (int i = 0; i < nRows; i++)
    {
      for (int j = 0; j < nColumns; j++)
      {
        System.out.println(i + " " + j);
        System.out.println("   " + scopeGraph[i][j].height + " " +
                           scopeGraph[i][j].experiment + "  " +
                           scopeGraph[i][j].y +
                           " " + scopeGraph[i][j].event + " " +
                           scopeGraph[i][j].title + "   " +
                           scopeGraph[i][j].titleShot
                           );
      }
    }
  }
}
