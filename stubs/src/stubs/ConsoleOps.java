package stubs;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sv.graph.DataExchange;
import sv.graph.Data1D;
import sv.graph.Fx;
import sv.graph.GraphWindow;
import sv.graph.VisualState;
import stubs.Server.Request;

/**
 * The console ops of the servlet stand-in: runcl, inputcl, readcl, getCollector, getVisualState
 * and sendPython, for the viewer's consoles (CLPanel). The programs behind the lab's servlet run
 * on other machines, so each is a plain stand-in here (Rplot, LineProgram, TranspPrep, ElPy): a
 * session per console id that answers each line with the program's prompt.
 *
 * A request is op=text&amp;id=console id, the text's blanks sent as '%'. A reply is one frame, an
 * int n and n bytes, or nothing when no frame is pending; the client reads one frame per
 * request and asks readcl for the next one until a frame ends the output: one that ends with
 * "\n\u0003\n\n" (the prompt of rplot, cstate, get_fbm and balloon) or with ">>> " (python),
 * or the single byte 0x19, the end of the program.
 */
public class ConsoleOps {
    /** The sessions, by console id. */
    static final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
    /** The web address of the data tree, in the netCDFEvent lines. */
    static String web = "http://w3.lab.example";

    static void register() throws IOException {
        Server.OPS.put("runcl", ConsoleOps::runcl);
        Server.OPS.put("inputcl", ConsoleOps::inputcl);
        Server.OPS.put("readcl", ConsoleOps::readcl);
        Server.OPS.put("getCollector", ConsoleOps::getCollector);
        Server.OPS.put("getVisualState", ConsoleOps::getVisualState);
        Server.OPS.put("sendPython", ConsoleOps::sendPython);
        // the module that the viewer's NumPy/Sage (local) wizard downloads from elvis.example
        File py = new File(Server.root, "latest/ElPy/data_local.py");
        py.getParentFile().mkdirs();
        Files.write(py.toPath(), Arrays.asList(
            "\"\"\"ElPy local: the graph that ElVis saved as ElPyData.cdf beside this file, for numpy and scipy.",
            "data.read() opens it again; data.close() writes the changes back, for ElVis to load.\"\"\"",
            "import os",
            "from scipy.io import netcdf_file",
            "",
            "path = os.path.join(os.path.dirname(os.path.abspath(__file__)), \"ElPyData.cdf\")",
            "nc = None",
            "variables = {}",
            "",
            "def read():",
            "    global nc, variables",
            "    close()",
            "    nc = netcdf_file(path, \"a\", mmap=False)",
            "    variables = nc.variables",
            "    for name in sorted(variables):",
            "        print(name, variables[name].shape)",
            "",
            "def close():",
            "    global nc",
            "    if nc is not None:",
            "        nc.close()",
            "    nc = None",
            "",
            "read()"));
    }

    /** The text (blanks back from '%') and the console id of a console request. */
    static String[] textAndId(Request r) {
        String q = r.query;
        int a = q.indexOf('=') + 1, b = q.lastIndexOf("&id=");
        if (b < a) return new String[] {q.substring(a).replace('%', ' '), ""};
        return new String[] {q.substring(a, b).replace('%', ' '), q.substring(b + 4)};
    }

    /** runcl=program: starts the program for the console; its first frame. */
    static void runcl(Request r, DataOutputStream out) throws IOException {
        String[] t = textAndId(r);
        Session s = Session.create(t[0], t[1]);
        sessions.put(t[1], s);
        s.next(out);
    }

    /** inputcl=line: the line to the program; its first frame (the end byte when it is not running). */
    static void inputcl(Request r, DataOutputStream out) throws IOException {
        String[] t = textAndId(r);
        Session s = sessions.get(t[1]);
        if (s == null) {
            out.writeInt(1);
            out.write(Session.END);
            return;
        }
        s.input(t[0]);
        s.next(out);
    }

    /** readcl=getNextBurst: the next frame, or nothing. */
    static void readcl(Request r, DataOutputStream out) throws IOException {
        Session s = sessions.get(textAndId(r)[1]);
        if (s != null) s.next(out);
    }

    /** getCollector=program: DX host, application, user and id of the windows the console collects. */
    static void getCollector(Request r, DataOutputStream out) throws IOException {
        String[] t = textAndId(r);
        DataExchange dx = new DataExchange();
        dx.addLine(InetAddress.getLocalHost().getHostName());
        dx.addLine(t[0].split(";")[0]);
        dx.addLine(".*");
        dx.addLine(t[1]);
        dx.writeSerial(out);
    }

