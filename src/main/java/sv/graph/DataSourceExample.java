package sv.graph;

import java.io.DataOutputStream;
import java.net.Socket;

/*
 * Example of sending graphs to a running viewer through a DataSource:
 *
 *   java -cp <classes and libraries> sv.graph.DataSourceExample [host [port]]
 *
 * Host and port default to the elvis.host and elvis.port system properties, then to this
 * machine and port 7654 (a second viewer on the same machine listens on the next free port).
 * The example registers, shows a window "Sine" (binary DISPLAY) and a window "Cosine" (EML),
 * replaces "Sine" by name (UPDATE) and then extends its dataset (DATASET_ADD_POINTS).
 */

public class DataSourceExample {

  public static void main(String[] args) throws Exception {
    DataSource dataSource = new DataSource("DataSourceExample", System.getProperty("user.name"), "1");
    // The program exits with status 1 when register returns false.
    if (!dataSource.register(args.length > 0 ? args[0] : null, args.length > 1 ? args[1] : null)) {
      System.exit(1);
    }
    send(dataSource, GraphWindowServer.DISPLAY, window("Sine", "sin", 0, 1));
    // Cosine goes through dataSource itself, the EML path, rather than through send.
    dataSource.write(window("Cosine", "cos", Math.PI / 2, 1));
    // The pauses let each change show in the viewer before the next one.
    Thread.sleep(2000);
    // The same name as the first window, so UPDATE replaces it, with half the amplitude.
    send(dataSource, GraphWindowServer.UPDATE, window("Sine", "sin", 0, 0.5));
    Thread.sleep(2000);
    // The points start at x = 2 pi, extending the Sine curve past its first period, at the updated
    // amplitude.
    addPoints(dataSource, "Sine", "sin", data("sin", 2 * Math.PI, 0, 0.5));
  }

  /** a window of one graph holding one period of amplitude * sin(x + phase) */
  static GraphWindow window(String name, String dataset, double phase, double amplitude) {
    GraphWindow gw = new GraphWindow(name);
    Fx fx = new Fx(name);
    fx.setTitleLabel(name);
    fx.setXLabel("x");
    fx.setYLabel(dataset + "(x)");
    fx.addDataset(data(dataset, 0, phase, amplitude));
    gw.addGraph(fx, 0, 0);
    return gw;
  }

  /** 40 points of amplitude * sin(x + phase) from x0 to x0 + 2 pi */
  static Data1D data(String name, double x0, double phase, double amplitude) {
    float[] x = new float[40];
    float[] y = new float[40];
    for (int i = 0; i < x.length; i++) {
      // x runs from x0 to x0 + 2 pi inclusive: i = 39 gives exactly x0 + 2 pi, because the divisor
      // is 39.
      x[i] = (float) (x0 + 2 * Math.PI * i / (x.length - 1));
      y[i] = (float) (amplitude * Math.sin(x[i] + phase));
    }
    return new Data1D(name, x.length, x, y);
  }

  /** DISPLAY or UPDATE: the command, the source and the window in its binary form */
  static void send(DataSource dataSource, int command, GraphWindow gw) throws Exception {
    Socket s = new Socket(dataSource.proxyName, dataSource.proxyPort);
    DataOutputStream o = new DataOutputStream(s.getOutputStream());
    o.writeInt(command);
    o.writeInt(0);
    // The source's own record comes after the two ints and before the payload.
    dataSource.write(o);
    gw.writeSequential(o);
    s.close();
  }

  /** DATASET_ADD_POINTS: the points are added to the dataset of that name in the window */
  static void addPoints(DataSource dataSource, String windowName, String graphName, Data1D points)
      throws Exception {
    Socket s = new Socket(dataSource.proxyName, dataSource.proxyPort);
    DataOutputStream o = new DataOutputStream(s.getOutputStream());
    o.writeInt(GraphWindowServer.DATASET_ADD_POINTS);
    o.writeInt(0);
    dataSource.write(o);
    // The lengths count chars, but writeBytes writes one byte per char, so the two agree only for
    // single-byte text.
    o.writeInt(windowName.length());
    o.writeBytes(windowName);
    o.writeInt(graphName.length());
    o.writeBytes(graphName);
    points.writeSequential(o);
    s.close();
  }
}
