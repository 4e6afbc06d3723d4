package stubs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import sv.graph.Data1D;
import sv.graph.Fx;

/**
 * Stand-in of rplot, the plotter of a run's output. Its main prompt asks for the run ID: a run
 * name of up to 8 letters and digits, or MDS+/server/tokamak/year/run (the viewer's MDS Connect
 * tab); 0 or *A! quits. With a run open it asks for signal names (TE TI NE Q ZEFF CUR); each
 * command gives one window of their graphs, sent with the next visual state; a blank line goes
 * back to the main prompt. @name runs the script name.rpl of the scripts folder (ScriptOps), any
 * arguments after the name aside: its lines, but for the ";" lines that show the prompt they are
 * typed at, as if typed.
 */
class Rplot extends ConsoleOps.Session {
    static final String MAIN_PROMPT = "*RPLOT* MAIN:  ENTER RUN ID (MAX 8 CHARS) OR 0 TO QUIT";
    static final String SIGNAL_PROMPT = "*RPLOT* SIGNALS:  ENTER NAMES (? FOR LIST, BLANK FOR MAIN PROMPT)";
    static final String[][] SIGNALS = {
        {"TE", "electron temperature", "keV"}, {"TI", "ion temperature", "keV"},
        {"NE", "electron density", "1e19 m^-3"}, {"Q", "safety factor", ""},
        {"ZEFF", "effective charge", ""}, {"CUR", "plasma current", "MA"}};

    /** The open run, or null at the main prompt. */
    String run;

    Rplot(String id) {
        super("rplot", id);
    }

    void start() {
        print(" \u001B[1mRPLOT\u001B[0m - stand-in for the run output plotter on the lab's machines");
        prompt(MAIN_PROMPT);
    }

    void line(String line) {
        String l = line.trim();
        if (l.equals("*A!") || (run == null && l.equals("0"))) {
            print(" RPLOT EXITING");
            end();
            return;
        }
        if (l.startsWith("@")) script(l.substring(1).trim());
        else command(l);
        if (!ended) prompt(run == null ? MAIN_PROMPT : SIGNAL_PROMPT);
    }

    void command(String l) {
        if (run == null) open(l);
        else if (l.isEmpty()) run = null;
        else if (l.equals("?")) {
            for (String[] s : SIGNALS) print(" " + s[0] + " - " + s[1] + (s[2].isEmpty() ? "" : " (" + s[2] + ")"));
        }
        else plot(l.toUpperCase().split("[\\s,]+"));
    }

    /** The run ID typed at the main prompt. */
    void open(String l) {
        String[] mds = l.split("/");
        if (mds.length == 5 && mds[0].equals("MDS+") && !mds[1].isEmpty() && mds[4].matches("[A-Za-z0-9]{1,8}")) {
            run = mds[4].toUpperCase();
            print(" MDS+ SERVER " + mds[1] + ", TREE " + mds[2].toUpperCase() + ", YEAR " + mds[3] + ": RUN " + run + " OPEN");
        }
        else if (l.matches("[A-Za-z0-9]{1,8}") && l.matches(".*[A-Za-z].*")) {
            run = l.toUpperCase();
            print(" RUN " + run + " OPEN");
        }
        else if (!l.isEmpty()) print(" ?INVALID RUN ID: " + l);
    }

    /** One window of the graphs of the names (made-up profiles that differ from run to run). */
    void plot(String[] names) {
        List<Fx> fx = new ArrayList<Fx>();
        double k = 1 + (Math.abs(run.hashCode()) % 10) / 10.0;
        for (String n : names) {
            String[] sig = null;
            for (String[] s : SIGNALS)
                if (s[0].equals(n)) sig = s;
            if (sig == null) {
                print(" ?UNKNOWN SIGNAL: " + n);
                continue;
            }
            int np = 41;
            float[] x = new float[np], y = new float[np];
            for (int i = 0; i < np; i++) {
                double r = i / (np - 1.0), u = 1 - r * r;
                x[i] = (float) r;
                switch (n) {
                    case "TE": y[i] = (float) (k * Math.pow(u, 1.5) + 0.05); break;
                    case "TI": y[i] = (float) (0.8 * k * Math.pow(u, 1.2) + 0.05); break;
                    case "NE": y[i] = (float) (3 * k * Math.sqrt(u) + 0.5); break;
                    case "Q": y[i] = (float) (0.9 + 3 * k * r * r); break;
                    case "ZEFF": y[i] = (float) (1.5 + 0.5 * k * r * r); break;
                    default: x[i] = (float) r; y[i] = (float) (k * (1 - Math.exp(-5 * r))); break;
                }
            }
            String xLabel = n.equals("CUR") ? "TIME (s)" : "RHO";
            fx.add(graph(run + " " + n, xLabel, sig[0] + (sig[2].isEmpty() ? "" : " (" + sig[2] + ")"),
                         new Data1D(sig[1], np, x, y)));
            print(" PLOTTED " + n + " OF RUN " + run);
        }
        if (!fx.isEmpty()) addGraphs("rplot " + run, fx.toArray(new Fx[0]));
    }

    /** @name [arguments]: the lines of the script, each shown after the prompt it is typed at. */
    void script(String command) {
        String name = command.split("\\s+")[0];
        File f = find(name);
        if (f == null) {
            print(" ?NO SCRIPT " + name);
            return;
        }
        List<String> lines;
        try {
            lines = Files.readAllLines(f.toPath(), StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            print(" ?CANNOT READ SCRIPT " + name);
            return;
        }
        print(" RUNNING SCRIPT " + name);
        for (String s : lines) {
            if (s.trim().startsWith(";")) continue;
            print(run == null ? MAIN_PROMPT : SIGNAL_PROMPT);
            print(s);
            if (s.trim().equals("0") && run == null) {
                print(" RPLOT EXITING");
                end();
                return;
            }
            command(s.trim());
        }
    }

    /** The script: a public one, else the one of that name saved last by a user. */
    static File find(String name) {
        try {
            File dir = ScriptOps.file("/p/fgweb/scripts/rplot"), pub = new File(dir, "public/" + name + ".rpl");
            if (name.contains("/") || pub.isFile()) return pub.isFile() ? pub : null;
            File found = null;
            File[] users = dir.listFiles();
            for (File u : users == null ? new File[0] : users) {
                File f = new File(u, name + ".rpl");
                if (f.isFile() && (found == null || f.lastModified() > found.lastModified())) found = f;
            }
            return found;
        } catch (IOException e) {
            return null;
        }
    }
}