    /** getVisualState=getVisualState: VS of the graphs the program made since the last one (maybe none). */
    static void getVisualState(Request r, DataOutputStream out) throws IOException {
        Session s = sessions.get(textAndId(r)[1]);
        (s == null ? new VisualState() : s.takeGraphs()).writeSerial(out);
    }

    /**
     * sendPython: a GET sendPython=numpy;dataset starts the ElPy session of the console; a POST
     * sendPython=elpy&amp;size=n&amp;name=dataset brings the CDL of the graph selected in the viewer
     * (writeUTF), which the session waiting for a dataset reads.
     */
    static void sendPython(Request r, DataOutputStream out) throws IOException {
        if (r.query.startsWith("sendPython=elpy&")) ElPy.receive(r.body);
        else runcl(r, out);
    }

    // ---------------------------------------------------------------- sessions

    /** A program of a console: its frames not yet read and the graphs not yet asked for. */
    abstract static class Session {
        static final byte[] END = {25};
        static final String ETX = "\n\u0003\n\n";
        final String program, id;
        final LinkedList<byte[]> frames = new LinkedList<byte[]>();
        final StringBuilder text = new StringBuilder();
        VisualState graphs = new VisualState();
        boolean ended;

        Session(String program, String id) {
            this.program = program;
            this.id = id;
        }

        /** The stand-in of the program (runcl) or of ElPy (sendPython numpy;dataset). */
        static Session create(String program, String id) {
            Session s;
            if (program.equals("rplot")) s = new Rplot(id);
            else if (program.equals("transp")) s = new TranspPrep(id);
            else if (program.startsWith("numpy")) s = new ElPy(program, id);
            else s = new LineProgram(program, id);
            synchronized (s) {
                s.start();
            }
            return s;
        }

        /** Shows the banner and the first prompt. */
        abstract void start();

        /** Takes one line typed at the prompt. */
        abstract void line(String line);

        synchronized void input(String line) {
            if (ended) return;
            if (line.equals("\u0019")) end();
            else line(line);
        }

        /** Writes the next frame, if there is one. */
        synchronized void next(DataOutputStream out) throws IOException {
            byte[] f = frames.poll();
            if (f == null) return;
            out.writeInt(f.length);
            out.write(f);
        }

        synchronized VisualState takeGraphs() {
            VisualState vs = graphs;
            graphs = new VisualState();
            return vs;
        }

        void print(String s) {
            text.append(s).append('\n');
        }

        /** The output so far as a frame that does not end it. */
        void flush() {
            if (text.length() > 0) frames.add(text.toString().getBytes(StandardCharsets.UTF_8));
            text.setLength(0);
        }

        /** The output so far and the prompt, as the frame that ends the output. */
        void prompt(String prompt) {
            text.append(prompt).append(prompt.equals(">>> ") ? "" : ETX);
            flush();
        }

        /** The output so far, then the end of the program. */
        void end() {
            flush();
            frames.add(END);
            ended = true;
        }

        /** A window of one graph per signal, in a column. */
        void addGraphs(String window, Fx... fx) {
            GraphWindow gw = new GraphWindow(window);
            gw.setLayout(fx.length, 1);
            for (int i = 0; i < fx.length; i++) gw.addGraph(fx[i], i, 0);
            graphs.addGraphWindow(gw);
        }

        static Fx graph(String title, String xLabel, String yLabel, Data1D... data) {
            Fx fx = new Fx(title);
            fx.setTitleLabel(title);
            fx.setXLabel(xLabel);
            fx.setYLabel(yLabel);
            for (Data1D d : data) fx.addDataset(d);
            fx.showLines(true);
            fx.showLegend(data.length > 1);
            return fx;
        }
    }

    /**
     * cstate, get_fbm, balloon and any other program of the lab's machines: a banner and the
     * program's prompt after each line; Q, QUIT, EXIT or *A! ends it.
     */
    static class LineProgram extends Session {
        String prompt;

        LineProgram(String program, String id) {
            super(program, id);
            String name = program.toUpperCase();
            prompt = "*" + name + "* " + (program.equals("get_fbm") ? "ENTER RUN ID AND TIME, OR Q TO QUIT"
                                                                    : "ENTER COMMAND (? FOR HELP, Q TO QUIT)");
        }

        void start() {
            print(program.toUpperCase() + " - stand-in for the program on the lab's machines");
            prompt(prompt);
        }

        void line(String line) {
            String l = line.trim().toUpperCase();
            if (l.equals("Q") || l.equals("QUIT") || l.equals("EXIT") || l.equals("*A!")) {
                print(program.toUpperCase() + " DONE");
                end();
                return;
            }
            if (l.equals("?") || l.equals("HELP")) print("COMMANDS: ?, HELP, Q");
            prompt(prompt);
        }
    }
}
