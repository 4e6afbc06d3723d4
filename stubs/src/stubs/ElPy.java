package stubs;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sv.graph.Data1D;

/**
 * Stand-in of ElPy, the python session with numpy and scipy that the viewer's NumPy/Sage console
 * starts (sendPython numpy;dataset). "import data" or data.read() waits for the CDL of the graph
 * selected in the viewer (the POST sendPython=elpy) and reads its datasets as data.x, data.y;
 * the next visual state brings them back with numpy.gradient(data.y, data.x). data.close()
 * closes the dataset; quit(), exit() and the killproc.sh of the killall button end the session.
 */
class ElPy extends ConsoleOps.Session {
    static final Object lock = new Object();
    /** The CDL texts posted so far, and the last one. */
    static int posted;
    static String cdl;

    String selected, dataset;
    /** The number of posted texts when a read began, or -1 when no read waits. */
    int waitFrom = -1;

    ElPy(String program, String id) {
        super("numpy", id);
        selected = program.contains(";") ? program.substring(program.indexOf(';') + 1) : "null";
    }

    /** The body of the POST: writeUTF of the CDL ("quit" for one over 64 KB). */
    static void receive(byte[] body) throws IOException {
        String text = new DataInputStream(new ByteArrayInputStream(body)).readUTF();
        synchronized (lock) {
            cdl = text;
            posted++;
            lock.notifyAll();
        }
    }

    void start() {
        print("ElPy - python with numpy and scipy (stand-in for the session on the lab's machines)");
        print("graph selected in ElVis: " + selected);
        prompt(">>> ");
    }

    void line(String line) {
        if (line.contains("killproc.sh")) {
            print("killproc.sh: ElPy processes stopped");
            end();
        }
        else if (line.contains("quit()") || line.contains("exit()")) end();
        else if (line.contains("import data") || line.contains("data.read()")) {
            print("data.read(): waiting for the graph from ElVis ...");
            flush();
            synchronized (lock) {
                waitFrom = posted;
            }
        }
        else {
            if (line.contains("data.close()")) print(dataset == null ? "no dataset is open" : "dataset " + dataset + " closed");
            if (line.contains("data.close()")) dataset = null;
            prompt(">>> ");
        }
    }

    /** The next frame; while a read waits, the dataset read once it comes (20 s at most). */
    synchronized void next(DataOutputStream out) throws IOException {
        if (frames.isEmpty() && waitFrom >= 0) {
            String text = null;
            synchronized (lock) {
                long until = System.currentTimeMillis() + 20000;
                while (posted <= waitFrom && System.currentTimeMillis() < until) {
                    try {
                        lock.wait(until - System.currentTimeMillis());
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                if (posted > waitFrom) text = cdl;
            }
            waitFrom = -1;
            if (text == null) print("data.read(): no graph came from ElVis");
            else if (text.equals("quit")) print("data.read(): the graph is too large to send (over 64 KB)");
            else read(text);
            prompt(">>> ");
        }
        super.next(out);
    }

    /** Reads the datasets of the CDL and makes the graphs of data.y and its gradient. */
    void read(String text) {
        List<Data1D> data = new ArrayList<Data1D>(), gradient = new ArrayList<Data1D>();
        Matcher m = Pattern.compile("(?m)^dataset(\\d+)=\\s*([^;]*);").matcher(text.substring(Math.max(0, text.indexOf("\ndata:"))));
        while (m.find()) {
            Matcher nm = Pattern.compile("dataset" + m.group(1) + ":name = \"([^\"]*)\"").matcher(text);
            String name = nm.find() ? nm.group(1) : "dataset" + m.group(1);
            String[] v = m.group(2).trim().split("[,\\s]+");
            int n = v.length / 2;
            float[] x = new float[n], y = new float[n], g = new float[n];
            for (int i = 0; i < n; i++) {
                x[i] = Float.parseFloat(v[2 * i]);
                y[i] = Float.parseFloat(v[2 * i + 1]);
            }
            for (int i = 0; i < n; i++) {
                // g[i] is the slope between the neighbours of point i, one-sided at both ends.
                // numpy.gradient gives the same on even spacing, but on uneven x it weights the
                // two steps by their lengths, so this stub differs there; equal x values give 0
                // here.
                int a = Math.max(0, i - 1), b = Math.min(n - 1, i + 1);
                g[i] = x[b] != x[a] ? (y[b] - y[a]) / (x[b] - x[a]) : 0;
            }
            data.add(new Data1D(name, n, x, y));
            gradient.add(new Data1D("gradient of " + name, n, x, g));
            print("data: " + name + ", " + n + " points in data.x, data.y");
        }
        if (data.isEmpty()) {
            print("data.read(): no dataset in the graph");
            return;
        }
        dataset = data.get(0).name;
        addGraphs("ElPy: " + dataset, graph("data.y", "data.x", "data.y", data.toArray(new Data1D[0])),
                  graph("numpy.gradient(data.y, data.x)", "data.x", "d data.y / d data.x", gradient.toArray(new Data1D[0])));
        print("numpy.gradient(data.y, data.x): sent to ElVis");
    }
}
